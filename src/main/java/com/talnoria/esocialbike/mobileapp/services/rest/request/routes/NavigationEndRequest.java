/*
 * Gathers the fields shared by requests that end a navigation, such as eval, km, time, routeId,
 * finalPosition, title, picIds and saveData. The class is abstract and has no serializer of its
 * own. Subclasses such as NavigationEndRequestV2 serialize it, and Gson then writes these private
 * fields under their own names alongside the subclass fields. Primitive fields always appear in
 * that JSON, as 0 or false when unset, while String, list and position fields are left out while
 * null.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.request.routes;

import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationPosition;

import java.io.Serializable;
import java.util.List;

/**
 * Super class defining generic fields for all the requests to end a navigation.
 */
public abstract class NavigationEndRequest implements Serializable {

    /**
     * Here routeId is a primitive int, unlike the Integer routeId of the navigation requests, so
     * it is sent as 0 when never set.
     */
    private int eval, km, severity, time, routeId;
    private NavigationPosition finalPosition;
    private String title, routeType, weather, tumbId, requestUserId;
    private float temperature;

    /**
     * The stored list is the caller's own. A null value omits picIds from the JSON, and an empty
     * list sends [].
     */
    private List<String> picIds;
    private int co2unit;
    /**
     * This is a primitive boolean, so saveData is written as false unless setSaveData(true) is
     * called.
     */
    private boolean saveData;

    public int getCo2unit() {
        return co2unit;
    }

    public int getEval() {
        return eval;
    }

    public NavigationPosition getFinalPosition() {
        return finalPosition;
    }

    public int getKm() {
        return km;
    }

    public List<String> getPicIds() {
        return picIds;
    }

    public String getRequestUserId() {
        return requestUserId;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getRouteType() {
        return routeType;
    }

    public int getSeverity() {
        return severity;
    }

    public float getTemperature() {
        return temperature;
    }

    public int getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getTumbId() {
        return tumbId;
    }

    public String getWeather() {
        return weather;
    }

    public boolean isSaveData() {
        return saveData;
    }

    public void setCo2unit(int co2unit) {
        this.co2unit = co2unit;
    }

    public void setEval(int eval) {
        this.eval = eval;
    }

    public void setFinalPosition(NavigationPosition finalPosition) {
        this.finalPosition = finalPosition;
    }

    public void setKm(int km) {
        this.km = km;
    }

    public void setPicIds(List<String> picIds) {
        this.picIds = picIds;
    }

    public void setRequestUserId(String requestUserId) {
        this.requestUserId = requestUserId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public void setSaveData(boolean saveData) {
        this.saveData = saveData;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTumbId(String tumbId) {
        this.tumbId = tumbId;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }
}
