/*
 * Bundles the registration fields: app, email, names, password, body measures, language,
 * measurement system and policy consent. Height, weight and acceptPolicy are boxed, so they may
 * stay null. systemOfMeasurement is an int and reads 0 until one of its two setters runs.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account;

/***
 * Object needed to perform the request to register the user.
 *
 */
public class RegisterESocialBikeRequest {

    private String app;

    private String email;

    private String firstname;

    private String surname;

    private String password;

    private Double height;

    private Double weight;

    /**
     * Values set here: 1 or 2 through setIsMetric, or any int through setSystemOfMeasurement.
     */
    private int systemOfMeasurement;

    private String language;

    private Boolean acceptPolicy;

    public Boolean getAcceptPolicy() {
        return acceptPolicy;
    }

    public String getApp() {
        return app;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public Double getHeight() {
        return height;
    }

    public String getLanguage() {
        return language;
    }

    public String getPassword() {
        return password;
    }

    public String getSurname() {
        return surname;
    }

    public int getSystemOfMeasurement() {
        return systemOfMeasurement;
    }

    public Double getWeight() {
        return weight;
    }

    public void setAcceptPolicy(Boolean acceptPolicy) {
        this.acceptPolicy = acceptPolicy;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    /**
     * Maps a boolean to the measurement code: true stores 1 and false stores 2. It writes the same
     * field as setSystemOfMeasurement, so whichever of the two runs last decides the value.
     */
    public void setIsMetric(boolean isMetric) {
        systemOfMeasurement = isMetric ? 1 : 2;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Stores the code unchecked. For example, 5 is kept as 5, even though setIsMetric only
     * produces 1 or 2.
     */
    public void setSystemOfMeasurement(int systemOfMeasurement) {
        this.systemOfMeasurement = systemOfMeasurement;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }
}
