// Stand-in for the app's own backend: the state kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server knows. Access happens under the lock of the Store object (the server
 * takes it for each request).
 */
final class Store {

    //----------------------------------------------------------------------------------------------
    //    Records
    //----------------------------------------------------------------------------------------------

    static final class User {
        final String id;
        String email;
        String password;
        String fbId;
        final String apiKey;
        /** Profile fields as the app reads them (firstname, surname, birthday, height, ...). */
        final JsonObject profile = new JsonObject();
        int privacyAccepted;
        final JsonObject push = Json.obj("allowComment", true, "allowMessage", true, "allowWarranty", true,
                "allowFollower", true);
        final JsonObject security = Json.obj("emailNotification", true, "smsNotification", false,
                "pushNotification", true);
        /** Ids of the users this user follows. */
        final Set<String> following = new LinkedHashSet<>();
        /** Ids of the users waiting for this user to accept their follow request. */
        final Set<String> followRequests = new LinkedHashSet<>();
        final Set<String> blocked = new LinkedHashSet<>();
        byte[] picture;
        int pictureVersion;
        /** The social network picture link the picture was last set from (as sent), or null. */
        String pictureLink;

        User(String id, String apiKey) {
            this.id = id;
            this.apiKey = apiKey;
        }

        String name() {
            String first = Json.str(profile, "firstname");
            String last = Json.str(profile, "surname");
            String full = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
            return full.isEmpty() ? (email != null ? email : id) : full;
        }

        boolean privateProfile() {
            return Json.bool(profile, "privateProfile");
        }
    }

    static final class Bike {
        final String id;
        final String serial;
        String btName;
        String ownerId;
        int brandId;
        String modelName;
        String nickname;
        String frameSn;
        String batterySerial;
        String purchaseDate;
        String dealer;
        String city;
        String typeCode = "EB";
        boolean plus;
        List<Integer> boardServices = new ArrayList<>(Arrays.asList(1, 1, 1, 1, 0, 0, 0, 0, 0, 0));
        boolean inUse;
        String lastUsedDate;
        long odometerMeters;
        long rideSeconds;
        int daysInARow;
        // security state
        boolean antitheftOn;
        boolean alarmOn;
        String lockStatus = "UNLOCKED";
        double latitude = 45.0703;
        double longitude = 7.6869;
        int accuracy = 10;
        float soc = 80f;
        long lastUpdate = System.currentTimeMillis();
        String lastUserName;
        String crashStatus;
        // documents and data sent by the app
        String installedBaseline;
        String specialEquipment;
        final List<String> bills = new ArrayList<>();
        JsonObject diagnostic;

        Bike(String id, String serial, String btName) {
            this.id = id;
            this.serial = serial;
            this.btName = btName;
        }
    }

    static final class Route {
        final int id;
        final String ownerId;
        final String bikeId;
        boolean recording = true;
        String title;
        String type = "CITY";
        int severity;
        int eval;
        double meters;
        long seconds;
        final long startTime;
        long endTime;
        double kcal;
        String weather;
        double temperature;
        final List<double[]> positions = new ArrayList<>();
        /** bikeStats objects of the navigationRecord3 calls, in order. */
        final List<JsonObject> records = new ArrayList<>();
        /** Averages and maxima sent with navigationEnd. */
        final JsonObject stats = new JsonObject();
        final List<String> pics = new ArrayList<>();

        Route(int id, String ownerId, String bikeId, long startTime) {
            this.id = id;
            this.ownerId = ownerId;
            this.bikeId = bikeId;
            this.startTime = startTime;
        }
    }

    static final class Comment {
        final int id;
        final String userId;
        String body;
        final long time;
        long updated;

        Comment(int id, String userId, String body, long time) {
            this.id = id;
            this.userId = userId;
            this.body = body;
            this.time = time;
        }
    }

    static final class Content {
        final String id;
        final String authorId;
        final String type;
        final String resourceId;
        final String description;
        final long shareTime;
        final Set<String> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();

