/*
 * Fixed registry of five discoverable BLE service objects, keyed by name. It is filled once in a
 * static initializer, and the same instance comes back on every lookup, so callers share that
 * object's state.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.ble;

import com.talnoria.esocialbike.mobileapp.bluetooth.services.AddonBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.ControllerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.Tracker2BleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.TrackerBleService;
import com.talnoria.esocialbike.mobileapp.bluetooth.services.UtilityService;

import java.util.HashMap;

public class BleServiceFactory {

    /**
     * Static and filled only by the initializer below, so each name maps to one long-lived
     * instance.
     */
    private static HashMap<String, BleDiscoverableService<?>> services = new HashMap<>();

    static {
        services.put("ADDON_SERVICE", new AddonBleService());
        services.put("CONTROLLER_SERVICE", new ControllerBleService());
        services.put("TRACKER_SERVICE", new TrackerBleService());
        services.put("UTILITY_SERVICE", new UtilityService());
        services.put("TRACKER2_SERVICE", new Tracker2BleService());
    }

    /**
     * Case-sensitive key lookup: "TRACKER_SERVICE" finds an entry, "tracker_service" or any
     * unknown name returns null.
     */
    public static BleDiscoverableService<?> getService(final String serviceName) {
        return services.get(serviceName);
    }
}
