/*
 * Carries a list of crash contacts, read by Gson from the JSON key "list", alongside a separate
 * item count, each with a plain getter and setter.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.crash;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CrashContactResponse {
    @SerializedName("list")
    private List<CrashContactDTO> contacts;
    private int totalItems;

    public List<CrashContactDTO> getContacts(){
        return contacts;
    }

    public int getTotalItems(){
        return totalItems;
    }

    public void setContacts(List<CrashContactDTO> contacts) {
        this.contacts = contacts;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }
}
