/*
 * Holds app-level settings parsed with Gson: the app name, a brand flag, a FAQ URL, a comment
 * field and a no-hardware-config flag.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import com.google.gson.annotations.SerializedName;

public class FlavorSettings {
    private String appName;
    @SerializedName("zegBrand")
    private boolean brandZEG;
    @SerializedName("faq_url")
    private String urlToFAQ;
    @SerializedName("_comment")
    private String comment;
    @SerializedName("no_hw_config")
    private boolean noHWConfig;

    public String getAppName() {
        return appName;
    }

    public String getComment() {
        return comment;
    }

    public String getUrlToFAQ() {
        return urlToFAQ;
    }

    public boolean isBrandZEG() {
        return brandZEG;
    }

    public boolean isNoHWConfig() { return noHWConfig; }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBrandZEG(boolean brandZEG) {
        this.brandZEG = brandZEG;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setNoHWConfig(boolean noHWConfig) {
        this.noHWConfig = noHWConfig;
    }

    public void setUrlToFAQ(String urlToFAQ) {
        this.urlToFAQ = urlToFAQ;
    }
}
