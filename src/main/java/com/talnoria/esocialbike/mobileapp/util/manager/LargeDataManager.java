/*
 * Keeps objects in memory under increasing int keys, so callers can hand over a key in place of
 * the object. get() returns a shared instance. The public constructor makes separate stores whose
 * keys overlap with it.
 */
package com.talnoria.esocialbike.mobileapp.util.manager;

import java.util.HashMap;
import java.util.Map;

public class LargeDataManager {

    private static LargeDataManager instance;

    private int lastKey;
    /**
     * Entries are never removed, so stored objects stay reachable for the life of the store.
     */
    private Map<Integer, Object> dataMap; // store the data with a key int

    public LargeDataManager() {
        lastKey = 0;
        dataMap = new HashMap<>();
    }

    /**
     * Gets the {@link LargeDataManager} singleton instance.
     *
     * @return the instance
     */
    public static synchronized LargeDataManager get() {
        if (instance == null) instance = new LargeDataManager();
        return instance;
    }

    public Object getLargeData(int key) {
        if (dataMap.containsKey(key)) {
            return dataMap.get(key);
        } else {
            return null;
        }
    }

    public int setLargeData(Object object) {
        // The pre-increment means keys start at 1, so 0 is never issued.
        dataMap.put(++lastKey, object);
        return lastKey;
    }

}
