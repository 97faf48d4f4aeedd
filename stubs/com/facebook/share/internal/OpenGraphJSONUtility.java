// Stand-in for Facebook's Open Graph JSON conversion (com.facebook.share.internal.OpenGraphJSONUtility),
// which the served facebook-common no longer contains.
package com.facebook.share.internal;

import com.facebook.share.model.ShareOpenGraphAction;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class OpenGraphJSONUtility {

    private OpenGraphJSONUtility() {
    }

    /**
     * One JSON member per action property, e.g. {"route": "https://..."}; a null value becomes
     * JSON null.
     *
     * @param photoProcessor the conversion of photo properties; actions here hold only strings, so
     *                       it is not used (the app passes null)
     */
    public static JSONObject toJSONObject(ShareOpenGraphAction action, Object photoProcessor) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> property : action.getProperties().entrySet()) {
            json.put(property.getKey(), property.getValue() == null ? JSONObject.NULL : property.getValue());
        }
        return json;
    }
}
