// Stand-in for Facebook's Open Graph action model (com.facebook.share.model.ShareOpenGraphAction),
// which the served facebook-common no longer contains. An action is a set of named string
// properties.
package com.facebook.share.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareOpenGraphAction {

    private final Map<String, String> properties;

    private ShareOpenGraphAction(Map<String, String> properties) {
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }

    /**
     * The properties in the order they were put.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public static final class Builder {

        private final Map<String, String> properties = new LinkedHashMap<>();

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(properties);
        }
    }
}
