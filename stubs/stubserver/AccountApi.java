// Stand-in for the app's own backend: accounts, profile, privacy policy, push settings.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;

/**
 * Handles the account HTTP calls of the in-memory server. register binds each route key to a
 * handler. Each handler reads the request parameters from the Call, reads or changes users in the
 * shared Store, and returns a Reply carrying a status code, JSON, HTML or image bytes.
 * BackendServer runs each handler while it holds the store lock, and most handlers answer 404 when
 * no user matches the request's user id. createUser is also called by BackendServer.addUser, so
 * users added by tests get the same default profile: systemOfMeasurement 1, which isKm=true also
 * maps to, plus zeroed usage counters and default crash settings. An uploaded picture is
 * Base64-decoded and refused above MAX_PICTURE_BYTES. When no picture was uploaded, picture
 * returns the PNG from Media.png built from the name plus pictureVersion, so each setPicture call,
 * which increments that version, changes the generated image.
 */
final class AccountApi {

    /** Largest profile picture accepted (decoded bytes); a larger one gets 413. */
    static final int MAX_PICTURE_BYTES = 2 * 1024 * 1024;

    private static final String[] PROFILE_FIELDS = {"firstname", "surname", "birthday", "gender", "city",
            "countryCode", "phone", "contactEmail", "height", "weight", "systemOfMeasurement", "privacyPolicyFlag1",
            "privacyPolicyFlag2", "privateProfile", "twitterEnabled", "description"};

    private final Store store;

    AccountApi(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.on("user_register", "POST", this::registerUser);
        s.on("user_login", "POST", this::login);
        s.on("user_loginFb", "POST", this::loginFacebook);
        s.on("user_verify", "POST", this::verify);
        s.on("user_verify_confirm", "POST", this::verifyConfirm);
        s.on("verificationCode", "POST", this::verifyConfirm);
        s.on("userRequestPassword", "POST,GET", this::requestPassword);
        s.on("userUpdateMailAndPassword", "POST,PUT", this::updateMailAndPassword);
        s.on("update_user", "GET", this::getProfile);
        s.on("update_user", "POST,PUT", this::updateProfile);
        for (String key : new String[]{"userEditProfile", "userUpdateMeasureUnit", "userUpdateTotTimeAndDaysInRow",
                "userUpdateEsocialUserWithFb", "userUpdatePermission", "updateContact"}) {
            s.on(key, "POST,PUT", this::updateProfile);
        }
        s.on("user_abort_wizard", null, c -> Reply.empty());
        s.on("userCo2_details", "GET", this::co2Details);
        s.on("loginPrivacy_policy", "GET,POST", this::privacyVersion);
        s.on("loginGet_privacy_policy", "GET", this::privacyText);
        s.on("loginUpdate_privacy_version", "POST,PUT", this::acceptPrivacy);
        s.on("loginSaveImage", "POST,PUT", this::setPicture);
        s.on("userSetImage", "POST,PUT", this::setPicture);
        s.on("userGetImage", "GET", this::picture);
        s.on("inboxGetUserImage", "GET", this::picture);
        s.on("userGetShareImage", "GET", this::pictureLink);
        s.on("pushSetToken", "POST,PUT", this::pushToken);
        s.on("pushGetSettings", "GET", this::pushSettings);
        s.on("pushSettings", "POST,PUT", this::setPushSettings);
    }

    static Store.User createUser(Store store, String email, String password) {
        Store.User user = new Store.User(store.newUserId(), store.newToken(16));
        user.email = email == null ? null : email.trim();
        user.password = password;
        user.profile.addProperty("systemOfMeasurement", 1);
        user.profile.addProperty("privateProfile", false);
        user.profile.addProperty("demoAccount", false);
        user.profile.add("usageStats", Json.obj("mileage", 0, "partialCalBurnt", 0, "partialMileage", 0,
                "partialRideTime", 0, "totalAppTime", 0, "totalCalBurnt", 0, "totalElevationGain", 0,
                "totalElevationLoss", 0, "totalFuelCostSaved", 0.0, "totalRideTime", 0));
        user.profile.add("esbParam", Json.obj("crash", Json.obj("baseCrashMsg",
                "I may have had an accident. This is my position:", "countdown", 30, "crashEnabled", false,
                "maxLimitCrashMsg", 160, "maxNumContact", 5, "phoneNumber", "112")));
        store.users.put(user.id, user);
        return user;
    }

    private Store.User caller(Call c) {
        return store.user(c.callerId());
    }

    //----------------------------------------------------------------------------------------------
    //    Register and login
    //----------------------------------------------------------------------------------------------

