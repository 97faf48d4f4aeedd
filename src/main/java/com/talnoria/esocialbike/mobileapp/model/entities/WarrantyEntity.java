package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * A class representing the entity Warranty.
 *
 */
public class WarrantyEntity {

    /**
     * Both dates are kept as strings as received, and nothing here parses or checks them.
     */
    private String batteryInstallDate;
    private int ticketsCount;
    private String warrantyEndDate;
    private WarrantyParameter[] warrantyParams;

    /**
     * Leaves every field at its default: null strings, a null array and a ticketsCount of 0.
     */
    public WarrantyEntity() {
    }

    /**
     * Retrieves the value of the {@code batteryInstallDate} attribute.
     * @return the date of installation of the battery, if any
     */
    public String getBatteryInstallDate() {
        return batteryInstallDate;
    }

    /**
     * Retrieves the value of the {@code ticketsCount} attribute.
     * @return the count of the warranty tickets
     */
    public int getTicketsCount() {
        return ticketsCount;
    }

    /**
     * Retrieves the value of the {@code warrantyEndDate} attribute.
     * @return the date of end of warranty
     */
    public String getWarrantyEndDate() {
        return warrantyEndDate;
    }

    /**
     * Retrieves the value of the {@code warrantyParams} attribute.
     * @return an array with the parameters of the warranty
     */
    public WarrantyParameter[] getWarrantyParams() {
        // Returns the stored array itself, so writing to its elements changes this object. It may
        // be null if never set.
        return warrantyParams;
    }

    /**
     * Changes the value of the {@code batteryInstallDate} attribute.
     * @param batteryInstallDate the new date of installation of the battery
     */
    public void setBatteryInstallDate(String batteryInstallDate) {
        this.batteryInstallDate = batteryInstallDate;
    }

    /**
     * Changes the value of the {@code ticketsCount} attribute.
     * @param ticketsCount the new count of the warranty tickets
     */
    public void setTicketsCount(int ticketsCount) {
        this.ticketsCount = ticketsCount;
    }

    /**
     * Changes the value of the {@code warrantyEndDate} attribute.
     * @param warrantyEndDate the new date of end of warranty
     */
    public void setWarrantyEndDate(String warrantyEndDate) {
        this.warrantyEndDate = warrantyEndDate;
    }

    /**
     * Changes the value of the {@code warrantyParams} attribute.
     * @param warrantyParams the new {@code WarrantyParameter} array
     */
    public void setWarrantyParams(WarrantyParameter[] warrantyParams) {
        // Keeps a reference to the caller's array rather than a copy, so later changes to that
        // array show up here.
        this.warrantyParams = warrantyParams;
    }
}
