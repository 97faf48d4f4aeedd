// Stand-in for the app's own backend: ride recording, routes, route pictures and the S3 token.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

final class RouteApi {

    /** Bucket named in the S3 tokens; its objects are served under /&lt;bucket&gt;/&lt;key&gt;. */
    static final String BUCKET = "esb-uploads";

    private final Store store;

    RouteApi(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.on("navigationStart", "POST", this::start);
        for (String key : new String[]{"navigationRecord", "navigationRecord2", "navigationRecord3",
                "navigationRecordAggregate"}) {
            s.on(key, "POST,PUT", this::record);
        }
        s.on("navigationEnd", "POST,PUT", this::end);
        s.on("routesList", "GET", this::list);
        s.on("routesDetailsV2", "GET", this::details);
        s.on("routesDetails", "GET", this::details);
        s.on("routesDetailsV2", "PUT,POST", this::update);
        s.on("routeProfile", "PUT,POST", this::update);
        s.on("routesRemove", "DELETE,POST", this::remove);
        s.on("getRoutePics", "GET", this::pics);
        s.on("getRoutePics", "POST,PUT", this::addPics);
        s.on("routePics", "POST,PUT", this::addPics);
        s.on("deleteRoutePics", "POST,DELETE", this::deletePics);
        s.on("routeStats", "GET", this::stats);
        s.on("picS3Token", "GET,POST", this::token);
        s.on("routesSaveImage", "POST,PUT", this::saveMapImage);
        s.on("routesGetImage", "GET", this::mapImage);
        s.onRoot("files/gpx", "GET", this::gpx);
    }