    private Reply registerUser(Call c) {
        String email = c.str("email");
        String password = c.str("password");
        if (email == null || password == null || !email.contains("@")) {
            return Reply.status(400);
        }
        if (store.userByEmail(email) != null) {
            return Reply.status(412);
        }
        Store.User user = createUser(store, email, password);
        for (String key : new String[]{"firstname", "surname", "height", "weight", "systemOfMeasurement", "language",
                "birthday", "gender"}) {
            JsonElement value = c.params.get(key);
            if (value != null && !value.isJsonNull() && (!key.equals("birthday") || isDay(value.getAsString()))) {
                user.profile.add(key, value);
            }
        }
        user.profile.addProperty("contactEmail", user.email);
        if (!Boolean.FALSE.equals(c.bool("acceptPolicy"))) {
            user.privacyAccepted = store.privacyVersion;
        }
        return Reply.json(Json.obj("id", user.id, "apiKey", user.apiKey));
    }

    /**
     * 404 for an unknown e-mail, 401 for a wrong password; else the login answer.
     */
    private Reply login(Call c) {
        Store.User user = store.userByEmail(c.str("email"));
        if (user == null) {
            return Reply.status(404);
        }
        String password = c.str("password");
        if (password == null || !password.equals(user.password)) {
            return Reply.status(401);
        }
        return Reply.json(loginAnswer(user, true));
    }

    /**
     * Logs in the user with the Facebook id; an unknown id with the e-mail of an account links the
     * two, otherwise a new account is made from the Facebook data ("exist": false).
     */
    private Reply loginFacebook(Call c) {
        String fbId = c.str("fbId");
        if (fbId == null) {
            return Reply.status(400);
        }
        Store.User user = store.userByFbId(fbId);
        boolean existed = user != null;
        if (user == null) {
            user = store.userByEmail(c.str("email"));
            if (user != null) {
                user.fbId = fbId;
                existed = true;
            }
        }
        if (user == null) {
            user = createUser(store, c.str("email"), null);
            user.fbId = fbId;
            putIfPresent(user.profile, "firstname", c.str("name", "firstname"));
            putIfPresent(user.profile, "surname", c.str("surname"));
            if (isDay(c.str("birthday"))) {
                putIfPresent(user.profile, "birthday", c.str("birthday"));
            }
            putIfPresent(user.profile, "gender", c.str("gender"));
            putIfPresent(user.profile, "contactEmail", user.email);
            if (c.str("profileImageUrl") != null) {
                user.pictureVersion++;
            }
        }
        return Reply.json(loginAnswer(user, existed));
    }

    private JsonObject loginAnswer(Store.User user, boolean existed) {
        JsonObject answer = Json.obj("apiKey", user.apiKey, "exist", existed, "privacyVersion", store.privacyVersion);
        answer.add("profile", store.profile(user, user.id));
        return answer;
    }

    /**
     * Sends (stores) a confirmation code for the e-mail, a new one on each call; 412 when the
     * e-mail belongs to an e-mail account (one without a Facebook id) already.
     */
    private Reply verify(Call c) {
        String email = c.str("email");
        if (email == null || !email.contains("@")) {
            return Reply.status(400);
        }
        Store.User existing = store.userByEmail(email);
        if (existing != null && existing.fbId == null) {
            return Reply.status(412);
        }
        store.verificationCodes.put(email.trim().toLowerCase(Locale.ROOT), store.newCode());
        return Reply.empty();
    }

    private Reply verifyConfirm(Call c) {
        String email = c.str("email");
        String code = c.str("verificationCode", "code");
        String expected = email == null ? null : store.verificationCodes.get(email.trim().toLowerCase(Locale.ROOT));
        boolean ok = expected != null && expected.equals(code);
        if (ok) {
            store.verificationCodes.remove(email.trim().toLowerCase(Locale.ROOT));
        }
        return Reply.json(Json.obj("status", ok));
    }

    /**
     * Records a new-password request (404 for an unknown e-mail).
     */
    private Reply requestPassword(Call c) {
        Store.User user = store.userByEmail(c.str("email"));
        if (user == null) {
            return Reply.status(404);
        }
        store.passwordRequests.add(user.email);
        return Reply.empty();
    }

    private Reply updateMailAndPassword(Call c) {
        Store.User user = store.user(c.userId());
        if (user == null) {
            return Reply.status(404);
        }
        String oldPassword = c.str("oldPwd", "oldPassword");
        if (oldPassword != null && user.password != null && !oldPassword.equals(user.password)) {
            return Reply.status(401);
        }
        String email = c.str("email");
        if (email != null && !email.equalsIgnoreCase(user.email)) {
            if (store.userByEmail(email) != null) {
                return Reply.status(412);
            }
            user.email = email;
        }
        String password = c.str("newPwd", "password", "newPassword");
        if (password != null) {
            user.password = password;
        }
        return Reply.json(store.profile(user, user.id));
    }

