package com.talnoria.esocialbike.mobileapp.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers for the replies that VolleyRestHelper hands to the logic classes.
 */
public class NetworkUtil {

    /**
     * True when the reply text is an HTTP error status (400-599), which VolleyRestHelper delivers
     * as an Integer in Message.obj instead of a body. "404" gives true; a JSON body, an empty text
     * or "3" gives false.
     */
    public static boolean checkIsErrorResponse(String response) {
        if (response == null || response.length() > 3 || !StringUtils.isNumeric(response)) {
            return false;
        }
        int status = Integer.parseInt(response);
        return status >= 400 && status < 600;
    }
}
