/*
 * Holds a page of people-search results. Gson maps "list" to the users and "totalItems" to the
 * server's total, which is not checked against the list size. If its key is missing, the list
 * stays null and the total stays 0.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocialSearchUserDTO {

    @SerializedName("list")
    private List<SocialSearchResultItem> mUsers;

    @SerializedName("totalItems")
    private int totalItems;

    public int getTotalItems() {
        return totalItems;
    }

    public List<SocialSearchResultItem> getUsers() {
        return mUsers;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public void setUsers(List<SocialSearchResultItem> mUsers) {
        this.mUsers = mUsers;
    }

    public SocialSearchUserDTO() {
    }
}
