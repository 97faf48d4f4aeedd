/*
 * Builds a BikeEntity from one bike JSON object, copying each known key into the entity or its
 * brand entity only when that key is present, so absent keys keep the entity's defaults. The one
 * exception is km, which is cleared to null when the distance is absent. Distance arrives in
 * meters and is converted to km, and the saved CO2 is then derived from it. Any failure, such as a
 * non-object input or a value of the wrong type, is reported to Crashlytics and rethrown as a
 * JsonParseException with a fixed message.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.SavedCO2Entity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JSONBikeEntityDeserializer implements JsonDeserializer<BikeEntity> {

    public static final String TOT_DAYS_IN_AROW_STRING_CONSTANT = "totDaysInArow";
    public static final String LOGO_STRING_CONSTANT = "logo";

    @Override
    public BikeEntity deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        final BikeEntity bikeEntity = new BikeEntity();

        try {

            // get returns null only when the key is absent. An explicit JSON null passes this kind
            // of check, and then getAsString throws, which ends in the JsonParseException below.
            if (json.getAsJsonObject().get("img") != null) {
                bikeEntity.setImg(json.getAsJsonObject().get("img").getAsString());
            }

            // imgLogo takes priority, and logo is read only when imgLogo is absent.
            if (json.getAsJsonObject().get("imgLogo") != null) {
                bikeEntity.getBrandEntity().setImgLogo(json.getAsJsonObject().get("imgLogo").getAsString());
            } else if (json.getAsJsonObject().get(LOGO_STRING_CONSTANT) != null) {
                bikeEntity.getBrandEntity().setImgLogo(json.getAsJsonObject().get(LOGO_STRING_CONSTANT).getAsString());
            }

            // The value is read as a string and then parsed, so both 12 and "12" give 12. A value
            // such as "12.5" throws NumberFormatException.
            if (json.getAsJsonObject().get("brandId") != null) {
                bikeEntity.getBrandEntity().setId(Integer.parseInt(json.getAsJsonObject().get("brandId").getAsString()));
            }

            // Both an absent key and an explicit null reach the else branch and set km to null,
            // which later skips the CO2 step.
            if (json.getAsJsonObject().get("controllerDistance") != null && !json.getAsJsonObject().get("controllerDistance").isJsonNull()) {
                // set meters to km
                bikeEntity.setKm(DistanceHelper.fromMetersToKm(json.getAsJsonObject().get("controllerDistance").getAsInt()));
            } else {
                bikeEntity.setKm(null);
            }

            if (json.getAsJsonObject().get("time") != null) {
                bikeEntity.setTime(Integer.parseInt(json.getAsJsonObject().get("time").getAsString()));
            }

            // bikeId takes priority over id, and the chosen value becomes both the id and the
            // serial.
            if (json.getAsJsonObject().get("bikeId") != null) {

                bikeEntity.setId(json.getAsJsonObject().get("bikeId").getAsString());
                bikeEntity.setBikeSerial(json.getAsJsonObject().get("bikeId").getAsString());

            } else if (json.getAsJsonObject().get("id") != null) {

                bikeEntity.setId(json.getAsJsonObject().get("id").getAsString());
                bikeEntity.setBikeSerial(json.getAsJsonObject().get("id").getAsString());
            }

            // Runs after the id step, so serialNumber overrides only the serial and can leave id
            // and serial different.
            if (json.getAsJsonObject().get("serialNumber") != null) {
                bikeEntity.setBikeSerial(json.getAsJsonObject().get("serialNumber").getAsString());
            }

            if (json.getAsJsonObject().get("bikeFrameSn") != null) {
                bikeEntity.setBikeFrameSn(json.getAsJsonObject().get("bikeFrameSn").getAsString());
            }

            if (json.getAsJsonObject().get("inUse") != null) {
                // parseBoolean gives true only for the text "true", in any case. JSON true reads
                // as "true", and every other value gives false.
                bikeEntity.setIsCurrentBike(Boolean.parseBoolean(json.getAsJsonObject().get("inUse").getAsString()));
            }

            if (json.getAsJsonObject().get("batterySerial") != null && !json.getAsJsonObject().get("batterySerial").isJsonNull()) {
                bikeEntity.setBatterySerial(json.getAsJsonObject().get("batterySerial").getAsString());
            }

            if (json.getAsJsonObject().get("lastUsedDate") != null) {
                bikeEntity.setLastUsedDate(json.getAsJsonObject().get("lastUsedDate").getAsString());
            }

            if (json.getAsJsonObject().get("displayName") != null) {
                bikeEntity.setName(json.getAsJsonObject().get("displayName").getAsString());
            }

            if (json.getAsJsonObject().get("brand") != null) {
                bikeEntity.getBrandEntity().setName((json.getAsJsonObject().get("brand").getAsString()));
            }

            if (json.getAsJsonObject().get("purchaseDate") != null) {
                bikeEntity.setPurchaseDate(json.getAsJsonObject().get("purchaseDate").getAsString());
            }

            // Must run after km is set so the CO2 reflects this JSON's distance. When km is null
            // the entity keeps its default CO2.
            if (bikeEntity.getKm() != null) {
                bikeEntity.setCo2(SavedCO2Entity.saveCo2(bikeEntity.getKm()));
            }

            if (json.getAsJsonObject().get("btName") != null) {

                // An explicit null becomes an empty name, while an absent key leaves the default
                // untouched.
                if (json.getAsJsonObject().get("btName").isJsonNull()) {
                    bikeEntity.setBtName("");
                } else {
                    bikeEntity.setBtName(json.getAsJsonObject().get("btName").getAsString());
                }
            }

            if (json.getAsJsonObject().get(TOT_DAYS_IN_AROW_STRING_CONSTANT) != null) {
                bikeEntity.setTotDaysInArow(json.getAsJsonObject().get(TOT_DAYS_IN_AROW_STRING_CONSTANT).getAsInt());
            }

            if (json.getAsJsonObject().get("ebikePlusEnabled") != null) {
                bikeEntity.setIsPlus(Boolean.parseBoolean(json.getAsJsonObject().get("ebikePlusEnabled").getAsString()));
            }

            if (json.getAsJsonObject().get("boardServices") != null) {

                // getAsJsonArray casts the value, so a non-array value throws. Elements are copied
                // in order, an empty array gives an empty list, and a non-numeric element throws.
                final JsonArray boardServicesJsonArray = json.getAsJsonObject().getAsJsonArray("boardServices");
                final ArrayList<Integer> boardServicesArray = new ArrayList<>();

                for (int i = 0; i < boardServicesJsonArray.size(); i++) {
                    boardServicesArray.add(i, boardServicesJsonArray.get(i).getAsInt());
                }

                bikeEntity.setBoardServices(boardServicesArray);

            }

            if (json.getAsJsonObject().get("bikeNickname") != null && !json.getAsJsonObject().get("bikeNickname").isJsonNull()) {
                bikeEntity.setNickname(json.getAsJsonObject().get("bikeNickname").getAsString());
            }


            if (json.getAsJsonObject().get("typeCode") != null && !json.getAsJsonObject().get("typeCode").isJsonNull()) {
                bikeEntity.setTypeCode(json.getAsJsonObject().get("typeCode").getAsString());
            }

        } catch (final Exception ex) {

            // The failure is recorded before the rethrow, because the thrown exception carries
            // only the fixed message.
            FirebaseCrashlytics.getInstance().recordException(ex);

            throw new JsonParseException("JSONBikeEntityDeserializer - Error parsing BikeEntity");
        }

        return bikeEntity;

    }

}