        Content(String id, String authorId, String type, String resourceId, String description, long shareTime) {
            this.id = id;
            this.authorId = authorId;
            this.type = type;
            this.resourceId = resourceId;
            this.description = description;
            this.shareTime = shareTime;
        }
    }

    /** A support ticket or a message from the brand, with its conversation. */
    static final class Conversation {
        final int id;
        final String userId;
        final boolean ticket;
        final String type;
        final String title;
        final String brand;
        final String bikeSerial;
        final String batterySerial;
        final long created;
        boolean read;
        final List<JsonObject> comments = new ArrayList<>();

        Conversation(int id, String userId, boolean ticket, String type, String title, String brand, String bikeSerial,
               String batterySerial, long created) {
            this.id = id;
            this.userId = userId;
            this.ticket = ticket;
            this.type = type;
            this.title = title;
            this.brand = brand;
            this.bikeSerial = bikeSerial;
            this.batterySerial = batterySerial;
            this.created = created;
        }
    }

    static final class Notification {
        final String id;
        final String userId;
        final int type;
        final String msg;
        final String fromUserId;
        final String contentId;
        final long time;

        Notification(String id, String userId, int type, String msg, String fromUserId, String contentId, long time) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.msg = msg;
            this.fromUserId = fromUserId;
            this.contentId = contentId;
            this.time = time;
        }
    }

    static final class CrashContact {
        final String ownerId;
        final String crashUserId;
        final String userType;
        String name;
        String surname;
        String phoneNumber;
        byte[] photo;
        boolean callUser;
        /** For app users: whether the chosen user accepted to be a contact. */
        boolean confirmed;

        CrashContact(String ownerId, String crashUserId, String userType) {
            this.ownerId = ownerId;
            this.crashUserId = crashUserId;
            this.userType = userType;
        }
    }

    static final class AlarmTrack {
        final int id;
        final String bikeId;
        final long start;
        long last;
        boolean open = true;
        final List<double[]> positions = new ArrayList<>();

        AlarmTrack(int id, String bikeId, long start) {
            this.id = id;
            this.bikeId = bikeId;
            this.start = start;
            this.last = start;
        }
    }

    //----------------------------------------------------------------------------------------------
    //    State
    //----------------------------------------------------------------------------------------------

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Bike> bikes = new LinkedHashMap<>();
    final Map<Integer, Route> routes = new LinkedHashMap<>();
    final Map<String, Content> contents = new LinkedHashMap<>();
    final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    final List<Notification> notifications = new ArrayList<>();
    final List<CrashContact> crashContacts = new ArrayList<>();
    final Map<Integer, AlarmTrack> alarmTracks = new LinkedHashMap<>();
    /** Brands: id, brand, manufacturerImage. */
    final List<JsonObject> brands = new ArrayList<>();
    /** Bike models: brandId, modelName, modelImage, displayName. */
    final List<JsonObject> models = new ArrayList<>();
    /** S3 objects by "bucket/key". */
    final Map<String, byte[]> objects = new LinkedHashMap<>();
    /** Map pictures of the routes (routesSaveImage), by route id. */
    final Map<Integer, byte[]> mapImages = new LinkedHashMap<>();
    /** Uploaded log files: btname, function, appversion, fileName, size, and the bytes. */
    final List<JsonObject> logs = new ArrayList<>();
    final Map<String, byte[]> logFiles = new LinkedHashMap<>();
    final Map<String, String> verificationCodes = new LinkedHashMap<>();
    final List<String> passwordRequests = new ArrayList<>();
    final Set<String> supportedVersions = new LinkedHashSet<>();
    int privacyVersion = 1;
    /** Latest firmware baseline: name, versionList. */
    JsonObject latestBaseline;
    final List<JsonObject> screens = new ArrayList<>();
    final Map<String, List<JsonObject>> videos = new LinkedHashMap<>();

    private int nextUser = 1001;
    private int nextBike = 501;
    private int nextRoute = 1;
    private int nextContent = 1;
    private int nextComment = 1;
    private int nextConversation = 1;
    private int nextNotification = 1;
    private int nextTrack = 1;
    private int nextUpload = 1;
    private final SecureRandom random = new SecureRandom();

    Store() {
        seed();
    }

    /**
     * Back to the state of a new server: everything learnt is dropped, the ids start again and
     * the catalogue is the initial one.
     */
    void clear() {
        users.clear();
        bikes.clear();
        routes.clear();
        contents.clear();
        conversations.clear();
        notifications.clear();
        crashContacts.clear();
        alarmTracks.clear();
        brands.clear();
        models.clear();
        objects.clear();
        mapImages.clear();
        logs.clear();
        logFiles.clear();
        verificationCodes.clear();
        passwordRequests.clear();
        supportedVersions.clear();
        privacyVersion = 1;
        screens.clear();
        videos.clear();
        nextUser = 1001;
        nextBike = 501;
        nextRoute = 1;
        nextContent = 1;
        nextComment = 1;
        nextConversation = 1;
        nextNotification = 1;
        nextTrack = 1;
        nextUpload = 1;
        seed();
    }

    /**
     * The catalogue the server starts with: brands, models, the firmware baseline, the welcome
     * and tutorial screens, the video channel and the supported app version.
     */
    private void seed() {
        supportedVersions.add("1.5.1");
        brands.add(Json.obj("id", 1, "brand", "BikeBrand", "manufacturerImage", imageUrl("brand_1.png")));
        brands.add(Json.obj("id", 2, "brand", "Urban Mobility", "manufacturerImage", imageUrl("brand_2.png")));
        addModel(1, "E-CITY-28", "City 28");
        addModel(1, "E-TREKKING-28", "Trekking 28");
        addModel(1, "E-MTB-29", "Mountain 29");
        addModel(2, "U-FOLD-20", "Fold 20");
        addModel(2, "U-CARGO-26", "Cargo 26");
        latestBaseline = Json.obj("name", "BL-2.4.0", "versionList", versionList("2.4.0"));
        String[][] welcome = {
                {"WELCOME", "Ride connected", "Your e-bike, its battery and your rides in one app."},
                {"WELCOME", "Track your rides", "Record routes, see statistics and share them."},
                {"WELCOME", "Keep it safe", "Antitheft, alarms and crash detection."},
                {"TUTORIAL", "The home screen", "Bike status, weather and quick actions."},
                {"TUTORIAL", "The cockpit", "Speed, assist level and range while riding."},
                {"ADD_BIKE_TUTORIAL", "Switch the bike on", "Press the power button of the display."},
                {"ADD_BIKE_TUTORIAL", "Scan the QR code", "Find it on the frame or type the serial number."}};
        int i = 1;
        for (String[] s : welcome) {
            String id = "screen" + i++;
            screens.add(Json.obj("screenId", id, "screenType", s[0], "title", s[1], "description", s[2],
                    "feature", s[0].toLowerCase(Locale.ROOT), "customVersion", "1",
                    "iconLink", ServerPaths.ROOT + "/img/presentation/" + id + "_icon.png",
                    "imageLink", ServerPaths.ROOT + "/img/presentation/" + id + ".png"));
        }
        List<JsonObject> channel = new ArrayList<>();
        String[][] clips = {{"vid001", "Getting started", "First ride with your e-bike."},
                {"vid002", "Charging the battery", "How to charge and store the battery."},
                {"vid003", "Antitheft", "Switching the antitheft on and off."}};
        for (String[] c : clips) {
            channel.add(Json.obj("id", c[0], "title", c[1], "description", c[2],
                    "thumbnail", ServerPaths.ROOT + "/img/video/" + c[0] + ".png"));
        }
        videos.put("*", channel);
    }

    private void addModel(int brandId, String modelName, String displayName) {
        models.add(Json.obj("brandId", brandId, "modelName", modelName, "displayName", displayName,
                "modelImage", "model_" + modelName + ".png"));
    }

    static JsonArray versionList(String version) {
        JsonArray list = new JsonArray();
        String[][] parts = {{"100100", "Display"}, {"100200", "Controller"}, {"100300", "BMS"}, {"100400", "Tracker"}};
        for (String[] part : parts) {
            list.add(Json.obj("partNumber", Long.parseLong(part[0]), "version", version, "updateDate",
                    Json.day(System.currentTimeMillis() - 86400000L * 7), "changelog",
                    part[1] + " firmware " + version + ": improvements and fixes.", "size", 524288));
        }
        return list;
    }

    //----------------------------------------------------------------------------------------------
    //    Ids and links
    //----------------------------------------------------------------------------------------------

    String newUserId() {
        return String.valueOf(nextUser++);
    }

    String newBikeId() {
        return String.valueOf(nextBike++);
    }

    int newRouteId() {
        return nextRoute++;
    }

    String newContentId() {
        return String.valueOf(nextContent++);
    }

    int newCommentId() {
        return nextComment++;
    }

    int newConversationId() {
        return nextConversation++;
    }

    int newTrackId() {
        return nextTrack++;
    }

    String newUploadId() {
        return String.format(Locale.ROOT, "%d%04d", System.currentTimeMillis(), nextUpload++);
    }

    String newToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.ROOT, "%02x", x));
        }
        return sb.toString();
    }

    String newCode() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    void notify(String userId, int type, String msg, String fromUserId, String contentId) {
        notifications.add(new Notification(String.valueOf(nextNotification++), userId, type, msg, fromUserId,
                contentId, System.currentTimeMillis()));
    }

    /** Full link of a picture served by the main server (bikeGetImage). */
    static String imageUrl(String name) {
        return ServerPaths.ROOT + "/" + ServerPaths.MAIN + "/" + ServerPaths.PATHS.get("bikeGetImage") + "?image=" + name;
    }

    /** Full link of a user's profile picture (userGetImage). */
    static String userImageUrl(User user) {
        return ServerPaths.ROOT + "/" + ServerPaths.MAIN + "/" + ServerPaths.PATHS.get("userGetImage") + "?image="
                + user.id + ".jpg" + (user.pictureVersion > 0 ? "&v=" + user.pictureVersion : "");
    }

    //----------------------------------------------------------------------------------------------
    //    Look-ups
    //----------------------------------------------------------------------------------------------

    User user(String id) {
        return id == null ? null : users.get(id);
    }

    User userByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    User userByFbId(String fbId) {
        if (fbId == null) {
            return null;
        }
        for (User u : users.values()) {
            if (fbId.equals(u.fbId)) {
                return u;
            }
        }
        return null;
    }

    /**
     * A bike by id, serial number or Bluetooth name (the name compared without case).
     */
    Bike bike(String key) {
        if (key == null) {
            return null;
        }
        String k = key.trim();
        Bike b = bikes.get(k);
        if (b != null) {
            return b;
        }
        for (Bike x : bikes.values()) {
            if (k.equals(x.serial)) {
                return x;
            }
        }
        for (Bike x : bikes.values()) {
            if (x.btName != null && x.btName.equalsIgnoreCase(k)) {
                return x;
            }
        }
        return null;
    }

    List<Bike> bikesOf(String userId) {
        List<Bike> list = new ArrayList<>();
        for (Bike b : bikes.values()) {
            if (userId != null && userId.equals(b.ownerId)) {
                list.add(b);
            }
        }
        return list;
    }

    JsonObject model(String modelName) {
        for (JsonObject m : models) {
            if (Json.str(m, "modelName").equals(modelName) || Json.str(m, "displayName").equals(modelName)) {
                return m;
            }
        }
        return null;
    }

    JsonObject brand(int id) {
        for (JsonObject b : brands) {
            if (Json.num(b, "id", -1) == id) {
                return b;
            }
        }
        return null;
    }

    String brandName(Bike bike) {
        JsonObject b = brand(bike.brandId);
        return b == null ? "" : Json.str(b, "brand");
    }

    String displayName(Bike bike) {
        JsonObject m = model(bike.modelName);
        return m == null ? bike.modelName : Json.str(m, "displayName");
    }

    String modelImage(Bike bike) {
        JsonObject m = model(bike.modelName);
        return m == null ? "model_" + bike.modelName + ".png" : Json.str(m, "modelImage");
    }

    boolean follows(String followerId, String followedId) {
        User u = user(followerId);
        return u != null && u.following.contains(followedId);
    }

    int followerCount(String userId) {
        int n = 0;
        for (User u : users.values()) {
            if (u.following.contains(userId)) {
                n++;
            }
        }
        return n;
    }

    //----------------------------------------------------------------------------------------------
    //    Rendering
    //----------------------------------------------------------------------------------------------

    /**
     * The profile of user as seen by viewerId (the User JSON of the app).
     */
    JsonObject profile(User user, String viewerId) {
        JsonObject p = user.profile.deepCopy();
        p.addProperty("userId", user.id);
        if (user.email != null) {
            p.addProperty("email", user.email);
        }
        if (user.fbId != null) {
            p.addProperty("fbId", user.fbId);
        }
        p.addProperty("urlProfileImage", userImageUrl(user));
        List<Bike> owned = bikesOf(user.id);
        p.addProperty("ownedBikeNumber", owned.size());
        for (Bike b : owned) {
            if (b.inUse || p.get("currentBike") == null) {
                p.add("currentBike", Json.obj("bike", b.id, "bikeModel", displayName(b),
                        "imageLink", imageUrl(modelImage(b))));
            }
        }
        int routeCount = 0;
        for (Route r : routes.values()) {
            if (r.ownerId.equals(user.id) && !r.recording) {
                routeCount++;
            }
        }
        int sharedRoutes = 0;
        int sharedAchievements = 0;
        for (Content c : contents.values()) {
            if (c.authorId.equals(user.id)) {
                if ("ROUTE".equals(c.type)) {
                    sharedRoutes++;
                } else if ("ACHIEVEMENT".equals(c.type)) {
                    sharedAchievements++;
                }
            }
        }
        p.addProperty("routes", routeCount);
        p.addProperty("sharedRoutes", sharedRoutes);
        p.addProperty("sharedAchievements", sharedAchievements);
        p.addProperty("following", user.following.size());
        p.addProperty("followers", followerCount(user.id));
        p.addProperty("followed", viewerId != null && follows(viewerId, user.id));
        p.addProperty("pending", viewerId != null && user.followRequests.contains(viewerId));
        return p;
    }

    /**
     * A bike as the bike list gives it (JSONBikeEntityDeserializer keys).
     */
    JsonObject bikeJson(Bike b) {
        JsonObject brand = brand(b.brandId);
        return Json.obj("bikeId", b.id, "serialNumber", b.serial, "bikeFrameSn", b.frameSn, "btName", b.btName,
                "displayName", displayName(b), "bikeModel", b.modelName, "brand", brandName(b), "brandId", b.brandId,
                "img", modelImage(b), "imgLogo", brand == null ? null : "brand_" + b.brandId + ".png",
                "controllerDistance", b.odometerMeters, "time", b.rideSeconds, "inUse", String.valueOf(b.inUse),
                "batterySerial", b.batterySerial, "lastUsedDate", b.lastUsedDate, "purchaseDate", b.purchaseDate,
                "totDaysInArow", b.daysInARow, "ebikePlusEnabled", String.valueOf(b.plus),
                "boardServices", b.boardServices, "bikeNickname", b.nickname, "typeCode", b.typeCode);
    }

    /**
     * The S3-style link of an uploaded object.
     */
    static String objectUrl(String bucketAndKey) {
        return ServerPaths.ROOT + "/" + bucketAndKey;
    }
}
