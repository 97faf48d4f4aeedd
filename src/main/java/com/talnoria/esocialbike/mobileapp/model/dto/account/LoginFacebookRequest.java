package com.talnoria.esocialbike.mobileapp.model.dto.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the Facebook login. Every field is boxed or a reference, so a value that was never set
 * stays null and Gson's default settings leave it out of the JSON.
 */
public class LoginFacebookRequest {

    @SerializedName("fbId")
    @Expose
    private String fbId;

    /**
     * The lower-cased application name.
     */
    @SerializedName("app")
    @Expose
    private String app;

    @SerializedName("language")
    @Expose
    private String language;

    /**
     * True only for the silent login at start-up.
     */
    @SerializedName("autoLogin")
    @Expose
    private Boolean autoLogin;

    /**
     * URL-encoded Facebook picture URL; "" when the picture is not sent.
     */
    @SerializedName("profileImageUrl")
    @Expose
    private String profileImageUrl;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("surname")
    @Expose
    private String surname;

    @SerializedName("email")
    @Expose
    private String email;

    /**
     * Server date text (yyyy-MM-dd).
     */
    @SerializedName("birthday")
    @Expose
    private String birthday;

    @SerializedName("gender")
    @Expose
    private String gender;

    public String getBirthday() {
        return birthday;
    }

    public String getFbId() {
        return fbId;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getSurname() {
        return surname;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }
}
