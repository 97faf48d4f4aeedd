// Stand-in for the app's own backend: security settings, antitheft / lock / alarms as the bike's
// tracker reports them, remote commands, crash contacts and crash alerts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SecurityApi {

    static final int NOTIFY_CRASH = 14;
    static final int NOTIFY_CRASH_REQUEST = 15;

    private final Store store;

    SecurityApi(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.on("securityGetSettings", "GET", this::settings);
        s.on("securitySetSettings", "POST,PUT", this::setSettings);
        s.on("securityGetLocationAndStatus", "GET,POST", this::locationAndStatus);
        s.on("bikeStatus", "POST,GET", this::bikeStatus);
        s.on("bike_cmd", "POST,PUT", this::command);
        s.on("remoteCommand", "POST,PUT", this::command);
        s.on("trackerUpdateAntitheftStatus", "POST,PUT", this::tracker);
        s.on("alarmRoutesHistory", "GET", this::alarmHistory);
        s.on("alarmRouteDetail", "GET", this::alarmRoute);
        s.on("crashContact", "GET", this::contacts);
        s.on("crashContact", "PUT", this::addContact);
        s.on("crashContact", "POST", this::setCallUser);
        s.on("crashContact", "DELETE", this::removeContact);
        s.on("crashSupportContact", "GET", this::requests);
        s.on("crashSupportContact", "POST,PUT", this::answerRequest);
    }

    //----------------------------------------------------------------------------------------------
    //    Settings
    //----------------------------------------------------------------------------------------------

    private Reply settings(Call c) {
        Store.User user = store.user(c.userId());
        return user == null ? Reply.status(404) : Reply.json(user.security);
    }

    private Reply setSettings(Call c) {
        Store.User user = store.user(c.userId());
        if (user == null) {
            return Reply.status(404);
        }
        for (String key : new String[]{"emailNotification", "pushNotification", "smsNotification"}) {
            Boolean value = c.bool(key);
            if (value != null) {
                user.security.addProperty(key, value);
            }
        }
        if (c.params.has("phoneNumber")) {
            String phone = c.str("phoneNumber");
            if (phone == null) {
                user.security.remove("phoneNumber");
            } else {
                user.security.addProperty("phoneNumber", phone);
            }
        }
        return Reply.empty();
    }

    //----------------------------------------------------------------------------------------------
    //    Bike state
    //----------------------------------------------------------------------------------------------

    /** SecurityBikeInfo of each bike of the user. */
    private Reply locationAndStatus(Call c) {
        JsonArray list = new JsonArray();
        for (Store.Bike b : store.bikesOf(c.userId())) {
            JsonArray alarmPositions = new JsonArray();
            for (Store.AlarmTrack t : store.alarmTracks.values()) {
                if (t.open && t.bikeId.equals(b.id)) {
                    for (double[] p : t.positions) {
                        alarmPositions.add(Json.obj("latitude", p[0], "longitude", p[1]));
                    }
                }
            }
            list.add(Json.obj("accuracy", b.accuracy, "alarmPositions", alarmPositions,
                    "batteryStatus", b.soc < 20 ? "LOW" : "OK", "bikeBrandName", store.brandName(b), "bikeId", b.id,
                    "bikeModelName", store.displayName(b), "bikeNickname", b.nickname, "btName", b.btName,
                    "isAlarmOn", b.alarmOn, "isAntitheftOn", b.antitheftOn, "isInUse", b.inUse,
                    "lastUpdateDate", b.lastUpdate, "lastUserName", b.lastUserName, "latitude", b.latitude,
                    "longitude", b.longitude, "lockStatus", b.lockStatus, "soc", b.soc));
        }
        return Reply.json(list);
    }

    private Reply bikeStatus(Call c) {
        Store.Bike b = store.bike(c.str("bikeId", "btName"));
        if (b == null) {
            return Reply.status(404);
        }
        return Reply.json(Json.obj("lockStatus", b.lockStatus, "isAntitheftOn", b.antitheftOn, "isAlarmOn", b.alarmOn));
    }

    /**
     * A remote command to the bike's tracker (ANTITHEFT with commandData 1/0, LOCK, UNLOCK,
     * ALARM_OFF): applied at once; 400 when the bike is not the caller's.
     */
    private Reply command(Call c) {
        Store.Bike b = store.bike(c.str("bikeId", "btName"));
        String userId = c.userId();
        if (b == null || b.ownerId == null || !b.ownerId.equals(userId)) {
            return Reply.status(400);
        }
        String command = c.str("remoteCommand", "command");
        if (command == null) {
            return Reply.status(400);
        }
        switch (command.toUpperCase(Locale.ROOT)) {
            case "ANTITHEFT":
                b.antitheftOn = Boolean.TRUE.equals(c.bool("commandData"));
                if (!b.antitheftOn) {
                    stopAlarm(b);
                }
                break;
            case "LOCK":
                b.lockStatus = "LOCKED";
                break;
            case "UNLOCK":
                b.lockStatus = "UNLOCKED";
                break;
            case "ALARM_OFF":
                stopAlarm(b);
                break;
            default:
                return Reply.status(400);
        }
        b.lastUpdate = System.currentTimeMillis();
        Store.User user = store.user(userId);
        b.lastUserName = user == null ? b.lastUserName : user.name();
        return Reply.empty();
    }

    private void stopAlarm(Store.Bike b) {
        b.alarmOn = false;
        for (Store.AlarmTrack t : store.alarmTracks.values()) {
            if (t.open && t.bikeId.equals(b.id)) {
                t.open = false;
            }
        }
    }

    /**
     * What the app relays for the bike named by the "token" header: antitheft and alarm state,
     * position, and the crash steps (type 5 with crashStatus).
     */
    private Reply tracker(Call c) {
        String token = c.header("token");
        Store.Bike b = token == null ? null : store.bike(token.trim());
        if (b == null) {
            return Reply.status(404);
        }
        long now = System.currentTimeMillis();
        Double lat = c.number("latitude");
        Double lon = c.number("longitude");
        if (lat != null && lon != null) {
            b.latitude = lat;
            b.longitude = lon;
        }
        b.lastUpdate = now;
        String crash = c.str("crashStatus");
        Integer type = c.integer("type");
        if (crash != null || (type != null && type == 5)) {
            crash(b, crash, lat, lon);
            return Reply.empty();
        }
        Boolean antitheft = c.bool("antitheftStatus");
        if (antitheft != null) {
            b.antitheftOn = antitheft;
        }
        Boolean alarm = c.bool("alarmStatus");
        if (Boolean.TRUE.equals(alarm)) {
            b.alarmOn = true;
            Store.AlarmTrack open = null;
            for (Store.AlarmTrack t : store.alarmTracks.values()) {
                if (t.open && t.bikeId.equals(b.id)) {
                    open = t;
                }
            }
            if (open == null) {
                open = new Store.AlarmTrack(store.newTrackId(), b.id, now);
                store.alarmTracks.put(open.id, open);
            }
            open.last = now;
            if (lat != null && lon != null) {
                open.positions.add(new double[]{lat, lon});
            }
        } else if (Boolean.FALSE.equals(alarm)) {
            stopAlarm(b);
        }
        return Reply.empty();
    }

    private void crash(Store.Bike b, String status, Double lat, Double lon) {
        b.crashStatus = status;
        if (!"CONFIRM_CRASH".equals(status) || b.ownerId == null) {
            return;
        }
        Store.User owner = store.user(b.ownerId);
        String where = String.format(Locale.ROOT, "%.6f,%.6f", lat != null ? lat : b.latitude, lon != null ? lon : b.longitude);
        for (Store.CrashContact contact : store.crashContacts) {
            if (contact.ownerId.equals(b.ownerId) && contact.confirmed && store.user(contact.crashUserId) != null) {
                store.notify(contact.crashUserId, NOTIFY_CRASH, (owner == null ? "" : owner.name())
                        + " may have had an accident at " + where, b.ownerId, null);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //    Alarm history
    //----------------------------------------------------------------------------------------------

    private static String duration(Store.AlarmTrack t) {
        long s = Math.max(0, (t.last - t.start) / 1000);
        return String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    /** The bike's alarm tracks by year, newest first; an empty body when there are none. */
    private Reply alarmHistory(Call c) {
        Store.Bike b = store.bike(c.str("bikeId", "btName"));
        if (b == null) {
            return Reply.status(404);
        }
        List<Store.AlarmTrack> tracks = new ArrayList<>();
        for (Store.AlarmTrack t : store.alarmTracks.values()) {
            if (t.bikeId.equals(b.id)) {
                tracks.add(t);
            }
        }
        if (tracks.isEmpty()) {
            return Reply.empty();
        }
        tracks.sort((x, y) -> Long.compare(y.start, x.start));
        Map<String, JsonArray> byYear = new LinkedHashMap<>();
        Calendar cal = Calendar.getInstance();
        for (Store.AlarmTrack t : tracks) {
            cal.setTimeInMillis(t.start);
            String year = String.valueOf(cal.get(Calendar.YEAR));
            byYear.computeIfAbsent(year, k -> new JsonArray())
                    .add(Json.obj("id", t.id, "lastPositionTimestamp", t.last / 1000, "duration", duration(t)));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byYear.entrySet()) {
            out.add(Json.obj("year", e.getKey(), "tracks", e.getValue()));
        }
        return Reply.json(out);
    }

    private Reply alarmRoute(Call c) {
        Integer id = c.integer("trackId", "id");
        Store.AlarmTrack t = id == null ? null : store.alarmTracks.get(id);
        Store.Bike b = t == null ? null : store.bike(t.bikeId);
        if (t == null || b == null) {
            return Reply.status(404);
        }
        JsonArray positions = new JsonArray();
        for (double[] p : t.positions) {
            positions.add(Json.obj("latitude", p[0], "longitude", p[1]));
        }
        return Reply.json(Json.obj("bikeId", Long.parseLong(b.id), "bikeModel", store.displayName(b),
                "bikeNickname", b.nickname, "brandName", store.brandName(b), "date", Json.day(t.start),
                "duration", duration(t), "lastPositionTimestamp", t.last / 1000,
                "pathImage", ServerPaths.ROOT + "/img/alarm/" + t.id + ".png", "positions", positions));
    }

    //----------------------------------------------------------------------------------------------
    //    Crash contacts
    //----------------------------------------------------------------------------------------------

    static Store.CrashContact addAppUserContact(Store store, String ownerId, String contactUserId) {
        Store.User owner = store.user(ownerId);
        Store.User contactUser = store.user(contactUserId);
        if (owner == null || contactUser == null) {
            throw new IllegalArgumentException("Unknown user");
        }
        Store.CrashContact contact = find(store, ownerId, contactUserId);
        if (contact == null) {
            contact = new Store.CrashContact(ownerId, contactUserId, "FOLLOWER");
            store.crashContacts.add(contact);
            store.notify(contactUserId, NOTIFY_CRASH_REQUEST, owner.name() + " wants you as emergency contact",
                    ownerId, null);
        }
        contact.name = Json.str(contactUser.profile, "firstname");
        contact.surname = Json.str(contactUser.profile, "surname");
        return contact;
    }

    private static Store.CrashContact find(Store store, String ownerId, String crashUserId) {
        for (Store.CrashContact c : store.crashContacts) {
            if (c.ownerId.equals(ownerId) && c.crashUserId.equals(crashUserId)) {
                return c;
            }
        }
        return null;
    }

    private JsonObject contactJson(Store.CrashContact c) {
        Store.User u = store.user(c.crashUserId);
        String image = c.photo != null || u == null
                ? ServerPaths.ROOT + "/files/crash/" + c.ownerId + "/" + c.crashUserId + ".jpeg" : Store.userImageUrl(u);
        return Json.obj("crashUserId", c.crashUserId, "userType", c.userType, "name", c.name, "surname", c.surname,
                "imageLink", image, "phoneNumber", c.phoneNumber, "callUser", c.callUser, "confirmed", c.confirmed);
    }

    private Reply contacts(Call c) {
        String ownerId = c.userId();
        JsonArray list = new JsonArray();
        for (Store.CrashContact contact : store.crashContacts) {
            if (contact.ownerId.equals(ownerId)) {
                list.add(contactJson(contact));
            }
        }
        return Reply.json(Json.obj("totalItems", list.size(), "list", list));
    }

    /**
     * Adds a contact (path .../FOLLOWER for an app user given by esbUserId, .../CONTACT for a
     * phone-book entry) with the optional photo part. Answers with the contact.
     */
    private Reply addContact(Call c) {
        String ownerId = c.str("requestUserId");
        if (ownerId == null) {
            ownerId = c.callerId();
        }
        if (store.user(ownerId) == null) {
            return Reply.status(404);
        }
        String type = c.var(0) == null ? "CONTACT" : c.var(0).toUpperCase(Locale.ROOT);
        String esbUserId = c.str("esbUserId");
        Store.CrashContact contact;
        if (esbUserId != null) {
            if (store.user(esbUserId) == null) {
                return Reply.status(404);
            }
            contact = addAppUserContact(store, ownerId, esbUserId);
        } else {
            String phone = c.str("phoneNumber");
            contact = null;
            for (Store.CrashContact existing : store.crashContacts) {
                if (existing.ownerId.equals(ownerId) && phone != null && phone.equals(existing.phoneNumber)) {
                    contact = existing;
                }
            }
            if (contact == null) {
                contact = new Store.CrashContact(ownerId, "c" + store.newUploadId(), type);
                contact.confirmed = true;
                store.crashContacts.add(contact);
            }
        }
        if (c.str("name") != null) {
            contact.name = c.str("name");
        }
        if (c.str("surname") != null) {
            contact.surname = c.str("surname");
        }
        if (c.str("phoneNumber") != null) {
            contact.phoneNumber = c.str("phoneNumber");
        }
        if (!c.files.isEmpty()) {
            contact.photo = c.files.values().iterator().next().data;
        }
        return Reply.json(contactJson(contact));
    }

    private Store.CrashContact ownContact(Call c) {
        String ownerId = c.callerId();
        String crashUserId = c.str("crashUserId");
        Store.CrashContact contact = find(store, ownerId, crashUserId);
        if (contact == null) {
            contact = find(store, c.str("requestUserId", "userId"), crashUserId);
        }
        return contact;
    }

    private Reply setCallUser(Call c) {
        Store.CrashContact contact = ownContact(c);
        if (contact == null) {
            return Reply.status(404);
        }
        boolean call = !Boolean.FALSE.equals(c.bool("callUser"));
        for (Store.CrashContact other : store.crashContacts) {
            if (other.ownerId.equals(contact.ownerId) && call) {
                other.callUser = false;
            }
        }
        contact.callUser = call;
        return Reply.json(contactJson(contact));
    }

    private Reply removeContact(Call c) {
        Store.CrashContact contact = ownContact(c);
        if (contact == null) {
            return Reply.status(404);
        }
        store.crashContacts.remove(contact);
        return Reply.json(Json.obj("crashUserId", contact.crashUserId, "removed", true));
    }

    /** The requests of the users who chose the caller as contact. */
    private Reply requests(Call c) {
        String me = c.userId();
        JsonArray list = new JsonArray();
        for (Store.CrashContact contact : store.crashContacts) {
            if (contact.crashUserId.equals(me)) {
                Store.User owner = store.user(contact.ownerId);
                list.add(Json.obj("confirmed", contact.confirmed, "crashUserId", contact.ownerId,
                        "supportUserId", me, "name", owner == null ? null : Json.str(owner.profile, "firstname"),
                        "surname", owner == null ? null : Json.str(owner.profile, "surname"),
                        "imageLink", owner == null ? null : Store.userImageUrl(owner)));
            }
        }
        return Reply.json(Json.obj("totalItems", list.size(), "list", list));
    }

    /** Accepts (confirmed true) or refuses the request of the user crashUserId. */
    private Reply answerRequest(Call c) {
        String me = c.callerId();
        String requester = c.str("crashUserId", "supportUserId");
        Store.CrashContact contact = find(store, requester, me);
        if (contact == null) {
            contact = find(store, requester, c.str("requestUserId", "userId"));
        }
        if (contact == null) {
            return Reply.status(404);
        }
        if (Boolean.TRUE.equals(c.bool("confirmed"))) {
            contact.confirmed = true;
        } else {
            store.crashContacts.remove(contact);
        }
        return Reply.json(Json.obj("crashUserId", requester, "confirmed", contact.confirmed));
    }
}
