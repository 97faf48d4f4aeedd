/*
 * Gathers everything sent when a bike is registered into one flat object: bike identity, battery
 * details, purchase details and the owner's personal data. Battery data is spread over separate
 * fields here instead of nesting a BatteryModelDataDTO. All dates are plain strings, so callers
 * must format them before setting them. Every field is a reference type except network, which
 * stays 0 when never set.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.util.List;

public class BikeInsertRequest {

    /**
     * Bike Model
     */
    private String bikemodel;
    /**
     * Most field names are all lower case. A serializer that maps by field name emits them exactly
     * as written, so renaming one changes its key.
     */
    private String bluetoothname;
    private String firmwareVersion;

    /**
     * Battery Model
     */
    private List<Integer> boardServices;

    private String realbikeserial;

    private String batterymanufacturer;
    /**
     * A String here, while BatteryModelDataDTO holds the manufacture date as a Date, so converting
     * between them needs an explicit format.
     */
    private String batterymanufacturerdate;
    private String batterymodel;
    private String chemistry;
    /**
     * These mirror the Float design capacity and voltage of BatteryModelDataDTO. That class's
     * ratedCapacity and numberOfCells have no counterpart in this request.
     */
    private Float designcapacity;
    private Float designvoltage;

    /**
     * Kept apart from realbikeserial. BikeInsertResponse returns a batterySerial alongside the
     * created bikeId.
     */
    private String batteryserial;


    /**
     * Bike Purchase
     */
    private String userid;
    private String dealer;
    private String city;
    /**
     * A String here, whereas NetworkInfo keeps purchaseDate as a Date.
     */
    private String purchasedate;

    /**
     * User info
     */
    private String name;
    private String surname;
    private String birthdate;
    private String phone;
    private String sex;
    private String email;
    /**
     * A primitive int, so an unset value reads as 0 and cannot be told apart from a real 0.
     * NetworkInfo exposes a nullable Integer networkId instead.
     */
    private int network;







    public String getBatterymanufacturer() {
        return batterymanufacturer;
    }

    public String getBatterymanufacturerdate() {
        return batterymanufacturerdate;
    }

    public String getBatterymodel() {
        return batterymodel;
    }

    public String getBatteryserial() {
        return batteryserial;
    }

    public String getBikemodel() {
        return bikemodel;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getBluetoothname() {
        return bluetoothname;
    }

    public List<Integer> getBoardServices() {
        return boardServices;
    }

    public String getChemistry() {
        return chemistry;
    }

    public String getCity() {
        return city;
    }

    public String getDealer() {
        return dealer;
    }

    public Float getDesigncapacity() {
        return designcapacity;
    }

    public Float getDesignvoltage() {
        return designvoltage;
    }

    public String getEmail() {
        return email;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getName() {
        return name;
    }

    public int getNetwork() {
        return network;
    }

    public String getPhone() {
        return phone;
    }

    public String getPurchasedate() {
        return purchasedate;
    }

    public String getRealbikeserial() {
        return realbikeserial;
    }

    public String getSex() {
        return sex;
    }

    public String getSurname() {
        return surname;
    }

    public String getUserid() {
        return userid;
    }

    public void setBatterymanufacturer(String batterymanufacturer) {
        this.batterymanufacturer = batterymanufacturer;
    }

    public void setBatterymanufacturerdate(String batterymanufacturerdate) {
        this.batterymanufacturerdate = batterymanufacturerdate;
    }

    public void setBatterymodel(String batterymodel) {
        this.batterymodel = batterymodel;
    }

    public void setBatteryserial(String batteryserial) {
        this.batteryserial = batteryserial;
    }

    public void setBikemodel(String bikemodel) {
        this.bikemodel = bikemodel;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setBluetoothname(String bluetoothname) {
        this.bluetoothname = bluetoothname;
    }

    public void setBoardServices(List<Integer> boardServices) {
        this.boardServices = boardServices;
    }

    public void setChemistry(String chemistry) {
        this.chemistry = chemistry;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDealer(String dealer) {
        this.dealer = dealer;
    }

    public void setDesigncapacity(Float designcapacity) {
        this.designcapacity = designcapacity;
    }

    public void setDesignvoltage(Float designvoltage) {
        this.designvoltage = designvoltage;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPurchasedate(String purchasedate) {
        this.purchasedate = purchasedate;
    }

    public void setRealbikeserial(String realbikeserial) {
        this.realbikeserial = realbikeserial;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
