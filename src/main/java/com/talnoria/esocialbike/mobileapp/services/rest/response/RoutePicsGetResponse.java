package com.talnoria.esocialbike.mobileapp.services.rest.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of getRoutePics: the absolute URLs of a route's pictures.
 */
public class RoutePicsGetResponse {

    private List<String> urls;

    /**
     * Never null: an answer without "urls" gives an empty list.
     */
    public List<String> getUrls() {
        return urls != null ? urls : new ArrayList<String>();
    }
}
