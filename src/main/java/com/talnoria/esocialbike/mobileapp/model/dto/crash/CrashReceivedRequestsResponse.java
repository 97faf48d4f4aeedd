/*
 * Same shape as the crash contact response but typed to support contacts: Gson fills the list from
 * the JSON key "list", and the count sits beside it.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.crash;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CrashReceivedRequestsResponse {
    @SerializedName("list")
    private List<CrashSupportContactDTO> contacts;
    /**
     * Not derived from the list size; the two are set independently.
     */
    private int totalItems;

    public List<CrashSupportContactDTO> getContacts() {
        return contacts;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setContacts(List<CrashSupportContactDTO> contacts) {
        this.contacts = contacts;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }
}
