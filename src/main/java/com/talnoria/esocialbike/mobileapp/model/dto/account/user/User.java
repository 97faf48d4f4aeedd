package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The logged-in user, or another user whose profile was fetched. The @Expose fields are the
 * server's profile JSON, under the keys given by @SerializedName (birthday is a server date,
 * yyyy-MM-dd). The other fields are kept on the device only: the password of an e-mail login,
 * the bikes known to the app and the profile image to restore if an image change fails.
 */
public class User {

    /**
     * Reads and writes the birthday as a server date ("yyyy-MM-dd") whatever date format the Gson
     * in use is set to, so a user saved with a plain Gson (the "resume" snapshot) reads back the
     * same. A JSON number is taken as milliseconds since the epoch.
     */
    static class ServerDateAdapter extends TypeAdapter<Date> {

        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(value));
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            if (token == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            if (token == JsonToken.NUMBER) {
                return new Date(in.nextLong());
            }
            String text = in.nextString();
            if (text.isEmpty()) {
                return null;
            }
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(text);
            } catch (ParseException e) {
                throw new JsonSyntaxException("Not a yyyy-MM-dd date: " + text, e);
            }
        }
    }

    @SerializedName("userId")
    @Expose
    private String userId;

    @SerializedName("apiKey")
    @Expose
    private String apiKey;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("fbId")
    @Expose
    private String fbId;

    @SerializedName("firstname")
    @Expose
    private String name;

    @SerializedName("surname")
    @Expose
    private String surname;

    @SerializedName("birthday")
    @Expose
    @JsonAdapter(ServerDateAdapter.class)
    private Date birthday;

    /**
     * "M", "F" or "D".
     */
    @SerializedName("gender")
    @Expose
    private String gender;

    /**
     * The address as "street,house,postcode,city,country".
     */
    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("countryCode")
    @Expose
    private String countryCode;

    @SerializedName("phone")
    @Expose
    private String phone;

    @SerializedName("contactEmail")
    @Expose
    private String contactEmail;

    /**
     * Centimetres.
     */
    @SerializedName("height")
    @Expose
    private Double height;

    /**
     * Kilograms.
     */
    @SerializedName("weight")
    @Expose
    private Double weight;

    /**
     * 1 metric, 2 imperial; null counts as metric.
     */
    @SerializedName("systemOfMeasurement")
    @Expose
    private Integer systemOfMeasurement;

    @SerializedName("urlProfileImage")
    @Expose
    private String urlProfileImage;

    @SerializedName("privacyPolicyFlag1")
    @Expose
    private Boolean privacyPolicyFlag1;

    @SerializedName("privacyPolicyFlag2")
    @Expose
    private Boolean privacyPolicyFlag2;

    @SerializedName("privateProfile")
    @Expose
    private boolean privateProfile;

    @SerializedName("demoAccount")
    @Expose
    private boolean demoAccount;

    @SerializedName("usageStats")
    @Expose
    private UsageStats usageStats;

    @SerializedName("esbParam")
    @Expose
    private EsbParam esbParam;

    /**
     * The short form of the current bike sent with a profile.
     */
    @SerializedName("currentBike")
    @Expose
    private CurrentBike currentBikeLite;

    @SerializedName("ownedBikeNumber")
    @Expose
    private Integer ownedBikeNumber;

    /**
     * Number of recorded routes.
     */
    @SerializedName("routes")
    @Expose
    private Integer routes;

    @SerializedName("sharedRoutes")
    @Expose
    private Integer sharedRoutes;

    @SerializedName("sharedAchievements")
    @Expose
    private Integer sharedAchievements;

    /**
     * How many users this user follows.
     */
    @SerializedName("following")
    @Expose
    private Integer following;

    /**
     * How many users follow this user.
     */
    @SerializedName("followers")
    @Expose
    private Integer followers;

    /**
     * Whether the logged-in user follows this user.
     */
    @SerializedName("followed")
    @Expose
    private boolean followed;

    /**
     * Whether a follow request of the logged-in user to this (private) user awaits approval; null
     * when not known.
     */
    @SerializedName("pending")
    @Expose
    private Boolean pending;

    private String password;

    /**
     * The bikes known to the app. The current one is the bike whose isCurrentBike flag is set.
     */
    private List<BikeEntity> ownedBikes = new ArrayList<>();

    /**
     * The profile image URL before a change in progress, so that a failed change can be undone.
     * Not persisted.
     */
    private transient String temporaryOldProfileImage;

    /**
     * For Gson, so that the field initializers run for parsed users.
     */
    private User() {
    }

    public User(String userId) {
        this.userId = userId;
    }

    /**
     * Adds a bike to the owned bikes. A bike with the same Bluetooth name is replaced, so adding a
     * bike again does not duplicate it. The owned bike count is not changed.
     */
    public void addNewBike(BikeEntity bike) {
        if (bike == null) {
            return;
        }
        if (bike.getBtName() != null) {
            for (int i = 0; i < ownedBikes.size(); i++) {
                if (bike.getBtName().equals(ownedBikes.get(i).getBtName())) {
                    ownedBikes.set(i, bike);
                    return;
                }
            }
        }
        ownedBikes.add(bike);
    }

    public String getApiKey() {
        return apiKey;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getCity() {
        return city;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * The owned bike marked as current, or null.
     */
    public BikeEntity getCurrentBike() {
        for (BikeEntity bike : ownedBikes) {
            if (Boolean.TRUE.equals(bike.isCurrentBike())) {
                return bike;
            }
        }
        return null;
    }

    public CurrentBike getCurrentBikeLite() {
        return currentBikeLite;
    }

    public String getEmail() {
        return email;
    }

    public EsbParam getEsbParam() {
        return esbParam;
    }

    public String getFbId() {
        return fbId;
    }

    public boolean getFollowed() {
        return followed;
    }

    public Integer getFollowers() {
        return followers;
    }

    public Integer getFollowing() {
        return following;
    }

    public String getGender() {
        return gender;
    }

    public Double getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    /**
     * The owned bike with this Bluetooth name, or null.
     */
    public BikeEntity getOwnedBike(String btName) {
        if (btName == null) {
            return null;
        }
        for (BikeEntity bike : ownedBikes) {
            if (btName.equals(bike.getBtName())) {
                return bike;
            }
        }
        return null;
    }

    public Integer getOwnedBikeNumber() {
        return ownedBikeNumber;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public Boolean getPrivacyPolicyFlag1() {
        return privacyPolicyFlag1;
    }

    public Boolean getPrivacyPolicyFlag2() {
        return privacyPolicyFlag2;
    }

    public Integer getRoutes() {
        return routes;
    }

    public Integer getSharedAchievements() {
        return sharedAchievements;
    }

    public Integer getSharedRoutes() {
        return sharedRoutes;
    }

    public String getSurname() {
        return surname;
    }

    public String getTemporaryOldProfileImage() {
        return temporaryOldProfileImage;
    }

    public String getUrlProfileImage() {
        return urlProfileImage;
    }

    public UsageStats getUsageStats() {
        return usageStats;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * First name and surname joined by a space, leaving out a missing one, e.g. "Anna Rossi" or
     * "Anna"; "" when both are missing.
     */
    public String getUsernameToShow() {
        StringBuilder builder = new StringBuilder();
        if (name != null && !name.trim().isEmpty()) {
            builder.append(name.trim());
        }
        if (surname != null && !surname.trim().isEmpty()) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(surname.trim());
        }
        return builder.toString();
    }

    public Double getWeight() {
        return weight;
    }

    public boolean hasPrivateProfile() {
        return privateProfile;
    }

    public boolean isDemoAccount() {
        return demoAccount;
    }

    /**
     * A missing value counts as metric. Only 1 means metric, so 2 or any other number gives false.
     */
    public boolean isMetric() {
        return systemOfMeasurement == null || systemOfMeasurement.equals(1);
    }

    public Boolean isPending() {
        return pending;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Makes the owned bike with this Bluetooth name the current one and clears the flag of every
     * other owned bike. An unknown name or null leaves no current bike.
     */
    public void setCurrentBike(String btName) {
        for (BikeEntity bike : ownedBikes) {
            bike.setIsCurrentBike(btName != null && btName.equals(bike.getBtName()));
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setOwnedBikeNumber(Integer ownedBikeNumber) {
        this.ownedBikeNumber = ownedBikeNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRoutes(Integer routes) {
        this.routes = routes;
    }

    /**
     * Remembers the image URL to put back if a profile image change fails.
     */
    public void setTemporaryOldProfileImage(String temporaryOldProfileImage) {
        this.temporaryOldProfileImage = temporaryOldProfileImage;
    }

    public void setUrlProfileImage(String urlProfileImage) {
        this.urlProfileImage = urlProfileImage;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Whether any owned bike is a plus bike (ebikePlusEnabled).
     */
    public boolean userHasPlusBike() {
        for (BikeEntity bike : ownedBikes) {
            if (bike.isPlus()) {
                return true;
            }
        }
        return false;
    }
}
