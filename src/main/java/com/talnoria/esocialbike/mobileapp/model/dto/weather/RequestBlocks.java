package com.talnoria.esocialbike.mobileapp.model.dto.weather;

/**
 * Building blocks of a weather request.
 */
public class RequestBlocks {

    /**
     * The weather call to make; each one knows its path segment.
     */
    public enum MethodType {
        Forecast("forecast");

        private final String path;

        MethodType(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
