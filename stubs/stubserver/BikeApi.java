// Stand-in for the app's own backend: bikes, models, documents, battery and firmware.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class BikeApi {

    private static final long DAY = 86400000L;

    private final Store store;

    BikeApi(Store store) {
        this.store = store;
    }

    void register(BackendServer s) {
        s.on("bikeUserList", "GET,POST", this::list);
        s.on("bikes_preview", "POST,GET", this::preview);
        s.on("bikeInsert", "POST,PUT", this::insert);
        s.on("bikeFindByBikeSerial", "GET,POST", this::findBySerial);
        s.on("bikeFindByBtName", "GET,POST", this::findByBtName);
        s.on("userConnectToBike", "POST,PUT", this::connect);
        s.on("batteryDisconnectBike", "POST,PUT", this::disconnect);
        s.on("bike_cancel", "POST,DELETE", this::remove);
        s.on("bikeDetails", "GET", this::details);
        s.on("bikeGetBikeInfo", "GET", this::details);
        s.on("bikeDetails", "POST,PUT", this::updateDetails);
        s.on("bikeGetBikeInfo", "POST,PUT", this::updateDetails);
        s.on("bike_get_all_models", "GET", this::models);
        s.on("bike_change_model", "POST,PUT", this::changeModel);
        s.on("getBikeProfile", "GET", this::profile);
        s.on("getBikePassport", "GET", this::passport);
        s.on("getBikePassport", "POST,PUT", this::updatePassport);
        s.on("downloadBikePassport", "GET", this::passportPdf);
        s.on("bikeUpdateBill", "POST,PUT", this::bill);
        s.on("update_bill", "POST,PUT", this::bill);
        s.on("bikeStats", "GET", this::stats);
        s.on("calculateReachGet", "GET,POST", this::reach);
        s.on("warrantyInfo", "GET", this::warranty);
        s.on("battery_change", "POST,PUT", this::changeBattery);
        s.on("batteryDiagnosticData", "GET", this::diagnostic);
        s.on("batterySaveDiagnosticData", "POST,PUT", c -> upload(c, "diagnostic"));
        s.on("batterySaveEvents", "POST,PUT", c -> upload(c, "events"));
        s.on("saveRealTimeData", "POST,PUT", c -> upload(c, "realtime"));
        s.on("batteryGetDesignCapacity", "GET,POST", this::designCapacity);
        s.on("batteryValidateBtName", "GET,POST", this::validateBtName);
        s.on("software_info", "GET", this::softwareInfo);
        s.on("bike_force_update", "PUT,POST", this::forceUpdate);
    }

    //----------------------------------------------------------------------------------------------
    //    Catalogue and registration
    //----------------------------------------------------------------------------------------------

    static Store.Bike createBike(Store store, String serial, String btName, String modelName) {
        Store.Bike bike = new Store.Bike(store.newBikeId(), serial, btName);
        JsonObject model = store.model(modelName);
        bike.modelName = model == null ? modelName : Json.str(model, "modelName");
        bike.brandId = model == null ? 1 : (int) Json.num(model, "brandId", 1);
        bike.frameSn = "FR" + serial;
        bike.batterySerial = "BAT" + serial;
        bike.purchaseDate = Json.day(System.currentTimeMillis() - 30 * DAY);
        bike.installedBaseline = Json.str(store.latestBaseline, "name");
        store.bikes.put(bike.id, bike);
        return bike;
    }

    static void register(Store store, Store.Bike bike, String userId) {
        boolean hasCurrent = false;
        for (Store.Bike b : store.bikesOf(userId)) {
            hasCurrent |= b.inUse;
        }
        bike.ownerId = userId;
        bike.inUse = !hasCurrent;
        bike.lastUsedDate = Json.day(System.currentTimeMillis());
        Store.User user = store.user(userId);
        bike.lastUserName = user == null ? null : user.name();
    }

    private Store.Bike bikeOf(Call c) {
        String id = c.str("bikeId", "bikeSerial", "serial", "serialNumber", "btName", "bikeBtName");
        if (id == null) {
            id = c.var(0);
        }
        return store.bike(id);
    }

    private Reply list(Call c) {
        String userId = c.str("userId");
        List<Store.Bike> bikes = store.bikesOf(userId != null ? userId : c.callerId());
        if (bikes.isEmpty()) {
            return Reply.text("3");
        }
        JsonArray list = new JsonArray();
        for (Store.Bike b : bikes) {
            list.add(store.bikeJson(b));
        }
        return Reply.json(list);
    }

    private Reply preview(Call c) {
        JsonArray bikes = new JsonArray();
        for (String btName : c.list("btNames")) {
            Store.Bike b = store.bike(btName);
            if (b != null) {
                bikes.add(Json.obj("batterySerial", b.batterySerial, "bikeModel", store.displayName(b),
                        "bikeSerial", b.serial, "btName", b.btName));
            }
        }
        return Reply.json(Json.obj("bikes", bikes));
    }

    /**
     * Empty when the serial is unknown, else the bike with its Bluetooth name.
     */
    private Reply findBySerial(Call c) {
        String serial = c.str("serial", "bikeSerial", "serialNumber", "bikeId");
        Store.Bike b = serial == null ? null : store.bike(serial);
        if (b == null || !serial.equals(b.serial)) {
            return Reply.empty();
        }
        JsonObject json = store.bikeJson(b);
        json.addProperty("alreadyRegistered", b.ownerId != null);
        return Reply.json(json);
    }

    /**
     * The bike with that Bluetooth name (404 if unknown) and what the wizard offers for it; 412
     * when a serial is given that is not the bike's.
     */
    private Reply findByBtName(Call c) {
        Store.Bike b = store.bike(c.str("btName", "bluetoothName"));
        if (b == null || c.str("btName", "bluetoothName") == null) {
            return Reply.status(404);
        }
        String serial = c.str("serial", "bikeSerial");
        if (serial != null && !serial.equals(b.serial) && !serial.equals(b.frameSn)) {
            return Reply.status(412);
        }
        JsonArray brandModels = new JsonArray();
        for (JsonObject m : store.models) {
            if (Json.num(m, "brandId", -1) == b.brandId) {
                brandModels.add(m.deepCopy());
            }
        }
        JsonArray brands = new JsonArray();
        JsonObject brand = store.brand(b.brandId);
        if (brand != null) {
            brands.add(brand.deepCopy());
        }
        JsonObject networkInfo = Json.obj("networkId", b.brandId, "purchaseDate", b.purchaseDate,
                "bikeSerial", b.serial, "isBikeSerialRequired", serial == null,
                "shops", Arrays.asList("Bike Shop Centro", "E-Bike Store Nord", "Online"),
                "brands", brands, "bikeModels", brandModels);
        return Reply.json(Json.obj("bikeId", b.id, "alreadyRegistered", b.ownerId != null, "networkInfo", networkInfo));
    }

    /**
     * Registers a bike (BikeInsertRequest, or userId / bikeId / btName / isPlus). 412 when the
     * serial belongs to another bike or another owner.
     */
    private Reply insert(Call c) {
        String userId = c.str("userid", "userId", "requestUserId");
        if (userId == null) {
            userId = c.callerId();
        }
        if (store.user(userId) == null) {
            return Reply.status(404);
        }
        String btName = c.str("bluetoothname", "btName");
        String serial = c.str("realbikeserial", "bikeSerial", "serial");
        String bikeId = c.str("bikeId");
        Store.Bike bike = btName != null ? store.bike(btName) : store.bike(bikeId != null ? bikeId : serial);
        if (bike == null && bikeId != null) {
            bike = store.bike(bikeId);
        }
        if (bike != null && serial != null && !serial.equals(bike.serial) && !serial.equals(bike.frameSn)) {
            return Reply.status(412);
        }
        if (bike == null && serial != null && store.bike(serial) != null) {
            return Reply.status(412);
        }
        if (bike != null && bike.ownerId != null && !bike.ownerId.equals(userId)) {
            return Reply.status(412);
        }
        if (bike == null) {
            if (btName == null && serial == null) {
                return Reply.status(400);
            }
            bike = createBike(store, serial != null ? serial : btName, btName, c.str("bikemodel", "bikeModel", "modelName"));
        }
        String model = c.str("bikemodel", "bikeModel");
        if (model != null) {
            JsonObject m = store.model(model);
            bike.modelName = m == null ? model : Json.str(m, "modelName");
            bike.brandId = m == null ? bike.brandId : (int) Json.num(m, "brandId", bike.brandId);
        }
        String purchaseDate = c.str("purchasedate", "purchaseDate");
        if (purchaseDate != null) {
            bike.purchaseDate = purchaseDate;
        }
        bike.dealer = c.str("dealer");
        bike.city = c.str("city");
        String batterySerial = c.str("batteryserial", "batterySerial");
        if (batterySerial != null) {
            bike.batterySerial = batterySerial;
        }
        Boolean plus = c.bool("isPlus", "ebikePlusEnabled");
        if (plus != null) {
            bike.plus = plus;
        }
        List<String> services = c.list("boardServices");
        if (!services.isEmpty()) {
            bike.boardServices = ints(services);
        }
        if (bike.ownerId == null) {
            register(store, bike, userId);
        }
        return Reply.json(Json.obj("error", 0, "bikeId", bike.id, "batterySerial", bike.batterySerial));
    }

    /**
     * With an e-mail: the register connection of the add-bike wizard, which links the bike to the
     * requesting user (404 when the e-mail is not that user's, 412 when the bike belongs to
     * somebody else). Without: the bike was connected over Bluetooth (serial and board services).
     */
    private Reply connect(Call c) {
        String email = c.str("bikeOwnerMail", "email");
        Store.Bike bike = bikeOf(c);
        if (email != null) {
            Store.User user = store.user(c.str("requestUserId", "userId"));
            if (user == null) {
                user = store.user(c.callerId());
            }
            if (user == null || !(email.equalsIgnoreCase(user.email)
                    || email.equalsIgnoreCase(Json.str(user.profile, "contactEmail")))) {
                return Reply.status(404);
            }
            if (bike == null) {
                return Reply.status(400);
            }
            if (bike.ownerId != null && !bike.ownerId.equals(user.id)) {
                return Reply.status(412);
            }
            if (bike.ownerId == null) {
                register(store, bike, user.id);
            }
            List<String> services = c.list("boardServices");
            if (!services.isEmpty()) {
                bike.boardServices = ints(services);
            }
            long purchased = parseDay(bike.purchaseDate);
            boolean expiring = purchased > 0 && System.currentTimeMillis() - purchased > 700 * DAY;
            return Reply.json(Json.obj("isWarrantyAboutToExpire", expiring, "batterySerial", bike.batterySerial,
                    "timestamp", System.currentTimeMillis()));
        }
        if (bike == null) {
            return Reply.empty();
        }
        List<String> services = c.list("boardServices", "services");
        if (!services.isEmpty()) {
            bike.boardServices = ints(services);
        }
        bike.lastUsedDate = Json.day(System.currentTimeMillis());
        Store.User user = store.user(c.callerId());
        if (user != null && user.id.equals(bike.ownerId)) {
            for (Store.Bike b : store.bikesOf(user.id)) {
                b.inUse = b == bike;
            }
            bike.lastUserName = user.name();
        }
        return Reply.empty();
    }

    private Reply disconnect(Call c) {
        Store.Bike bike = bikeOf(c);
        if (bike != null) {
            bike.lastUsedDate = Json.day(System.currentTimeMillis());
            bike.lastUpdate = System.currentTimeMillis();
        }
        return Reply.empty();
    }

    /**
     * Removes the bike from its owner: 404 unknown bike, 401 not the owner, 412 antitheft on.
     */
    private Reply remove(Call c) {
        Store.Bike bike = bikeOf(c);
        if (bike == null) {
            return Reply.status(404);
        }
        String userId = c.userId();
        if (bike.ownerId == null || !bike.ownerId.equals(userId)) {
            return Reply.status(401);
        }
        if (bike.antitheftOn) {
            return Reply.status(412);
        }
        boolean wasInUse = bike.inUse;
        bike.ownerId = null;
        bike.inUse = false;
        bike.nickname = null;
        if (wasInUse) {
            List<Store.Bike> left = store.bikesOf(userId);
            if (!left.isEmpty()) {
                left.get(0).inUse = true;
            }
        }
        return Reply.empty();
    }

    private JsonObject detailsJson(Store.Bike bike) {
        JsonObject json = store.bikeJson(bike);
        json.addProperty("bikeModelName", store.displayName(bike));
        json.addProperty("brandName", store.brandName(bike));
        json.addProperty("firmwareVersion", bike.installedBaseline);
        json.addProperty("isAntitheftOn", bike.antitheftOn);
        json.addProperty("lockStatus", bike.lockStatus);
        json.addProperty("soc", bike.soc);
        return json;
    }

    private Reply details(Call c) {
        Store.Bike bike = bikeOf(c);
        return bike == null ? Reply.status(404) : Reply.json(detailsJson(bike));
    }

    /**
     * Changes the bike's nickname, purchase date or frame number.
     */
    private Reply updateDetails(Call c) {
        Store.Bike bike = bikeOf(c);
        if (bike == null) {
            return Reply.status(404);
        }
        if (c.params.has("bikeNickname") || c.params.has("nickname")) {
            bike.nickname = c.str("bikeNickname", "nickname");
        }
        String purchaseDate = c.str("purchaseDate");
        if (purchaseDate != null) {
            bike.purchaseDate = purchaseDate;
        }
        String frame = c.str("bikeFrameSn", "frameNumber");
        if (frame != null) {
            bike.frameSn = frame;
        }
        return Reply.json(detailsJson(bike));
    }

    private Reply models(Call c) {
        Integer brandId = c.integer("brandId");
        JsonArray list = new JsonArray();
        for (JsonObject m : store.models) {
            if (brandId == null || Json.num(m, "brandId", -1) == brandId) {
                list.add(m.deepCopy());
            }
        }
        return Reply.json(list);
    }

    private Reply changeModel(Call c) {
        Store.Bike bike = bikeOf(c);
        String modelName = c.str("newBikeModel", "modelName", "bikeModel", "model");
        JsonObject model = modelName == null ? null : store.model(modelName);
        if (bike == null || model == null) {
            return Reply.status(bike == null ? 404 : 400);
        }
        bike.modelName = Json.str(model, "modelName");
        bike.brandId = (int) Json.num(model, "brandId", bike.brandId);
        return Reply.json(detailsJson(bike));
    }

    //----------------------------------------------------------------------------------------------
    //    Documents
    //----------------------------------------------------------------------------------------------

    private Reply profile(Call c) {
        Store.Bike bike = bikeOf(c);
        if (bike == null) {
            return Reply.status(404);
        }
        JsonObject json = Json.obj("document", ServerPaths.ROOT + "/files/manual/" + bike.modelName + ".pdf",
                "bikeId", bike.id, "bikeModel", store.displayName(bike), "brand", store.brandName(bike),
                "serialNumber", bike.serial, "bikeFrameSn", bike.frameSn, "batterySerial", bike.batterySerial,
                "purchaseDate", bike.purchaseDate, "firmwareVersion", bike.installedBaseline);
        return Reply.json(json);
    }

    private JsonObject passportJson(Store.Bike bike) {
        return Json.obj("specialEquipment", bike.specialEquipment, "bikeId", bike.id, "serialNumber", bike.serial,
                "bikeFrameSn", bike.frameSn, "bikeModel", store.displayName(bike), "brand", store.brandName(bike),
                "purchaseDate", bike.purchaseDate, "bills", bike.bills);
    }

    private Reply passport(Call c) {
        Store.Bike bike = bikeOf(c);
        return bike == null ? Reply.status(404) : Reply.json(passportJson(bike));
    }

    private Reply updatePassport(Call c) {
        Store.Bike bike = bikeOf(c);
        if (bike == null) {
            return Reply.status(404);
        }
        if (c.params.has("specialEquipment")) {
            bike.specialEquipment = c.str("specialEquipment");
        }
        return Reply.json(passportJson(bike));
    }

    private Reply passportPdf(Call c) {
        Store.Bike bike = store.bike(c.var(0));
        if (bike == null) {
            return Reply.status(404);
        }
        List<String> lines = new ArrayList<>(Arrays.asList("Bike passport", "",
                "Brand: " + store.brandName(bike), "Model: " + store.displayName(bike), "Serial number: " + bike.serial,
                "Frame number: " + bike.frameSn, "Battery: " + bike.batterySerial, "Purchase date: " + bike.purchaseDate,
                "Special equipment: " + (bike.specialEquipment == null ? "-" : bike.specialEquipment),
                "Bills: " + bike.bills.size()));
        return Reply.bytes(Media.PDF, Media.pdf(lines))
                .header("Content-Disposition", "inline; filename=\"passport_" + bike.id + ".pdf\"");
    }

    private Reply bill(Call c) {
        Store.Bike bike = bikeOf(c);
        String billId = c.str("billId");
        if (bike == null || billId == null) {
            return Reply.status(bike == null ? 404 : 400);
        }
        bike.bills.add(billId);
        return Reply.json(Json.obj("bikeId", bike.id, "billId", billId, "bills", bike.bills));
    }

    //----------------------------------------------------------------------------------------------
    //    Statistics, range, warranty
    //----------------------------------------------------------------------------------------------

    private Reply stats(Call c) {
        Store.Bike bike = bikeOf(c);
        if (bike == null) {
            return Reply.status(404);
        }
        JsonArray kmList = new JsonArray();
        double speedSum = 0, cadenceSum = 0, motorSum = 0, riderSum = 0, paceSum = 0;
        double maxSpeed = 0, maxCadence = 0, maxMotor = 0, maxRider = 0;
        int n = 0;
        for (Store.Route r : store.routes.values()) {
            if (!r.bikeId.equals(bike.id)) {
                continue;
            }
            for (JsonObject rec : r.records) {
                kmList.add(Json.obj("avgMotorPower", Json.num(rec, "avg_motor_power", 0),
                        "avgRiderPower", Json.num(rec, "avg_rider_power", 0),
                        "maxMotorPower", Json.num(rec, "max_motor_power", 0),
                        "maxRiderPower", Json.num(rec, "max_rider_power", 0), "pace", Json.num(rec, "pace", 0)));
                speedSum += Json.num(rec, "avg_speed", 0);
                cadenceSum += Json.num(rec, "avg_cadence", 0);
                motorSum += Json.num(rec, "avg_motor_power", 0);
                riderSum += Json.num(rec, "avg_rider_power", 0);
                paceSum += Json.num(rec, "pace", 0);
                maxSpeed = Math.max(maxSpeed, Json.num(rec, "max_speed", 0));
                maxCadence = Math.max(maxCadence, Json.num(rec, "max_cadence", 0));
                maxMotor = Math.max(maxMotor, Json.num(rec, "max_motor_power", 0));
                maxRider = Math.max(maxRider, Json.num(rec, "max_rider_power", 0));
                n++;
            }
        }
        int d = Math.max(n, 1);
        JsonObject hist = Json.obj("avgCadence", cadenceSum / d, "avgMotorPower", motorSum / d, "avgPace", paceSum / d,
                "avgRiderPower", riderSum / d, "avgSpeed", speedSum / d, "maxCadence", maxCadence,
                "maxMotorPower", maxMotor, "maxRiderPower", maxRider, "maxSpeed", maxSpeed);
        return Reply.json(Json.obj("bikeKmList", kmList, "histStats", hist));
    }

    /**
     * Range estimate from the calculator inputs (the keys of the calculate_reach_* arrays, load
     * in kg): a base range of 90 km reduced by load, assist level, surface and profile.
     */
    private Reply reach(Call c) {
        double range = 90;
        String load = c.str("loadWeight");
        String digits = load == null ? "" : load.replaceAll("[^0-9]", "");
        if (!digits.isEmpty()) {
            range *= Math.max(0.5, 1.0 - (Integer.parseInt(digits) - 70) * 0.004);
        }
        range *= factor(c.str("assistLevel"), new String[][]{{"eco", "low", "1"}, {"tour", "normal", "medium", "2"},
                {"sport", "power", "high", "3"}, {"turbo", "4", "5"}}, new double[]{1.35, 1.1, 0.9, 0.75});
        range *= factor(c.str("ridingSurface"), new String[][]{{"asphalt"}, {"gravel"}, {"offroad"}},
                new double[]{1.0, 0.85, 0.7});
        range *= factor(c.str("routeProfile"), new String[][]{{"flat"}, {"hilly"}, {"mountain"}},
                new double[]{1.0, 0.8, 0.6});
        double km = Math.round(range * 10) / 10.0;
        return Reply.json(Json.obj("rangeKm", km));
    }

    private static double factor(String value, String[][] levels, double[] factors) {
        if (value != null) {
            for (int i = 0; i < levels.length; i++) {
                for (String key : levels[i]) {
                    if (key.equalsIgnoreCase(value.trim())) {
                        return factors[i];
                    }
                }
            }
        }
        return 1.0;
    }

    private Reply warranty(Call c) {
        Store.Bike bike = bikeOf(c);
        if (bike == null) {
            String battery = c.str("batterySerialNumber", "batterySerial");
            for (Store.Bike b : store.bikes.values()) {
                if (battery != null && battery.equals(b.batterySerial)) {
                    bike = b;
                }
            }
        }
        if (bike == null) {
            return Reply.status(404);
        }
        long purchased = parseDay(bike.purchaseDate);
        int tickets = 0;
        for (Store.Conversation t : store.conversations.values()) {
            if (t.ticket && (bike.serial.equals(t.bikeSerial) || bike.id.equals(t.bikeSerial)
                    || (bike.batterySerial != null && bike.batterySerial.equals(t.batterySerial)))) {
                tickets++;
            }
        }
        // The parameters the app has an icon for: name, key of the measured value in the bike's
        // diagnostic data (uploaded or seeded), unit and the warranty's limit. No value, no row.
        JsonObject measured = diagnosticOf(bike);
        JsonArray params = new JsonArray();
        Object[][] rows = {{"msg_warranty_max_charge_temp", "maxChargeTemp", "°C", 45.0},
                {"msg_warranty_max_discharge_temp", "maxDischargeTemp", "°C", 60.0},
                {"msg_warranty_min_charge_temp", "minChargeTemp", "°C", 0.0},
                {"msg_warranty_min_discharge_temp", "minDischargeTemp", "°C", -10.0}};
        for (Object[] row : rows) {
            if (measured.has((String) row[1])) {
                params.add(Json.obj("name", row[0], "unit", row[2], "measuredValue", measured.get((String) row[1]),
                        "allowedValue", row[3]));
            }
        }
        return Reply.json(Json.obj("batteryInstallDate", bike.purchaseDate, "ticketsCount", tickets,
                "warrantyEndDate", Json.day((purchased > 0 ? purchased : System.currentTimeMillis()) + 730 * DAY),
                "warrantyParams", params));
    }

    //----------------------------------------------------------------------------------------------
    //    Battery and diagnostics
    //----------------------------------------------------------------------------------------------

    private Reply changeBattery(Call c) {
        Store.Bike bike = bikeOf(c);
        String serial = c.str("newBatterySerial");
        if (bike == null || serial == null) {
            return Reply.status(bike == null ? 404 : 400);
        }
        bike.batterySerial = serial;
        JsonElement model = c.element("batteryModelData");
        if (model != null && model.isJsonObject()) {
            JsonObject diagnostic = diagnosticOf(bike);
            Json.merge(Json.child(diagnostic, "batteryModelData"), model.getAsJsonObject());
        }
        JsonObject json = store.bikeJson(bike);
        json.addProperty("newBatterySerial", serial);
        return Reply.json(json);
    }

    /**
     * The bike's diagnostic data: what was uploaded or seeded, and the odometer of its rides.
     */
    static JsonObject diagnosticOf(Store.Bike bike) {
        if (bike.diagnostic == null) {
            bike.diagnostic = new JsonObject();
        }
        bike.diagnostic.addProperty("odometer", bike.odometerMeters / 1000.0);
        return bike.diagnostic;
    }

    private Reply diagnostic(Call c) {
        Store.Bike bike = bikeOf(c);
        return bike == null ? Reply.status(404) : Reply.json(diagnosticOf(bike));
    }

    /**
     * Stores what the app sends about the bike; diagnostic data also update the snapshot that
     * batteryDiagnosticData gives back.
     */
    private Reply upload(Call c, String kind) {
        Store.Bike bike = bikeOf(c);
        JsonObject entry = c.params.deepCopy();
        entry.addProperty("kind", kind);
        entry.addProperty("received", System.currentTimeMillis());
        if (c.jsonBody != null) {
            entry.add("data", c.jsonBody);
        }
        if (bike != null) {
            if ("diagnostic".equals(kind)) {
                JsonObject data = c.params.deepCopy();
                data.remove("bikeId");
                data.remove("requestUserId");
                data.remove("userId");
                Json.merge(diagnosticOf(bike), data);
            }
        }
        String name = kind + "_" + (bike == null ? "unknown" : bike.id) + "_" + store.newUploadId() + ".json";
        store.logFiles.put(name, Json.GSON.toJson(entry).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return Reply.empty();
    }

    private Reply designCapacity(Call c) {
        Store.Bike bike = bikeOf(c);
        JsonObject model = bike == null ? null : diagnosticOf(bike).getAsJsonObject("batteryModelData");
        return Reply.json(Json.obj("designCapacity", model == null ? null : model.get("designCapacity")));
    }

    private Reply validateBtName(Call c) {
        String btName = c.str("btName", "bluetoothName");
        Store.Bike bike = store.bike(btName);
        return Reply.json(Json.obj("btName", btName, "valid", bike != null, "alreadyRegistered",
                bike != null && bike.ownerId != null));
    }

    //----------------------------------------------------------------------------------------------
    //    Firmware
    //----------------------------------------------------------------------------------------------

    private Reply softwareInfo(Call c) {
        Store.Bike bike = store.bike(c.var(0));
        if (bike == null) {
            return Reply.status(404);
        }
        JsonObject baseline = store.latestBaseline.deepCopy();
        baseline.addProperty("updated", Json.str(baseline, "name").equals(bike.installedBaseline));
        return Reply.json(Json.obj("latestBaseline", baseline));
    }

    private Reply forceUpdate(Call c) {
        Store.Bike bike = store.bike(c.var(0));
        if (bike == null) {
            return Reply.status(404);
        }
        bike.installedBaseline = Json.str(store.latestBaseline, "name");
        return Reply.empty();
    }

    //----------------------------------------------------------------------------------------------

    private static List<Integer> ints(List<String> values) {
        List<Integer> out = new ArrayList<>();
        for (String v : values) {
            try {
                out.add((int) Double.parseDouble(v));
            } catch (NumberFormatException e) {
                out.add(0);
            }
        }
        return out;
    }

    static long parseDay(String day) {
        if (day == null) {
            return 0;
        }
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return f.parse(day.length() > 10 ? day.substring(0, 10) : day).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }
}
