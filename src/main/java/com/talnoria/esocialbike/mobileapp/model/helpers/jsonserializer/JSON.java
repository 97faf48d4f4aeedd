/*
 * Converts objects to and from JSON text with Gson. Every public method builds a fresh Gson
 * through createGson, passing its two flags, and makes one fromJson or toJson call, so calls share
 * no Gson instance or other state. Overloads without flags use Gson's defaults, which leave null
 * fields out of the output.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.jsonserializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;

public class JSON {

    /**
     * Each true flag adds one builder option. With both false the result has the default Gson
     * configuration, and no type adapters are registered here, so types are mapped by reflection.
     */
    private static Gson createGson(final boolean serializeNulls, final boolean excludeFieldsWithoutExposeAnnotation) {

        GsonBuilder builder = new GsonBuilder();

        if (serializeNulls) {
            builder = builder.serializeNulls();
        }

        if (excludeFieldsWithoutExposeAnnotation) {
            builder = builder.excludeFieldsWithoutExposeAnnotation();
        }

        return builder.create();

    }

    public static <T> T deserialize(final String json, final Class<T> t) {
        final Gson gson = createGson(false, false);
        return gson.fromJson(json, t);
    }

    public static <T> T deserialize(final String json, final Class<T> t, final boolean excludeFieldsWithoutExposeAnnotation) {
        final Gson gson = createGson(false, excludeFieldsWithoutExposeAnnotation);
        return gson.fromJson(json, t);
    }

    public static <T> T deserialize(final Reader str, final Class<T> t) {
        final Gson gson = createGson(false, false);
        return gson.fromJson(str, t);
    }

    public static String serialize(final Object obj) {

        final Gson gson = createGson(false, false);

        return gson.toJson(obj);
    }

    /**
     * When serializeNulls is true, null fields are written as explicit JSON nulls instead of being
     * omitted.
     */
    public static String serialize(final Object obj, final boolean serializeNulls) {

        final Gson gson = createGson(serializeNulls, false);
        return gson.toJson(obj);
    }

    public static String serialize(final Object obj, final boolean serializeNulls, final boolean excludeFieldsWithoutExposeAnnotation) {

        final Gson gson = createGson(serializeNulls, excludeFieldsWithoutExposeAnnotation);
        return gson.toJson(obj);
    }

}
