/*
 * Pairs a list of screen presentations with an item count; of the two fields, only the list has a
 * getter.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.util.List;

public class ScreenPresentationResponse {

    private List<ScreenPresentationDTO> list;

    private int totalItems;

    public List<ScreenPresentationDTO> getList() {
        return list;
    }
}
