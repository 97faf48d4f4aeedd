/*
 * Builds a single shared lookup from service UUIDs to tags and from characteristic UUIDs to names.
 * It draws on the service classes' static maps and on a few literal UUIDs. The private constructor
 * fills serviceList in a fixed order and then reads tags from it by index, so inserting or
 * reordering entries would attach characteristics to the wrong service. getInstance builds the
 * dictionary on its first call and returns the same object after that.
 */
package com.talnoria.esocialbike.mobileapp.bluetooth.services;

import app.text.AppHelpers;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

public class BleServicesDictionary {


    /*
   * dictionary of services
   */
    public ArrayList<Pair<String, String>> serviceList;


    /*
   * characteristic UUIDs and their names, for all services
    */
    public HashMap<String, String> characteristicList;
    /**
     * Each entry holds a service tag and a characteristic UUID. Within each service, the order
     * follows HashMap iteration, not insertion.
     */
    public ArrayList<Pair<String, String>> mapServiceCharacteristic = new ArrayList<>();
    private BleServicesDictionary() {


        /*
       DECLARING SERVICE LIST
       */
        serviceList = new ArrayList<>();

        // The list positions matter: index 0 is the add-on, 1 the controller, 3 TRACKER2 and 4 the
        // tracker, and the loops below read these indices.
        serviceList.add(new Pair<>(AddonBleService.UUID_SERVICE_128, AddonBleService.SERVICE_TAG));
        serviceList.add(new Pair<>("981c2a71-3fe3-4e36-b261-835c1fc314db", "CONTROLLER_SERVICE"));
        serviceList.add(new Pair<>(MATService.UUID_SERVICE_128, MATService.SERVICE_TAG));
        serviceList.add(new Pair<>("60a1c57c-de86-294c-b32a-0e7d8109a177", "TRACKER2_SERVICE"));
        serviceList.add(new Pair<>(TrackerBleService.UUID_SERVICE_128, TrackerBleService.SERVICE_TAG));
        serviceList.add(new Pair<>(UtilityService.UUID_SERVICE_128, UtilityService.SERVICE_TAG));

        /*
       CHARACTERISTIC LIST
       */
        characteristicList = new HashMap<>();
        // putAll overwrites earlier names, so if two services share a characteristic UUID, the map
        // added later wins.
        characteristicList.putAll(AddonBleService.CHARACTERISTIC_MAP);
        for (String characteristic: AddonBleService.CHARACTERISTIC_MAP.keySet()){
            // serviceList.get(0).second is AddonBleService.SERVICE_TAG, so every add-on
            // characteristic is filed under ADDON_SERVICE.
            mapServiceCharacteristic.add(new Pair<>(serviceList.get(0).second, characteristic));
        }

        characteristicList.putAll(ControllerBleService.CHARACTERISTIC_MAP);
        for (String characteristic: ControllerBleService.CHARACTERISTIC_MAP.keySet()){
            // Index 1 gives "CONTROLLER_SERVICE", the tag of the literal service UUID.
            mapServiceCharacteristic.add(new Pair<>(serviceList.get(1).second, characteristic));
        }

        characteristicList.put("60a1c57e-de86-294c-b32a-0e7d8109a177", "UUID_GET_SET_STATUS");
        // Index 3 gives "TRACKER2_SERVICE", so this single literal characteristic is filed under
        // that tag.
        mapServiceCharacteristic.add(new Pair<>(serviceList.get(3).second, "60a1c57e-de86-294c-b32a-0e7d8109a177"));

        characteristicList.putAll(TrackerBleService.CHARACTERISTIC_MAP);
        for (String characteristic: TrackerBleService.CHARACTERISTIC_MAP.keySet()){
            // Index 4 gives TrackerBleService.SERVICE_TAG, and its data UUID is included because
            // the security alias puts it in that map.
            mapServiceCharacteristic.add(new Pair<>(serviceList.get(4).second, characteristic));
        }
    }



    /*
    Information retrieving
     */
    public String getServiceName(String uuidService) {
        // This is a linear scan with equals, so a null uuidService matches nothing and falls
        // through to the fallback text. indexOf finds the same pair, so the result is
        // service.second.
        for (Pair<String, String> service : serviceList) {
            if (service.first.equals(uuidService))
                return serviceList.get(serviceList.indexOf(service)).second;
        }
        return AppHelpers.concatTwoStrings("unknown service -> ", uuidService);
    }


    public String getCharacteristicName(String uuidCharacteristic) {
        // Unlike the services' own getCharacteristicName, this returns null for an unknown UUID.
        return characteristicList.get(uuidCharacteristic);
    }

    /*
     singleton implementation
      */
    private static BleServicesDictionary instance;

    public static BleServicesDictionary getInstance(){
        // The instance is created only when first requested.
        if(instance==null) instance= new BleServicesDictionary();
        return instance;
    }
}
