package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns the weather service's JSON into {@link ForecastResponseDTO}.
 */
public class Converter {

    private static final Gson GSON = new Gson();

    private Converter() {
    }

    /**
     * @param json the body of a forecast answer
     * @return the parsed answer; null for an empty body
     * @throws JsonParseException if the body is not a forecast answer
     */
    public static ForecastResponseDTO fromJsonString(String json) throws JsonParseException {
        return GSON.fromJson(json, ForecastResponseDTO.class);
    }
}