    private Store.Route route(Call c) {
        Integer id = c.integer("routeId", "id");
        if (id == null && c.var(0) != null) {
            try {
                id = Integer.parseInt(c.var(0).replace(".gpx", ""));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return id == null ? null : store.routes.get(id);
    }

    //----------------------------------------------------------------------------------------------
    //    Recording
    //----------------------------------------------------------------------------------------------

    private Reply start(Call c) {
        String userId = c.userId();
        Store.Bike bike = store.bike(c.str("bikeId"));
        if (store.user(userId) == null) {
            return Reply.status(404);
        }
        Store.Route route = new Store.Route(store.newRouteId(), userId, bike == null ? "" : bike.id,
                System.currentTimeMillis());
        addPosition(route, c.element("initialPosition"));
        store.routes.put(route.id, route);
        return Reply.json(Json.obj("routeId", route.id));
    }

    private static void addPosition(Store.Route route, JsonElement position) {
        if (position != null && position.isJsonObject()) {
            JsonObject p = position.getAsJsonObject();
            if (p.has("lat") && p.has("lon")) {
                route.positions.add(new double[]{Json.num(p, "lat", 0), Json.num(p, "lon", 0), Json.num(p, "alt", 0)});
            }
        }
    }

    /**
     * Keeps the statistics of one stretch of the ride (every km); without a route (not recording)
     * they only count for the bike's odometer.
     */
    private Reply record(Call c) {
        JsonElement stats = c.element("bikeStats");
        if (stats == null || !stats.isJsonObject()) {
            return Reply.status(400);
        }
        Store.Route route = route(c);
        if (route != null && route.recording) {
            route.records.add(stats.getAsJsonObject().deepCopy());
        }
        Store.Bike bike = store.bike(c.str("bikeId"));
        if (bike != null) {
            bike.lastUpdate = System.currentTimeMillis();
        }
        return Reply.empty();
    }

    /**
     * Saves (saveData true) or drops the ride; answers with an empty body.
     */
    private Reply end(Call c) {
        Store.Route route = route(c);
        String userId = c.userId();
        if (!Boolean.TRUE.equals(c.bool("saveData"))) {
            if (route != null && route.recording) {
                store.routes.remove(route.id);
            }
            return Reply.empty();
        }
        Store.User user = store.user(userId);
        if (user == null) {
            return Reply.status(404);
        }
        if (route == null) {
            Store.Bike current = null;
            for (Store.Bike b : store.bikesOf(userId)) {
                if (b.inUse) {
                    current = b;
                }
            }
            Long seconds = c.longValue("time");
            route = new Store.Route(store.newRouteId(), userId, current == null ? "" : current.id,
                    System.currentTimeMillis() - (seconds == null ? 0 : seconds * 1000));
            store.routes.put(route.id, route);
        }
        addPosition(route, c.element("finalPosition"));
        route.recording = false;
        route.endTime = System.currentTimeMillis();
        route.meters = c.number("km") == null ? 0 : c.number("km");
        route.seconds = c.longValue("time") == null ? 0 : c.longValue("time");
        route.title = c.str("title");
        String type = c.str("routeType", "type");
        if (type != null) {
            route.type = type;
        }
        route.eval = c.integer("eval") == null ? 0 : c.integer("eval");
        route.severity = c.integer("severity") == null ? 0 : c.integer("severity");
        route.weather = c.str("weather");
        route.temperature = c.number("temperature") == null ? 0 : c.number("temperature");
        route.kcal = c.number("totKcal") == null ? route.meters / 1000 * 25 : c.number("totKcal");
        for (String key : new String[]{"avgCadence", "avgMotorPower", "avgPace", "avgRiderPower", "avgSlope", "avgSpeed",
                "maxCadence", "maxElevationGain", "maxMotorPower", "maxRiderPower", "maxSlope", "maxSpeed",
                "totElevationGain", "totElevationLoss", "totKcal"}) {
            Double value = c.number(key);
            if (value != null && !value.isNaN() && !value.isInfinite()) {
                route.stats.addProperty(key, value);
            }
        }
        route.pics.addAll(c.list("picIds"));

        JsonObject usage = Json.child(user.profile, "usageStats");
        usage.addProperty("mileage", Math.round(Json.num(usage, "mileage", 0) + route.meters));
        usage.addProperty("partialMileage", Math.round(Json.num(usage, "partialMileage", 0) + route.meters));
        usage.addProperty("totalRideTime", Math.round(Json.num(usage, "totalRideTime", 0) + route.seconds));
        usage.addProperty("partialRideTime", Math.round(Json.num(usage, "partialRideTime", 0) + route.seconds));
        usage.addProperty("totalCalBurnt", Math.round(Json.num(usage, "totalCalBurnt", 0) + route.kcal));
        usage.addProperty("partialCalBurnt", Math.round(Json.num(usage, "partialCalBurnt", 0) + route.kcal));
        usage.addProperty("totalElevationGain", Math.round(Json.num(usage, "totalElevationGain", 0)
                + Json.num(route.stats, "totElevationGain", 0)));
        usage.addProperty("totalElevationLoss", Math.round(Json.num(usage, "totalElevationLoss", 0)
                + Json.num(route.stats, "totElevationLoss", 0)));
        usage.addProperty("totalFuelCostSaved", Json.num(usage, "totalFuelCostSaved", 0) + route.meters / 1000 * 0.12);
        Store.Bike bike = store.bike(route.bikeId);
        if (bike != null) {
            bike.odometerMeters += Math.round(route.meters);
            bike.rideSeconds += route.seconds;
            bike.lastUsedDate = Json.day(route.endTime);
            if (!route.positions.isEmpty()) {
                double[] last = route.positions.get(route.positions.size() - 1);
                bike.latitude = last[0];
                bike.longitude = last[1];
            }
        }
        return Reply.empty();
    }

    //----------------------------------------------------------------------------------------------
    //    Routes
    //----------------------------------------------------------------------------------------------

    private Reply list(Call c) {
        String ownerId = c.str("userId");
        if (ownerId == null) {
            ownerId = c.callerId();
        }
        List<Store.Route> list = new ArrayList<>();
        for (Store.Route r : store.routes.values()) {
            if (r.ownerId.equals(ownerId) && !r.recording) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(b.endTime, a.endTime));
        JsonArray out = new JsonArray();
        for (Store.Route r : list) {
            out.add(summary(r));
        }
        return Reply.json(out);
    }

    /** A route as in the route list (RouteEntity: km in km, time and saveTime in ms). */
    private JsonObject summary(Store.Route r) {
        Store.Bike bike = store.bike(r.bikeId);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(r.endTime);
        JsonArray geodata = new JsonArray();
        for (double[] p : r.positions) {
            geodata.add(Json.obj("lat", p[0], "lon", p[1], "alt", p[2]));
        }
        JsonObject json = Json.obj("id", r.id, "title", r.title, "type", r.type, "severity", r.severity, "eval", r.eval,
                "km", r.meters / 1000.0, "time", r.seconds * 1000, "saveTime", r.endTime,
                "saveMonth", cal.get(Calendar.MONTH), "saveYear", cal.get(Calendar.YEAR),
                "speedAvg", avgSpeed(r), "elevationGain", Json.num(r.stats, "totElevationGain", 0),
                "elevationLoss", Json.num(r.stats, "totElevationLoss", 0), "pathImage", mapImageUrl(r),
                "geodata", geodata);
        if (bike != null) {
            json.addProperty("bikeId", Integer.parseInt(bike.id));
            json.addProperty("bikeImage", store.modelImage(bike));
            json.addProperty("bikeName", store.displayName(bike));
            json.addProperty("brandName", store.brandName(bike));
        }
        for (Store.Content content : store.contents.values()) {
            if ("ROUTE".equals(content.type) && String.valueOf(r.id).equals(content.resourceId)) {
                json.addProperty("shareDate", Json.day(content.shareTime));
            }
        }
        return json;
    }

    /** The average speed in m/s, as the app sends it for the rides it records. */
    private static double avgSpeed(Store.Route r) {
        if (r.stats.has("avgSpeed")) {
            return Json.num(r.stats, "avgSpeed", 0);
        }
        return r.seconds > 0 ? r.meters / r.seconds : 0;
    }

    static String mapImageUrl(Store.Route r) {
        return ServerPaths.ROOT + "/" + ServerPaths.MAIN + "/" + ServerPaths.PATHS.get("routesGetImage") + "?image="
                + r.ownerId + "_" + r.id + "_map.jpg";
    }

    /** A route in full (RouteEntityV2: distance in m, time and saveTime in s). */
    private JsonObject detail(Store.Route r) {
        Store.Bike bike = store.bike(r.bikeId);
        double maxElevation = 0;
        for (double[] p : r.positions) {
            maxElevation = Math.max(maxElevation, p[2]);
        }
        JsonObject s = r.stats;
        double motorAvg = Json.num(s, "avgMotorPower", recordAvg(r, "avg_motor_power"));
        double riderAvg = Json.num(s, "avgRiderPower", recordAvg(r, "avg_rider_power"));
        double motorMax = Json.num(s, "maxMotorPower", recordMax(r, "max_motor_power"));
        double riderMax = Json.num(s, "maxRiderPower", recordMax(r, "max_rider_power"));
        double km = r.meters / 1000.0;
        JsonObject json = Json.obj("id", r.id, "title", r.title, "type", r.type, "severity", r.severity, "eval", r.eval,
                "distance", r.meters, "time", r.seconds, "saveTime", r.endTime / 1000,
                "date", Json.day(r.endTime), "startTime", Json.format("yyyy-MM-dd HH:mm:ss", r.startTime),
                "endTime", Json.format("yyyy-MM-dd HH:mm:ss", r.endTime),
                "avgSpeed", avgSpeed(r), "maxSpeed", Json.num(s, "maxSpeed", recordMax(r, "max_speed")),
                "cadenceAvg", Json.num(s, "avgCadence", recordAvg(r, "avg_cadence")),
                "cadenceMax", Json.num(s, "maxCadence", recordMax(r, "max_cadence")),
                "elevationGain", Json.num(s, "totElevationGain", 0), "elevationLoss", Json.num(s, "totElevationLoss", 0),
                "maxElevation", Json.num(s, "maxElevationGain", maxElevation), "kCal", r.kcal,
                "mPowerAvg", motorAvg, "mPowerMax", motorMax, "rPowerAvg", riderAvg, "rPowerMax", riderMax,
                "totPowerAvg", motorAvg + riderAvg, "totPowerMax", motorMax + riderMax,
                "paceAvg", Json.num(s, "avgPace", r.meters > 0 ? r.seconds / km / 60 : 0),
                "slopeAvg", Json.num(s, "avgSlope", 0), "slopeMax", Json.num(s, "maxSlope", 0),
                "pathImage", mapImageUrl(r), "gpxLink", gpxLink(r),
                "otherInfo", Json.obj("conditions", r.weather, "temperature", r.temperature),
                "weather", Json.obj("SOCUsed", Math.round(km * 0.8), "fuelSaved", km * 0.07, "CO2", km * 120));
        if (bike != null) {
            json.addProperty("bikeId", bike.id);
            json.addProperty("bikeImage", store.modelImage(bike));
            json.addProperty("bikeName", store.displayName(bike));
            json.addProperty("bikeBrandName", store.brandName(bike));
        }
        return json;
    }

    private static double recordAvg(Store.Route r, String key) {
        double sum = 0;
        for (JsonObject rec : r.records) {
            sum += Json.num(rec, key, 0);
        }
        return r.records.isEmpty() ? 0 : sum / r.records.size();
    }

    private static double recordMax(Store.Route r, String key) {
        double max = 0;
        for (JsonObject rec : r.records) {
            max = Math.max(max, Json.num(rec, key, 0));
        }
        return max;
    }

    /** The uploaded GPX of the ride (routeData/&lt;id&gt;.gpx), else one made from its positions. */
    private String gpxLink(Store.Route r) {
        String key = findObject("/" + ServerPaths.PATHS.get("routeData") + "/" + r.id + ".gpx");
        return key != null ? Store.objectUrl(key) : ServerPaths.ROOT + "/files/gpx/" + r.id + ".gpx";
    }

    private String findObject(String suffix) {
        for (String key : store.objects.keySet()) {
            if (key.endsWith(suffix)) {
                return key;
            }
        }
        return null;
    }

    private Reply details(Call c) {
        Store.Route r = route(c);
        return r == null || r.recording ? Reply.status(404) : Reply.json(detail(r));
    }

    /** Changes title, type, severity or evaluation; answers with an empty body. */
    private Reply update(Call c) {
        Store.Route r = route(c);
        if (r == null) {
            return Reply.status(404);
        }
        if (!r.ownerId.equals(c.callerId()) && !r.ownerId.equals(c.userId())) {
            return Reply.status(401);
        }
        if (c.params.has("title")) {
            r.title = c.str("title");
        }
        String type = c.str("type");
        if (type != null) {
            r.type = type;
        }
        Integer severity = c.integer("severity");
        if (severity != null) {
            r.severity = severity;
        }
        Integer eval = c.integer("eval");
        if (eval != null) {
            r.eval = eval;
        }
        return Reply.empty();
    }

    private Reply remove(Call c) {
        Store.Route r = route(c);
        if (r == null) {
            return Reply.status(404);
        }
        if (!r.ownerId.equals(c.callerId()) && !r.ownerId.equals(c.userId())) {
            return Reply.status(401);
        }
        store.routes.remove(r.id);
        store.contents.values().removeIf(content -> "ROUTE".equals(content.type)
                && String.valueOf(r.id).equals(content.resourceId));
        return Reply.empty();
    }

    //----------------------------------------------------------------------------------------------
    //    Pictures
    //----------------------------------------------------------------------------------------------

    private Reply pics(Call c) {
        Store.Route r = route(c);
        if (r == null) {
            return Reply.status(404);
        }
        JsonArray urls = new JsonArray();
        for (String name : r.pics) {
            String key = findObject("/" + ServerPaths.PATHS.get("routePics") + "/" + name);
            urls.add(key != null ? Store.objectUrl(key) : Store.objectUrl(BUCKET + "/users/" + r.ownerId + "/"
                    + ServerPaths.PATHS.get("routePics") + "/" + name));
        }
        return Reply.json(Json.obj("urls", urls));
    }

    private Reply addPics(Call c) {
        Store.Route r = route(c);
        if (r == null) {
            return Reply.status(404);
        }
        for (String id : c.list("ids", "picIds", "fileNames")) {
            String name = id.substring(id.lastIndexOf('/') + 1);
            if (!r.pics.contains(name)) {
                r.pics.add(name);
            }
        }
        return Reply.empty();
    }

    /** Removes the pictures given by file name, id or link. */
    private Reply deletePics(Call c) {
        Store.Route r = route(c);
        if (r == null) {
            return Reply.status(404);
        }
        for (String id : c.list("ids", "picIds", "imageIds")) {
            String name = id.substring(id.lastIndexOf('/') + 1);
            r.pics.removeIf(pic -> pic.equals(name) || pic.startsWith(name + "."));
        }
        return Reply.empty();
    }

    /** Per-km statistics: the recorded stretches (none for a route recorded without them). */
    private Reply stats(Call c) {
        Store.Route r = route(c);
        if (r == null) {
            return Reply.status(404);
        }
        JsonArray kmArray = new JsonArray();
        for (JsonObject rec : r.records) {
            kmArray.add(Json.obj("cadence", Json.num(rec, "avg_cadence", 0), "elevation", Json.num(rec, "elevation", 0),
                    "elevationGain", Json.num(rec, "elevation_gain", 0),
                    "elevationLoss", Json.num(rec, "elevation_loss", 0), "pace", Json.num(rec, "pace", 0),
                    "speed", Json.num(rec, "avg_speed", 0)));
        }
        return Reply.json(Json.obj("elevationGain", Json.num(r.stats, "totElevationGain", 0),
                "elevationLoss", Json.num(r.stats, "totElevationLoss", 0), "kmArray", kmArray));
    }

    /** Temporary S3 credentials and num fresh object ids for the caller's upload folder. */
    private Reply token(Call c) {
        String userId = c.callerId();
        if (userId == null) {
            userId = c.userId();
        }
        Integer num = c.integer("num", "count", "number");
        int n = num == null || num < 1 ? 1 : Math.min(num, 50);
        JsonArray ids = new JsonArray();
        for (int i = 0; i < n; i++) {
            ids.add(store.newUploadId());
        }
        return Reply.json(Json.obj("ids", ids, "accessKeyId", "ASIA" + store.newToken(8).toUpperCase(),
                "secretAccessKey", store.newToken(20), "sessionToken", store.newToken(32), "bucketName", BUCKET,
                "baseUploadFolder", "users/" + (userId == null ? "anonymous" : userId)));
    }

    private Reply saveMapImage(Call c) {
        Store.Route r = route(c);
        String image = c.str("image", "base64");
        if (r == null || image == null) {
            return Reply.status(r == null ? 404 : 400);
        }
        try {
            store.mapImages.put(r.id, Base64.getMimeDecoder().decode(image));
        } catch (IllegalArgumentException e) {
            return Reply.status(415);
        }
        return Reply.json(Json.obj("url", mapImageUrl(r)));
    }

    /** The map picture "&lt;owner&gt;_&lt;route&gt;_map.jpg": the saved one, else a generated one. */
    private Reply mapImage(Call c) {
        String name = c.str("image");
        if (name == null) {
            return Reply.status(404);
        }
        String[] parts = name.split("_");
        if (parts.length >= 2) {
            try {
                byte[] saved = store.mapImages.get(Integer.parseInt(parts[1]));
                if (saved != null) {
                    return Reply.bytes(AccountApi.sniff(saved), saved);
                }
            } catch (NumberFormatException ignored) {
                // not a route picture name: generated picture
            }
        }
        return Reply.bytes(Media.PNG, Media.png(name));
    }

    private Reply gpx(Call c) {
        Store.Route r = route(c);
        if (r == null) {
            return Reply.status(404);
        }
        return Reply.bytes("application/gpx+xml", Media.gpx(r.title == null ? "Route " + r.id : r.title, r.positions));
    }
}
