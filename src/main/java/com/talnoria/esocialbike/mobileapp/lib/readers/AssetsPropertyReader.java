package com.talnoria.esocialbike.mobileapp.lib.readers;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Read a properties file in the assets folder. */
public class AssetsPropertyReader {
    private Context context;
    private Properties properties;

    public AssetsPropertyReader(Context context) {
        this.context = context;
        this.properties = new Properties();
    }

    /**
     * Get an array based on a key, assuming the value is contained in the form 'value, value, value, ...'
     */
    public String[] getArrayFromKey(String key) {
        // Requires the key to be present after getProperties. Splits on commas only, so "a, b"
        // gives "a" and " b" with the leading space kept.
        String value = properties.getProperty(key);
        return value.split(",");
    }

    /**
     * Get all the properties from the Assets properties file.
     */
    public Properties getProperties(String PropertiesFileName) throws IOException {
        // Loads into the same Properties object on each call. Several files accumulate, and a
        // later file overrides duplicate keys.
        try {
            //getting properties file from assets folder
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = assetManager.open(PropertiesFileName);
            //loading properties from file object
            try {
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            throw e;
        }
        return properties;
    }

    /**
     * Get a value from an key contained in the properties
     */
    public String getValueFromKey(String key) {
        // Null if the key is missing or getProperties has not been called yet.
        return properties.getProperty(key);
    }
}