    //----------------------------------------------------------------------------------------------
    //    Profile
    //----------------------------------------------------------------------------------------------

    private Reply getProfile(Call c) {
        String ownerId = c.str("userId");
        String viewerId = c.callerId();
        if (ownerId == null) {
            ownerId = viewerId;
        }
        Store.User owner = store.user(ownerId);
        if (owner == null) {
            return Reply.status(404);
        }
        return Reply.json(store.profile(owner, viewerId));
    }

    /**
     * Applies the fields of an UpdateUserDTO: profile fields replace, esbParam merges, the delta
     * counters add up (a delta of -1 resets the trip counters), currentBike selects the bike in
     * use, deleteUser removes the account. Answers with the whole updated profile.
     */
    private Reply updateProfile(Call c) {
        Store.User user = store.user(c.str("userId"));
        if (user == null) {
            user = caller(c);
        }
        if (user == null) {
            return Reply.status(404);
        }
        if (Boolean.TRUE.equals(c.bool("deleteUser"))) {
            store.users.remove(user.id);
            for (Store.Bike bike : store.bikesOf(user.id)) {
                bike.ownerId = null;
                bike.inUse = false;
            }
            return Reply.empty();
        }
        for (String key : PROFILE_FIELDS) {
            JsonElement value = c.params.get(key);
            if (value != null && !value.isJsonNull() && (!key.equals("birthday") || isDay(value.getAsString()))) {
                user.profile.add(key, value);
            }
        }
        if (c.str("isKm") != null && c.params.get("systemOfMeasurement") == null) {
            user.profile.addProperty("systemOfMeasurement", Boolean.TRUE.equals(c.bool("isKm")) ? 1 : 2);
        }
        JsonElement esbParam = c.element("esbParam");
        if (esbParam != null && esbParam.isJsonObject()) {
            Json.merge(Json.child(user.profile, "esbParam"), esbParam.getAsJsonObject());
        }
        String fbId = c.str("fbId");
        if (fbId != null) {
            user.fbId = fbId;
        }
        String currentBike = c.str("currentBike");
        if (currentBike != null) {
            Store.Bike selected = store.bike(currentBike);
            if (selected != null && user.id.equals(selected.ownerId)) {
                for (Store.Bike b : store.bikesOf(user.id)) {
                    b.inUse = b == selected;
                }
            }
        }
        JsonObject stats = Json.child(user.profile, "usageStats");
        addDelta(c, stats, "deltaMileage", "mileage", "partialMileage");
        addDelta(c, stats, "deltaRideTime", "totalRideTime", "partialRideTime");
        addDelta(c, stats, "deltaCalBurnt", "totalCalBurnt", "partialCalBurnt");
        addDelta(c, stats, "deltaAppTime", "totalAppTime", null);
        addDelta(c, stats, "deltaElevationGain", "totalElevationGain", null);
        addDelta(c, stats, "deltaElevationLoss", "totalElevationLoss", null);
        return Reply.json(store.profile(user, user.id));
    }

    private static void addDelta(Call c, JsonObject stats, String param, String total, String partial) {
        Double delta = c.number(param);
        if (delta == null) {
            return;
        }
        if (delta == -1) {
            if (partial != null) {
                stats.addProperty(partial, 0);
            }
            return;
        }
        stats.addProperty(total, Math.round(Json.num(stats, total, 0) + delta));
        if (partial != null) {
            stats.addProperty(partial, Math.round(Json.num(stats, partial, 0) + delta));
        }
    }

    private Reply co2Details(Call c) {
        Store.User user = store.user(c.userId());
        if (user == null) {
            return Reply.status(404);
        }
        double km = Json.num(Json.child(user.profile, "usageStats"), "mileage", 0) / 1000.0;
        return Reply.json(Json.obj("km", km, "co2", Math.round(km * 120), "fuelSaved", km * 0.07));
    }

    //----------------------------------------------------------------------------------------------
    //    Privacy policy
    //----------------------------------------------------------------------------------------------

    /**
     * Empty when the user accepted the current version, else the version to accept.
     */
    private Reply privacyVersion(Call c) {
        Store.User user = store.user(c.userId());
        if (user == null) {
            return Reply.status(404);
        }
        if (user.privacyAccepted >= store.privacyVersion) {
            return Reply.empty();
        }
        return Reply.json(Json.obj("privacyVersion", store.privacyVersion));
    }

