package com.talnoria.esocialbike.mobileapp.util;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for warranty related operations.
 */
public class WarrantyUtils {

    //Members
    public static final String WARRANTY_MAX_CHARGE_TEMP_NAME = "msg_warranty_max_charge_temp";
    public static final String WARRANTY_MAX_DISCHARGE_TEMP_NAME = "msg_warranty_max_discharge_temp";
    public static final String WARRANTY_MIN_CHARGE_TEMP_NAME = "msg_warranty_min_charge_temp";
    public static final String WARRANTY_MIN_DISCHARGE_TEMP_NAME = "msg_warranty_min_discharge_temp";
    public static final String WARRANTY_MAX_TIME_BETWEEN_CHARGES_NAME = "msg_warranty_max_time_between_charges";
    public static final String WARRANTY_MAX_CURRENT_NAME = "msg_warranty_max_current";
    /**
     * Both maps are static but are filled only by the constructor, so getInstance() must be called
     * before they are used.
     */
    private static WarrantyUtils instance;
    private static Map<String, Integer> localizedParamNames;
    private static Map<String, Integer> paramImages;

    private WarrantyUtils() {
        //init localized param names map
        localizedParamNames = new HashMap<>();
        localizedParamNames.put(WARRANTY_MAX_CHARGE_TEMP_NAME, R.string.warranty_max_charge_temp);
        localizedParamNames.put(WARRANTY_MAX_DISCHARGE_TEMP_NAME, R.string.warranty_max_discharge_temp);
        localizedParamNames.put(WARRANTY_MIN_CHARGE_TEMP_NAME, R.string.warranty_min_charge_temp);
        localizedParamNames.put(WARRANTY_MIN_DISCHARGE_TEMP_NAME, R.string.warranty_min_discharge_temp);
        localizedParamNames.put(WARRANTY_MAX_TIME_BETWEEN_CHARGES_NAME, R.string.warranty_max_time_between_changes);
        localizedParamNames.put(WARRANTY_MAX_CURRENT_NAME, R.string.warranty_max_current);

        //init warranty images map
        paramImages = new HashMap<>();
        paramImages.put(WARRANTY_MAX_CHARGE_TEMP_NAME, R.drawable.esb_warr_max_charge_temp);
        paramImages.put(WARRANTY_MAX_DISCHARGE_TEMP_NAME, R.drawable.esb_warr_max_discharge_temp);
        paramImages.put(WARRANTY_MIN_CHARGE_TEMP_NAME, R.drawable.esb_warr_min_charge_temp);
        paramImages.put(WARRANTY_MIN_DISCHARGE_TEMP_NAME, R.drawable.esb_warr_min_discharge_temp);
        // TODO: to be completed
    }

    /**
     * The instance and its maps are created on first call.
     */
    public static WarrantyUtils getInstance() {
        if (instance == null) {
            instance = new WarrantyUtils();
        }

        return instance;
    }

    /**
     * Returns the corresponding localization for the warranty param name in the current language.
     *
     * @param requestedName the warranty param name returned by the server.
     * @return
     */
    public int getLocalizedWarrantyParamName(String requestedName) {
        // A name without an entry falls back to the not_available string, so this never returns a
        // missing id.
        Integer localizedName = localizedParamNames.get(requestedName);

        //return always the "N/A" localization for the locale, just in case there is no translation
        if (localizedName == null) {
            localizedName = R.string.not_available;
        }

        return localizedName;
    }

    /**
     * Returns the resource id of the corresponding param name image.
     * @param requestedName the warranty param name.
     * @return
     */
    public int getWarrantyParamImg(String requestedName) {
        // The Integer from the map is unboxed; a name without an image entry returns 0, which is
        // not a valid resource id.
        Integer img = paramImages.get(requestedName);
        return img != null ? img : 0;
    }
}
