/*
 * Describes a user update: profile fields, privacy flags, delta counters and nested parameters,
 * all boxed, so each may be null. The constructor fixes the user id and API key, and every other
 * field starts null. Three delta setters remap their input: -1 becomes 0 and 0 becomes null, so a
 * caller passes -1 to store an explicit zero. setMetric and isMetric convert between a boolean and
 * the measurement code 1 or 2.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import com.google.gson.annotations.Expose;

public class UpdateUserDTO {

    @Expose
    private String birthday;

    @Expose
    private String city;

    @Expose
    private String contactEmail;

    @Expose
    private String countryCode;

    @Expose
    private String currentBike;

    @Expose
    private Boolean deleteUser;

    /**
     * Of the delta fields, app time, elevation gain and elevation loss are stored unchanged by
     * their setters. Calories, mileage and ride time go through the remapping setters below.
     */
    @Expose
    private Integer deltaAppTime;

    @Expose
    private Integer deltaCalBurnt;

    @Expose
    private Integer deltaElevationGain;

    @Expose
    private Integer deltaElevationLoss;

    @Expose
    private Integer deltaMileage;

    @Expose
    private Long deltaRideTime;

    /**
     * Holds the nested crash settings, set as a whole through setEsbParam.
     */
    @Expose
    private EsbParam esbParam;

    @Expose
    private String fbId;

    @Expose
    private String firstname;

    @Expose
    private String gender;

    @Expose
    private Double height;

    @Expose
    private String phone;

    @Expose
    private Boolean privacyPolicyFlag1;

    @Expose
    private Boolean privacyPolicyFlag2;

    @Expose
    private Boolean privateProfile;

    @Expose
    private String surname;

    @Expose
    private Integer systemOfMeasurement;

    @Expose
    private Boolean twitterEnabled;

    @Expose
    private Double weight;

    @Expose
    private String userId;

    private String apiKey;

    public UpdateUserDTO(String userId, String apiKey) {
        this.userId = userId;
        this.apiKey = apiKey;
    }


    public String getApiKey() {
        return apiKey;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrentBike() {
        return currentBike;
    }

    public Boolean getDeleteUser() {
        return deleteUser;
    }

    public Integer getDeltaAppTime() {
        return deltaAppTime;
    }

    public Integer getDeltaCalBurnt() {
        return deltaCalBurnt;
    }

    public Integer getDeltaElevationGain() {
        return deltaElevationGain;
    }

    public Integer getDeltaElevationLoss() {
        return deltaElevationLoss;
    }

    public Integer getDeltaMileage() {
        return deltaMileage;
    }

    public Long getDeltaRideTime() {
        return deltaRideTime;
    }

    public EsbParam getEsbParam() {
        return esbParam;
    }

    public String getFbId() {
        return fbId;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getGender() {
        return gender;
    }

    public Double getHeight() {
        return height;
    }

    public String getPhone() {
        return phone;
    }

    public Boolean getPrivacyPolicyFlag1() {
        return privacyPolicyFlag1;
    }

    public Boolean getPrivacyPolicyFlag2() {
        return privacyPolicyFlag2;
    }

    public Boolean getPrivateProfile() {
        return privateProfile;
    }

    public String getSurname() {
        return surname;
    }

    public Integer getSystemOfMeasurement() {
        return systemOfMeasurement;
    }

    public Boolean getTwitterEnabled() {
        return twitterEnabled;
    }

    public String getUserId() {
        return userId;
    }

    public Double getWeight() {
        return weight;
    }

    /**
     * Treats an unset code as metric: null or 1 gives true, while 2 or any other code gives false.
     * Example: after setMetric(false) the field holds 2 and this returns false.
     */
    public boolean isMetric() {
        return systemOfMeasurement == null || systemOfMeasurement.equals(1);
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrentBike(String currentBike) {
        this.currentBike = currentBike;
    }

    public void setDeleteUser(Boolean deleteUser) {
        this.deleteUser = deleteUser;
    }

    public void setDeltaAppTime(Integer deltaAppTime) {
        this.deltaAppTime = deltaAppTime;
    }

    public void setDeltaCalBurnt(Integer deltaCalBurnt) {
        // Each null check comes before the comparison, so the Integer is never unboxed while null;
        // the int widens to long for the -1L test. Example: -1 stores 0, 0 stores null, 250 stores
        // 250 and null stays null.
        if (deltaCalBurnt != null && deltaCalBurnt == -1L) {
            this.deltaCalBurnt = 0;
        } else if (deltaCalBurnt != null && deltaCalBurnt == 0) {
            this.deltaCalBurnt = null;
        } else {
            this.deltaCalBurnt = deltaCalBurnt;
        }
    }

    public void setDeltaElevationGain(Integer deltaElevationGain) {
        this.deltaElevationGain = deltaElevationGain;
    }

    public void setDeltaElevationLoss(Integer deltaElevationLoss) {
        this.deltaElevationLoss = deltaElevationLoss;
    }

    public void setDeltaMileage(Integer deltaMileage) {
        // Uses the same mapping as the calorie setter with an outer null check. Example: -1 stores
        // 0, 0 stores null, 12 stores 12.
        if (deltaMileage != null) {
            if (deltaMileage == -1) {
                this.deltaMileage = 0;
            } else if (deltaMileage == 0) {
                this.deltaMileage = null;
            } else {
                this.deltaMileage = deltaMileage;
            }
        } else {
            this.deltaMileage = deltaMileage;
        }
    }

    public void setDeltaRideTime(Long deltaRideTime) {
        // Same mapping for a Long: -1L stores 0L, 0L stores null and 3600L stores 3600L. The null
        // guard runs first so unboxing is skipped for null.
        if (deltaRideTime != null && deltaRideTime == -1L) {
            this.deltaRideTime = 0L;
        } else if (deltaRideTime != null && deltaRideTime == 0) {
            this.deltaRideTime = null;
        } else {
            this.deltaRideTime = deltaRideTime;
        }
    }

    public void setEsbParam(EsbParam esbParam) {
        this.esbParam = esbParam;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    /**
     * Overwrites any code given to setSystemOfMeasurement: true writes 1 and false writes 2.
     */
    public void setMetric(boolean isMetric) {
        systemOfMeasurement = isMetric ? 1 : 2;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrivacyPolicyFlag1(Boolean privacyPolicyFlag1) {
        this.privacyPolicyFlag1 = privacyPolicyFlag1;
    }

    public void setPrivacyPolicyFlag2(Boolean privacyPolicyFlag2) {
        this.privacyPolicyFlag2 = privacyPolicyFlag2;
    }

    public void setPrivateProfile(Boolean privateProfile) {
        this.privateProfile = privateProfile;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    /**
     * Accepts any code, including null, which isMetric then reads as metric.
     */
    public void setSystemOfMeasurement(Integer systemOfMeasurement) {
        this.systemOfMeasurement = systemOfMeasurement;
    }

    public void setTwitterEnabled(Boolean twitterEnabled) {
        this.twitterEnabled = twitterEnabled;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }


}