    private Reply privacyText(Call c) {
        String language = c.str("language");
        return Reply.html("<!DOCTYPE html><html lang=\"" + (language == null ? "en" : Media.escape(language))
                + "\"><head><meta charset=\"utf-8\"><title>Privacy policy</title>"
                + "<script>function scrollAnchor(){var a=document.getElementById('consents');"
                + "if(a){a.scrollIntoView();}}</script></head><body>"
                + "<h1>Privacy policy</h1><p>Version " + store.privacyVersion + ".</p>"
                + "<p>We keep your account, your bikes and your rides to run the service.</p>"
                + "<h2 id=\"consents\">Optional consents</h2><p>Marketing messages and sharing with partners "
                + "are used only with your consent.</p></body></html>");
    }

    private Reply acceptPrivacy(Call c) {
        Store.User user = store.user(c.userId());
        if (user == null) {
            return Reply.status(404);
        }
        user.privacyAccepted = store.privacyVersion;
        for (String flag : new String[]{"privacyPolicyFlag1", "privacyPolicyFlag2"}) {
            Boolean value = c.bool(flag);
            if (value != null) {
                user.profile.addProperty(flag, value);
            }
        }
        return Reply.empty();
    }

    //----------------------------------------------------------------------------------------------
    //    Profile picture
    //----------------------------------------------------------------------------------------------

    /**
     * Stores a Base64 picture; with a social network picture link (socialMedia) or no image the
     * user gets a generated picture. Answers {"url": link of the picture}.
     */
    private Reply setPicture(Call c) {
        Store.User user = store.user(c.userId());
        if (user == null) {
            return Reply.status(404);
        }
        String image = c.str("image", "imageUrl");
        if (image == null || Boolean.TRUE.equals(c.bool("socialMedia")) || image.startsWith("http")) {
            user.picture = null;
            user.pictureLink = image;
        } else {
            byte[] data;
            try {
                String base64 = image.contains(",") && image.startsWith("data:") ? image.substring(image.indexOf(',') + 1) : image;
                data = Base64.getMimeDecoder().decode(base64);
            } catch (IllegalArgumentException e) {
                return Reply.status(415);
            }
            if (data.length > MAX_PICTURE_BYTES) {
                return Reply.status(413);
            }
            user.picture = data;
        }
        user.pictureVersion++;
        return Reply.json(Json.obj("url", Store.userImageUrl(user)));
    }

    private Reply pictureLink(Call c) {
        Store.User user = store.user(c.str("userId"));
        if (user == null) {
            return Reply.status(404);
        }
        return Reply.json(Json.obj("url", Store.userImageUrl(user)));
    }

    /**
     * The picture named "&lt;userId&gt;.jpg": the uploaded one, else a generated one.
     */
    private Reply picture(Call c) {
        String name = c.str("image", "userId", "id");
        if (name == null) {
            return Reply.status(404);
        }
        int dot = name.indexOf('.');
        Store.User user = store.user(dot > 0 ? name.substring(0, dot) : name);
        if (user != null && user.picture != null) {
            return Reply.bytes(sniff(user.picture), user.picture);
        }
        return Reply.bytes(Media.PNG, Media.png(name + (user == null ? "" : user.pictureVersion)));
    }

    static String sniff(byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            return Media.PNG;
        }
        return "image/jpeg";
    }

    //----------------------------------------------------------------------------------------------
    //    Push
    //----------------------------------------------------------------------------------------------

    private Reply pushToken(Call c) {
        Store.User user = store.user(c.userId());
        if (user == null) {
            return Reply.status(404);
        }
        return c.str("token") == null ? Reply.status(400) : Reply.empty();
    }

    private Reply pushSettings(Call c) {
        Store.User user = store.user(c.userId());
        if (user == null) {
            return Reply.status(404);
        }
        return Reply.json(user.push);
    }

    private Reply setPushSettings(Call c) {
        Store.User user = store.user(c.userId());
        if (user == null) {
            return Reply.status(404);
        }
        for (String key : new ArrayList<>(user.push.keySet())) {
            Boolean value = c.bool(key);
            if (value != null) {
                user.push.addProperty(key, value);
            }
        }
        return Reply.empty();
    }

    private static void putIfPresent(JsonObject o, String key, String value) {
        if (value != null) {
            o.addProperty(key, value);
        }
    }

    /** Whether the text is a server date (yyyy-MM-dd), the only birthday format the app reads. */
    private static boolean isDay(String s) {
        return s != null && s.matches("\\d{4}-\\d{2}-\\d{2}");
    }
}
