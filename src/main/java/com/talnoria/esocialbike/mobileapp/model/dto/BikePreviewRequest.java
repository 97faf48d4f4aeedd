/*
 * Carries a list of btNames and the requesting user's id. The setter stores the caller's list
 * itself, so changing that list afterwards changes this request.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.util.List;

public class BikePreviewRequest {

    private List<String> btNames;
    private String requestUserId;

    public List<String> getBtNames() {
        return btNames;
    }

    public String getRequestUserId() {
        return requestUserId;
    }

    public void setBtNames(List<String> btNames) {
        this.btNames = btNames;
    }

    public void setRequestUserId(String requestUserId) {
        this.requestUserId = requestUserId;
    }
}
