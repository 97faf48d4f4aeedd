// Stand-in for the app's own backend and for the weather web API: app-version check, welcome and
// tutorial screens, exchange rates, hourly weather forecast, FAQ page.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Locale;

final class InfoApi {

    private final Store store;

    InfoApi(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.onRoot(absolutePath("getAppVersionPermission"), "POST,GET", this::versionCheck);
        s.onRoot(absolutePath("weather_url") + "/forecast", "GET", this::forecast);
        // This path is answered by the same handler as the forecast, so unlike the real weather
        // service's current-conditions endpoint, the answer here also carries the forecast object.
        s.onRoot(absolutePath("weather_url") + "/current", "GET", this::forecast);
        s.onRoot("faq", "GET", c -> Reply.html(FAQ));
        s.on("presentationScreen", "GET,POST", this::screens);
        s.on("exchangeRates", "GET", this::exchangeRates);
    }

    /** Path (without the leading slash) of a key whose value is an absolute URL of this server. */
    static String absolutePath(String key) {
        String path = ServerPaths.PATHS.get(key).substring(ServerPaths.ROOT.length());
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /** Plain "True" for a supported app version, "False" otherwise. */
    private Reply versionCheck(Call c) {
        String version = c.str("version");
        return Reply.text(version != null && store.supportedVersions.contains(version) ? "True" : "False");
    }

    private Reply screens(Call c) {
        String type = c.str("screenType", "type");
        JsonArray list = new JsonArray();
        for (JsonObject screen : store.screens) {
            if (type == null || type.equalsIgnoreCase(Json.str(screen, "screenType"))) {
                list.add(screen.deepCopy());
            }
        }
        return Reply.json(Json.obj("totalItems", list.size(), "list", list));
    }

    private Reply exchangeRates(Call c) {
        Object[][] rates = {{"EUR", 1.0}, {"USD", 1.08}, {"GBP", 0.85}, {"CHF", 0.96}, {"SEK", 11.2}, {"DKK", 7.46},
                {"PLN", 4.32}, {"CZK", 25.1}};
        JsonArray list = new JsonArray();
        for (Object[] r : rates) {
            list.add(Json.obj("currencyCod", r[0], "exchangeRate", r[1]));
        }
        return Reply.json(Json.obj("list", list));
    }

    /**
     * A weatherstack-style forecast for "query=lat,lon": current conditions and today's 24 hourly
     * entries (index = hour of day). The values follow the place and the hour; a request without
     * a place gets {"success": false, ...}.
     */
    private Reply forecast(Call c) {
        String query = c.str("query");
        double lat;
        double lon;
        try {
            String[] parts = query.split(",");
            lat = Double.parseDouble(parts[0].trim());
            lon = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            return Reply.json(Json.obj("success", false, "error", Json.obj("code", 601, "type", "missing_query",
                    "info", "Please specify a valid location identifier using the query parameter.")));
        }
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int day = now.get(Calendar.DAY_OF_YEAR);
        // The real weather service reports observed and forecast conditions. Here the temperature
        // is computed from latitude, day of year and hour, and the condition is one of four fixed
        // kinds picked from latitude, longitude and day. The same place, day and hour therefore
        // always give the same answer.
        double base = 24 - Math.abs(lat) * 0.3 + 8 * Math.cos((day - 200) / 365.0 * 2 * Math.PI) * Math.signum(lat + 0.001);
        int condition = Math.floorMod(Math.round(lat * 10 + lon * 10) + day, 4);
        JsonArray hourly = new JsonArray();
        for (int h = 0; h < 24; h++) {
            hourly.add(Json.obj("time", String.valueOf(h * 100), "temperature", temperature(base, h),
                    "weather_code", CODES[condition], "weather_icons", Json.arr(java.util.Collections.singletonList(icon(condition, h))),
                    "weather_descriptions", Json.arr(java.util.Collections.singletonList(NAMES[condition]))));
        }
        String date = Json.day(now.getTimeInMillis());
        JsonObject forecast = new JsonObject();
        forecast.add(date, Json.obj("date", date, "hourly", hourly));
        return Reply.json(Json.obj(
                "request", Json.obj("type", "LatLon", "query", String.format(Locale.ROOT, "Lat %.2f and Lon %.2f", lat, lon),
                        "language", "en", "unit", "m"),
                "location", Json.obj("name", "Position", "lat", String.valueOf(lat), "lon", String.valueOf(lon),
                        "localtime", Json.format("yyyy-MM-dd HH:mm", now.getTimeInMillis())),
                "current", Json.obj("observation_time", Json.format("hh:mm a", now.getTimeInMillis()),
                        "temperature", temperature(base, hour), "weather_code", CODES[condition],
                        "weather_icons", Json.arr(java.util.Collections.singletonList(icon(condition, hour))),
                        "weather_descriptions", Json.arr(java.util.Collections.singletonList(NAMES[condition])),
                        "is_day", isDay(hour) ? "yes" : "no"),
                "forecast", forecast));
    }

    private static final int[] CODES = {113, 116, 122, 296};
    private static final String[] NAMES = {"Sunny", "Partly cloudy", "Overcast", "Light rain"};

    private static long temperature(double base, int hour) {
        return Math.round(base + 5 * Math.sin((hour - 9) / 24.0 * 2 * Math.PI));
    }

    private static boolean isDay(int hour) {
        return hour >= 6 && hour < 20;
    }

    private static String icon(int condition, int hour) {
        return ServerPaths.ROOT + "/img/weather/wsymbol_" + CODES[condition] + (isDay(hour) ? "_day" : "_night") + ".png";
    }

    private static final String FAQ = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>FAQ</title></head><body>"
            + "<h1>Frequently asked questions</h1>"
            + "<h2>How do I add my bike?</h2><p>Open the menu, choose Select bike and tap +. Switch the bike on and "
            + "follow the wizard: scan the QR code on the frame or type the serial number.</p>"
            + "<h2>Why does the app not find my bike?</h2><p>Check that Bluetooth and location are on and that the "
            + "display is switched on.</p>"
            + "<h2>How do I switch the antitheft on?</h2><p>Use the antitheft switch on the home screen, near the "
            + "bike or remotely.</p>"
            + "<h2>How do I record a ride?</h2><p>Tap the record button in the cockpit or on the map.</p>"
            + "</body></html>";
}
