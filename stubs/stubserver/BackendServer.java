// Stand-in for the app's own backend (main, diagnostic and stats servers) and for the outside web
// APIs it calls (weather, S3, the web pages it opens): one small HTTP server on 127.0.0.1:8089
// that keeps its state in memory and answers from the request and that state.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The replacement server. {@link #start()} starts it once (later calls return the running one),
 * {@link #reset()} forgets everything learnt since (users, bikes, routes, uploads...), and the
 * other public methods let a test seed or inspect the state. The app reaches it through
 * src/main/assets/server_paths.properties, whose paths are the ones of {@link ServerPaths}.
 */
public final class BackendServer {

    public static final String HOST = ServerPaths.HOST;
    public static final int PORT = ServerPaths.PORT;
    /** Base of every link the server hands out, e.g. http://127.0.0.1:8089 */
    public static final String URL = ServerPaths.ROOT;

    /**
     * System property under which the running server keeps a Runnable that stops it, so that a
     * copy of this class loaded by another class loader (one per Robolectric sandbox) can take the
     * port over.
     */
    private static final String STOP_PROPERTY = "stubserver.BackendServer.stop";

    private static BackendServer instance;

    interface Handler {
        Reply handle(Call call);
    }

    private static final class Route {
        final String[] segments;
        final Set<String> methods;
        final Handler handler;

        Route(String path, String methods, Handler handler) {
            this.segments = path.isEmpty() ? new String[0] : path.split("/");
            this.methods = methods == null ? null : new HashSet<>(Arrays.asList(methods.split(",")));
            this.handler = handler;
        }
    }

    private final Store store = new Store();
    private final List<Route> keyRoutes = new ArrayList<>();
    private final List<Route> rootRoutes = new ArrayList<>();
    private final List<String> requestLog = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    private final Runnable stopper = this::stop;

    private BackendServer() {
        new AccountApi(store).register(this);
        new BikeApi(store).register(this);
        new RouteApi(store).register(this);
        new SocialApi(store).register(this);
        new InboxApi(store).register(this);
        new SecurityApi(store).register(this);
        new InfoApi(store).register(this);
        new FileApi(store).register(this);
    }

    //----------------------------------------------------------------------------------------------
    //    Life cycle
    //----------------------------------------------------------------------------------------------

    /**
     * Starts the server on 127.0.0.1:8089, or returns it when it already runs.
     */
    public static synchronized BackendServer start() {
        if (instance == null) {
            BackendServer server = new BackendServer();
            server.open();
            instance = server;
        }
        return instance;
    }

    /**
     * Stops the server; the next {@link #start()} starts a new one with a fresh state.
     */
    public void stop() {
        synchronized (BackendServer.class) {
            if (http != null) {
                http.stop(0);
                executor.shutdownNow();
                http = null;
            }
            if (System.getProperties().get(STOP_PROPERTY) == stopper) {
                System.getProperties().remove(STOP_PROPERTY);
            }
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Forgets everything stored since the start: the state is back to the server's catalogue.
     */
    public void reset() {
        synchronized (store) {
            store.clear();
        }
        synchronized (requestLog) {
            requestLog.clear();
        }
    }

    private void open() {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT);
        for (int attempt = 0; ; attempt++) {
            try {
                http = HttpServer.create(address, 0);
                break;
            } catch (BindException e) {
                Object other = System.getProperties().get(STOP_PROPERTY);
                if (attempt >= 20) {
                    throw new IllegalStateException("Port " + PORT + " is in use", e);
                }
                if (other instanceof Runnable) {
                    ((Runnable) other).run();
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(ie);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        System.getProperties().put(STOP_PROPERTY, stopper);
    }

    /**
     * Starts the server and waits until the process is stopped.
     */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend stand-in listening on " + URL);
        synchronized (BackendServer.class) {
            while (instance != null) {
                BackendServer.class.wait(1000);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //    Seeding and inspection (for tests)
    //----------------------------------------------------------------------------------------------

    /**
     * Adds an account with a complete profile that has accepted the current privacy policy.
     *
     * @return the new user id
     * @throws IllegalArgumentException if the e-mail is already registered
     */
    public String addUser(String email, String password, String firstName, String surname) {
        synchronized (store) {
            if (store.userByEmail(email) != null) {
                throw new IllegalArgumentException("E-mail already registered: " + email);
            }
            Store.User user = AccountApi.createUser(store, email, password);
            user.profile.addProperty("firstname", firstName);
            user.profile.addProperty("surname", surname);
            user.profile.addProperty("contactEmail", email);
            user.profile.addProperty("height", 178.0);
            user.profile.addProperty("weight", 75.0);
            user.profile.addProperty("birthday", "1985-06-15");
            user.profile.addProperty("gender", "M");
            user.privacyAccepted = store.privacyVersion;
            return user.id;
        }
    }

    /**
     * The id of the account with this e-mail, or null.
     */
    public String userId(String email) {
        synchronized (store) {
            Store.User user = store.userByEmail(email);
            return user == null ? null : user.id;
        }
    }

    /**
     * The profile of a user as the app receives it (a copy), or null.
     */
    public JsonObject profile(String userId) {
        synchronized (store) {
            Store.User user = store.user(userId);
            return user == null ? null : store.profile(user, userId);
        }
    }

    /**
     * The user's push notification choices as the server holds them (a copy), or null.
     */
    public JsonObject pushSettings(String userId) {
        synchronized (store) {
            Store.User user = store.user(userId);
            return user == null ? null : user.push.deepCopy();
        }
    }

    /**
     * The user's security alert settings (channels and SMS number) as the server holds them (a
     * copy), or null.
     */
    public JsonObject securitySettings(String userId) {
        synchronized (store) {
            Store.User user = store.user(userId);
            return user == null ? null : user.security.deepCopy();
        }
    }

    /**
     * The social network picture link (as the app sent it) the user's picture was last set from,
     * or null.
     */
    public String pictureLink(String userId) {
        synchronized (store) {
            Store.User user = store.user(userId);
            return user == null ? null : user.pictureLink;
        }
    }

    /**
     * Makes follower follow followed (no request, even for a private profile).
     */
    public void follow(String followerId, String followedId) {
        synchronized (store) {
            Store.User follower = store.user(followerId);
            if (follower == null || store.user(followedId) == null) {
                throw new IllegalArgumentException("Unknown user");
            }
            follower.following.add(followedId);
        }
    }

    /**
     * Adds a bike with the given serial number and Bluetooth name. With a user id the bike is
     * registered to that user; with null it only becomes known to the server (as a bike coming
     * from the factory), ready to be added with the add-bike wizard.
     *
     * @param modelName a model of the catalogue (e.g. "E-CITY-28") or any other name
     * @return the bike id
     */
    public String addBike(String userId, String serial, String btName, String modelName) {
        synchronized (store) {
            if (store.bike(serial) != null || store.bike(btName) != null) {
                throw new IllegalArgumentException("Bike already known: " + serial + " / " + btName);
            }
            Store.Bike bike = BikeApi.createBike(store, serial, btName, modelName);
            if (userId != null) {
                if (store.user(userId) == null) {
                    throw new IllegalArgumentException("Unknown user " + userId);
                }
                BikeApi.register(store, bike, userId);
            }
            return bike.id;
        }
    }

    /**
     * The state of a bike (id, serial or Bluetooth name) as a copy: the bike list fields plus
     * ownerId, antitheftOn, alarmOn, lockStatus, latitude, longitude, soc, installedBaseline,
     * specialEquipment, bills, crashStatus, dealer and city; null for an unknown bike.
     */
    public JsonObject bike(String bike) {
        synchronized (store) {
            Store.Bike b = store.bike(bike);
            if (b == null) {
                return null;
            }
            JsonObject json = store.bikeJson(b);
            json.addProperty("ownerId", b.ownerId);
            json.addProperty("antitheftOn", b.antitheftOn);
            json.addProperty("alarmOn", b.alarmOn);
            json.addProperty("lockStatus", b.lockStatus);
            json.addProperty("latitude", b.latitude);
            json.addProperty("longitude", b.longitude);
            json.addProperty("soc", b.soc);
            json.addProperty("installedBaseline", b.installedBaseline);
            json.addProperty("specialEquipment", b.specialEquipment);
            json.add("bills", Json.arr(b.bills));
            json.addProperty("crashStatus", b.crashStatus);
            json.addProperty("dealer", b.dealer);
            json.addProperty("city", b.city);
            return json;
        }
    }

    /**
     * Sets what the bike's tracker last reported: antitheft, alarm, lock status and position.
     */
    public void setBikeSecurity(String bike, boolean antitheftOn, boolean alarmOn, String lockStatus,
                                double latitude, double longitude) {
        synchronized (store) {
            Store.Bike b = requireBike(bike);
            b.antitheftOn = antitheftOn;
            b.alarmOn = alarmOn;
            b.lockStatus = lockStatus;
            b.latitude = latitude;
            b.longitude = longitude;
            b.lastUpdate = System.currentTimeMillis();
        }
    }

    /**
     * Sets the user's crash detection: on or off, and the countdown in seconds before the
     * contacts are alerted.
     */
    public void setCrashDetection(String userId, boolean enabled, int countdownSeconds) {
        synchronized (store) {
            Store.User user = store.user(userId);
            if (user == null) {
                throw new IllegalArgumentException("Unknown user " + userId);
            }
            JsonObject crash = user.profile.getAsJsonObject("esbParam").getAsJsonObject("crash");
            crash.addProperty("crashEnabled", enabled);
            crash.addProperty("countdown", countdownSeconds);
        }
    }

    /**
     * Makes the bike an e-bike plus (with the tracker and its security services), or not.
     */
    public void setBikePlus(String bike, boolean plus) {
        synchronized (store) {
            requireBike(bike).plus = plus;
        }
    }

    /**
     * Stores diagnostic data of the bike as the app uploads them (batterySaveDiagnosticData):
     * batteryDiagnosticData gives them back, and warrantyInfo reads the measured maxChargeTemp,
     * maxDischargeTemp, minChargeTemp and minDischargeTemp (°C) from them.
     */
    public void addDiagnosticData(String bike, JsonObject data) {
        synchronized (store) {
            Json.merge(BikeApi.diagnosticOf(requireBike(bike)), data);
        }
    }

    /**
     * Adds a finished alarm track of the bike with the given positions ({lat, lon} pairs), the
     * first one at startMillis and one a minute after the other.
     *
     * @return the track id
     */
    public int addAlarmTrack(String bike, long startMillis, double[]... positions) {
        synchronized (store) {
            Store.Bike b = requireBike(bike);
            Store.AlarmTrack track = new Store.AlarmTrack(store.newTrackId(), b.id, startMillis);
            track.positions.addAll(Arrays.asList(positions));
            track.last = startMillis + Math.max(0, positions.length - 1) * 60000L;
            track.open = false;
            store.alarmTracks.put(track.id, track);
            return track.id;
        }
    }

    /**
     * Adds a finished route of the user, ridden with the bike, through the positions ({lat, lon}
     * pairs).
     *
     * @return the route id
     */
    public int addRoute(String userId, String bike, String title, double meters, long seconds, double[]... positions) {
        synchronized (store) {
            Store.Bike b = requireBike(bike);
            long now = System.currentTimeMillis();
            Store.Route route = new Store.Route(store.newRouteId(), userId, b.id, now - seconds * 1000);
            route.recording = false;
            route.title = title;
            route.meters = meters;
            route.seconds = seconds;
            route.endTime = now;
            route.kcal = meters / 1000 * 25;
            for (double[] p : positions) {
                route.positions.add(new double[]{p[0], p[1], p.length > 2 ? p[2] : 0});
            }
            store.routes.put(route.id, route);
            return route.id;
        }
    }

    /**
     * Adds the statistics of one km of the route as the app sends them while recording
     * (avg_speed, avg_cadence, elevation, elevation_gain, elevation_loss, pace...).
     */
    public void addRouteStretch(int routeId, JsonObject bikeStats) {
        synchronized (store) {
            store.routes.get(routeId).records.add(bikeStats.deepCopy());
        }
    }

    /** The user's routes, oldest first: id, title, type, recording, meters, seconds and picture count. */
    public List<JsonObject> routes(String userId) {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            for (Store.Route r : store.routes.values()) {
                if (r.ownerId.equals(userId)) {
                    JsonObject json = Json.obj("id", r.id, "title", r.title, "type", r.type, "recording", r.recording,
                            "meters", r.meters, "seconds", r.seconds, "severity", r.severity, "pics", r.pics.size());
                    out.add(json);
                }
            }
            return out;
        }
    }

    /**
     * Shares a content in the social feed: type ROUTE (resource = route id), BIKE or NEW_BIKE
     * (resource = bike serial) or ACHIEVEMENT.
     *
     * @return the content id
     */
    public String addContent(String authorId, String type, String resourceId, String description) {
        synchronized (store) {
            return SocialApi.share(store, authorId, type, resourceId, description).id;
        }
    }

    /**
     * Puts a message from the brand in the user's inbox.
     *
     * @return the message id
     */
    public int addInboxMessage(String userId, String title, String text) {
        synchronized (store) {
            return InboxApi.addMessage(store, userId, title, text).id;
        }
    }

    /**
     * Adds a notification for the user (types as the app's push types, e.g. 17 = follow request).
     */
    public void addNotification(String userId, int type, String message, String fromUserId) {
        synchronized (store) {
            store.notify(userId, type, message, fromUserId, null);
        }
    }

    /**
     * Adds a notification about a post (contentId) for the user, e.g. a like or a comment.
     */
    public void addNotification(String userId, int type, String message, String fromUserId, String contentId) {
        synchronized (store) {
            store.notify(userId, type, message, fromUserId, contentId);
        }
    }

    /**
     * Makes ownerId choose the app user contactUserId as crash contact; the request waits for
     * contactUserId's answer.
     */
    public void addCrashContact(String ownerId, String contactUserId) {
        synchronized (store) {
            SecurityApi.addAppUserContact(store, ownerId, contactUserId);
        }
    }

    /**
     * The crash contacts of a user: crashUserId, userType, name, surname, phoneNumber, callUser,
     * confirmed.
     */
    public List<JsonObject> crashContacts(String ownerId) {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (Store.CrashContact c : store.crashContacts) {
                if (c.ownerId.equals(ownerId)) {
                    list.add(Json.obj("crashUserId", c.crashUserId, "userType", c.userType, "name", c.name,
                            "surname", c.surname, "phoneNumber", c.phoneNumber, "callUser", c.callUser,
                            "confirmed", c.confirmed));
                }
            }
            return list;
        }
    }

    /**
     * The app versions that the version check accepts (initially "1.5.1"); any other gets False.
     */
    public void setSupportedVersions(String... versions) {
        synchronized (store) {
            store.supportedVersions.clear();
            store.supportedVersions.addAll(Arrays.asList(versions));
        }
    }

    /**
     * Publishes a new privacy policy version: every user has to accept it at the next login.
     */
    public void setPrivacyPolicyVersion(int version) {
        synchronized (store) {
            store.privacyVersion = version;
        }
    }

    /**
     * Makes the account a demo account (the app blocks account changes for it).
     */
    public void setDemoAccount(String userId) {
        synchronized (store) {
            store.user(userId).profile.addProperty("demoAccount", true);
        }
    }

    /**
     * Publishes a new firmware baseline: every bike not on it is offered the update.
     */
    public void setLatestFirmware(String baselineName, String version) {
        synchronized (store) {
            store.latestBaseline = Json.obj("name", baselineName, "versionList", Store.versionList(version));
        }
    }

    /**
     * The last verification code sent to the e-mail, or null.
     */
    public String verificationCode(String email) {
        synchronized (store) {
            return store.verificationCodes.get(email == null ? null : email.trim().toLowerCase(Locale.ROOT));
        }
    }

    /**
     * The e-mails for which a new password was requested, in order.
     */
    public List<String> passwordRequests() {
        synchronized (store) {
            return new ArrayList<>(store.passwordRequests);
        }
    }

    /**
     * The objects uploaded S3-style, by "bucket/key".
     */
    public Map<String, byte[]> uploads() {
        synchronized (store) {
            return new LinkedHashMap<>(store.objects);
        }
    }

    /**
     * The files uploaded by the app (remoteLog logs, and the diagnostic data, events and real
     * time data it sends, as JSON), by file name.
     */
    public Map<String, byte[]> logFiles() {
        synchronized (store) {
            return new LinkedHashMap<>(store.logFiles);
        }
    }

    /**
     * The remoteLog uploads in order: btname, function, appversion, fileName, size.
     */
    public List<JsonObject> logUploads() {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject log : store.logs) {
                list.add(log.deepCopy());
            }
            return list;
        }
    }

    /**
     * The requests received since the start or the last reset, as "METHOD /path".
     */
    public List<String> requestLog() {
        synchronized (requestLog) {
            return Collections.unmodifiableList(new ArrayList<>(requestLog));
        }
    }

    private Store.Bike requireBike(String bike) {
        Store.Bike b = store.bike(bike);
        if (b == null) {
            throw new IllegalArgumentException("Unknown bike " + bike);
        }
        return b;
    }

    //----------------------------------------------------------------------------------------------
    //    Routing
    //----------------------------------------------------------------------------------------------

    /**
     * Answers the path of the key (under each of the three server roots) with the handler.
     *
     * @param methods comma separated methods, or null for any
     */
    void on(String key, String methods, Handler handler) {
        String path = ServerPaths.PATHS.get(key);
        if (path == null) {
            throw new IllegalArgumentException("No path for " + key);
        }
        keyRoutes.add(new Route(path, methods, handler));
    }

    /**
     * Answers a path of the server root (e.g. "faq", "img") with the handler.
     */
    void onRoot(String path, String methods, Handler handler) {
        rootRoutes.add(new Route(path, methods, handler));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), exchange.getRequestBody());
            synchronized (requestLog) {
                requestLog.add(call.method + " /" + call.path);
            }
            synchronized (store) {
                reply = dispatch(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.status(500);
        }
        exchange.getResponseHeaders().add("Cache-Control", "no-cache");
        if (reply.contentType != null) {
            exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        boolean noBody = reply.body.length == 0 || "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply dispatch(Call call) {
        String[] segments = call.path.isEmpty() ? new String[0] : call.path.split("/");
        if (segments.length > 0 && (segments[0].equals(ServerPaths.MAIN) || segments[0].equals(ServerPaths.DIAGNOSTIC)
                || segments[0].equals(ServerPaths.STATS))) {
            Reply r = match(keyRoutes, Arrays.copyOfRange(segments, 1, segments.length), call);
            if (r != null) {
                return r;
            }
        }
        Reply r = match(rootRoutes, segments, call);
        return r != null ? r : Reply.status(404);
    }

    /**
     * Runs the route that fits the path: one of exactly its length first, else the longest one
     * the path starts with (the rest of the path goes to the call's vars).
     */
    private Reply match(List<Route> routes, String[] segments, Call call) {
        boolean wrongMethod = false;
        for (int pass = 0; pass < 2; pass++) {
            Route best = null;
            for (Route route : routes) {
                boolean lengthOk = pass == 0 ? route.segments.length == segments.length
                        : route.segments.length < segments.length;
                if (!lengthOk || !fits(route, segments)) {
                    continue;
                }
                String method = call.method.equals("HEAD") ? "GET" : call.method;
                if (route.methods != null && !route.methods.contains(method)) {
                    wrongMethod = true;
                    continue;
                }
                if (best == null || route.segments.length > best.segments.length) {
                    best = route;
                }
            }
            if (best != null) {
                for (int i = 0; i < segments.length; i++) {
                    if (i >= best.segments.length || isVariable(best.segments[i])) {
                        call.vars.add(decode(segments[i]));
                    }
                }
                return best.handler.handle(call);
            }
        }
        return wrongMethod ? Reply.status(405) : null;
    }

    private static boolean fits(Route route, String[] segments) {
        for (int i = 0; i < route.segments.length; i++) {
            if (!isVariable(route.segments[i]) && !route.segments[i].equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean isVariable(String segment) {
        return segment.startsWith("{{") || segment.startsWith("%");
    }

    private static String decode(String segment) {
        try {
            return java.net.URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return segment;
        }
    }
}
