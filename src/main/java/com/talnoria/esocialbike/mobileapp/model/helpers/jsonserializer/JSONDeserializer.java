package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.BoardStatusRegisterEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.WarrantyEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server and Facebook JSON bodies into the app's entities.
 */
public class JSONDeserializer {

    private static final String TAG = "JSONDeserializer";

    /**
     * Key of the board status register block in the saved diagnostic data JSON.
     */
    private static final String BOARD_STATUS_REGISTER_KEY = "boardStatusRegister";

    private JSONDeserializer() {
    }

    /**
     * Reads the board status register from the last saved diagnostic data, where it is the
     * "boardStatusRegister" object with one integer key per register (SAC, SBB, SBC, SBL, SGP,
     * SGS, SME, SMF, SPP, SPS) and "unixTimestamp". A register missing from the object keeps -1.
     *
     * @param diagnosticDataJson the saved diagnostic data; may be null
     * @return the register, or null when there is no JSON or it has no board status block
     * @throws JSONException when the text is not a JSON object
     */
    public static BoardStatusRegisterEntity getBoardStatusRegisterEntity(String diagnosticDataJson) throws JSONException {
        if (diagnosticDataJson == null || diagnosticDataJson.isEmpty()) {
            return null;
        }
        JSONObject block = new JSONObject(diagnosticDataJson).optJSONObject(BOARD_STATUS_REGISTER_KEY);
        if (block == null) {
            return null;
        }
        BoardStatusRegisterEntity entity = new BoardStatusRegisterEntity();
        entity.setSAC(block.optInt("SAC", -1));
        entity.setSBB(block.optInt("SBB", -1));
        entity.setSBC(block.optInt("SBC", -1));
        entity.setSBL(block.optInt("SBL", -1));
        entity.setSGP(block.optInt("SGP", -1));
        entity.setSGS(block.optInt("SGS", -1));
        entity.setSME(block.optInt("SME", -1));
        entity.setSMF(block.optInt("SMF", -1));
        entity.setSPP(block.optInt("SPP", -1));
        entity.setSPS(block.optInt("SPS", -1));
        entity.setUnixTimestamp(block.optLong("unixTimestamp", 0L));
        return entity;
    }

    /**
     * The ids of a Graph API friends list, in list order, e.g. [{"id":"1","name":"A"}] gives
     * ["1"]. Entries without an id are skipped; a null array gives an empty list.
     */
    public static List<String> fbFriendsId(JSONArray friends) {
        List<String> ids = new ArrayList<>();
        if (friends == null) {
            return ids;
        }
        for (int i = 0; i < friends.length(); i++) {
            JSONObject friend = friends.optJSONObject(i);
            if (friend != null && friend.optString("id", null) != null) {
                ids.add(friend.optString("id"));
            }
        }
        return ids;
    }

    /**
     * Parses the warrantyInfo body (keys batteryInstallDate, ticketsCount, warrantyEndDate,
     * warrantyParams[{name, unit, measuredValue, allowedValue}]). A body that cannot be parsed
     * gives the same "not available" entity the warranty screen shows on a server error: both
     * dates set to the not-available text, a ticket count of -1 and no parameters.
     */
    public static WarrantyEntity getWarrantyInfo(String json) {
        try {
            WarrantyEntity warranty = JSON.deserialize(json, WarrantyEntity.class);
            if (warranty != null) {
                return warranty;
            }
        } catch (JsonParseException e) {
            TalnoriaLogger.logError(TAG, "Cannot parse the warranty info", e);
        }
        String notAvailable = ApplicationSingleton.getApplication().getString(R.string.not_available);
        WarrantyEntity noWarrantyInfo = new WarrantyEntity();
        noWarrantyInfo.setBatteryInstallDate(notAvailable);
        noWarrantyInfo.setWarrantyEndDate(notAvailable);
        noWarrantyInfo.setTicketsCount(-1);
        noWarrantyInfo.setWarrantyParams(null);
        return noWarrantyInfo;
    }
}
