package com.talnoria.esocialbike.mobileapp.model.dto.weather.datamodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Hour implements Serializable{

	/**
	 * A fixed UID keeps streams written earlier readable after compatible field additions.
	 * Removing a field or changing its type can still make reading fail.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * An int holds at most 2147483647. A larger number in the JSON makes Gson fail the parse
	 * instead of truncating it.
	 */
	@SerializedName("time_epoch")
	public int time_epoch;
				            
	@SerializedName("time")
	public String time;
				            
	/**
	 * Primitive fields stay 0 when their key is absent, so a zero cannot be told apart from a
	 * missing value. The _c and _f pairs are stored independently, and no setter converts one into
	 * the other.
	 */
	@SerializedName("temp_c")
	public double temp_c;
				            
	@SerializedName("temp_f")
	public double temp_f;
				            
	@SerializedName("is_day")
	public int is_day;
				            
	/**
	 * Package-private, so code outside this package reaches it only through the accessors. The
	 * initializer gives a non-null default when "condition" is absent, because Gson runs the
	 * no-argument constructor. An explicit JSON null or setCondition(null) still leaves it null,
	 * so callers of getCondition() must allow for that.
	 */
	@SerializedName("condition")
	Condition condition = new Condition();
				            
	@SerializedName("wind_mph")
	public double wind_mph;
				            
	@SerializedName("wind_kph")
	public double wind_kph;
				            
	@SerializedName("wind_degree")
	public int wind_degree;
				            
	/**
	 * Package-private like condition; outside this package it is read only through getWindDir().
	 * Stays null when the key is absent.
	 */
	@SerializedName("wind_dir")
	String wind_dir;
				            
	@SerializedName("pressure_mb")
	public double pressure_mb;
				            
	@SerializedName("pressure_in")
	public double pressure_in;
				            
	@SerializedName("precip_mm")
	public double precip_mm;
				            
	@SerializedName("precip_in")
	public double precip_in;
				            
	@SerializedName("humidity")
	public int humidity;
				            
	@SerializedName("cloud")
	public int cloud;
				            
	@SerializedName("feelslike_c")
	public double feelslike_c;
				            
	@SerializedName("feelslike_f")
	public double feelslike_f;
				            
	@SerializedName("windchill_c")
	public double windchill_c;
				            
	@SerializedName("windchill_f")
	public double windchill_f;
				            
	@SerializedName("heatindex_c")
	public double heatindex_c;
				            
	@SerializedName("heatindex_f")
	public double heatindex_f;
				            
	@SerializedName("dewpoint_c")
	public double dewpoint_c;
				            
	@SerializedName("dewpoint_f")
	public double dewpoint_f;
				            
	@SerializedName("will_it_rain")
	public int will_it_rain;
				            
	@SerializedName("will_it_snow")
	public int will_it_snow;
	
	/**
	 * Returns
	 * @return
	 *      cloud
	 */
	public int getCloud() {
	    return cloud;
	}

	/**
	 * Returns
	 * @return
	 *      condition
	 */
	public Condition getCondition() {
	    return condition;
	}

	/**
	 * Returns
	 * @return
	 *      dewpointC
	 */
	public double getDewpointC() {
	    return dewpoint_c;
	}
	
	/**
	 * Returns
	 * @return
	 *      dewpointF
	 */
	public double getDewpointF() {
	    return dewpoint_f;
	}
	
	/**
	 * Returns
	 * @return
	 *      feelslikeC
	 */
	public double getFeelslikeC() {
	    return feelslike_c;
	}
	
	/**
	 * Returns
	 * @return
	 *      feelslikeF
	 */
	public double getFeelslikeF() {
	    return feelslike_f;
	}
	
	/**
	 * Returns
	 * @return
	 *      heatindexC
	 */
	public double getHeatindexC() {
	    return heatindex_c;
	}
	
	/**
	 * Returns
	 * @return
	 *      heatindexF
	 */
	public double getHeatindexF() {
	    return heatindex_f;
	}
	
	/**
	 * Returns
	 * @return
	 *      humidity
	 */
	public int getHumidity() {
	    return humidity;
	}
	
	/**
	 * Returns
	 * @return
	 *      isDay
	 */
	public int getIsDay() {
	    return is_day;
	}
	
	/**
	 * Returns
	 * @return
	 *      precipIn
	 */
	public double getPrecipIn() {
	    return precip_in;
	}
	
	/**
	 * Returns
	 * @return
	 *      precipMm
	 */
	public double getPrecipMm() {
	    return precip_mm;
	}
	
	/**
	 * Returns
	 * @return
	 *      pressureIn
	 */
	public double getPressureIn() {
	    return pressure_in;
	}
	
	/**
	 * Returns
	 * @return
	 *      pressureMb
	 */
	public double getPressureMb() {
	    return pressure_mb;
	}
	
	/**
	 * Returns
	 * @return
	 *      tempC
	 */
	public double getTempC() {
	    return temp_c;
	}
	
	/**
	 * Returns
	 * @return
	 *      tempF
	 */
	public double getTempF() {
	    return temp_f;
	}
	
	/**
	 * Returns
	 * @return
	 *      time
	 */
	public String getTime() {
	    return time;
	}
	
	/**
	 * Returns
	 * @return
	 *      timeEpoch
	 */
	public int getTimeEpoch() {
	    return time_epoch;
	}
	
	/**
	 * Returns
	 * @return
	 *      willItRain
	 */
	public int getWillItRain() {
	    return will_it_rain;
	}
	
	/**
	 * Returns
	 * @return
	 *      willItSnow
	 */
	public int getWillItSnow() {
	    return will_it_snow;
	}
	
	/**
	 * Returns
	 * @return
	 *      windDegree
	 */
	public int getWindDegree() {
	    return wind_degree;
	}
	
	/**
	 * Returns
	 * @return
	 *      windDir
	 */
	public String getWindDir() {
	    return wind_dir;
	}
	
	/**
	 * Returns
	 * @return
	 *      windKph
	 */
	public double getWindKph() {
	    return wind_kph;
	}
	
	/**
	 * Returns
	 * @return
	 *      windMph
	 */
	public double getWindMph() {
	    return wind_mph;
	}
	
	/**
	 * Returns
	 * @return
	 *      windchillC
	 */
	public double getWindchillC() {
	    return windchill_c;
	}
	
	/**
	 * Returns
	 * @return
	 *      windchillF
	 */
	public double getWindchillF() {
	    return windchill_f;
	}
	
	/**
	 * Sets
	 * @param cloud
	 *            cloud
	 */
	public void setCloud(int cloud) {
	    this.cloud = cloud;
	}
	
	/**
	 * Sets
	 * @param condition
	 *            condition
	 */
	public void setCondition(Condition condition) {
	    this.condition = condition;
	}
	
	/**
	 * Sets
	 * @param dewpoint_c
	 *            dewpoint_c
	 */
	public void setDewpointC(double dewpoint_c) {
	    this.dewpoint_c = dewpoint_c;
	}
	
	/**
	 * Sets
	 * @param dewpoint_f
	 *            dewpoint_f
	 */
	public void setDewpointF(double dewpoint_f) {
	    this.dewpoint_f = dewpoint_f;
	}
	
	/**
	 * Sets
	 * @param feelslike_c
	 *            feelslike_c
	 */
	public void setFeelslikeC(double feelslike_c) {
	    this.feelslike_c = feelslike_c;
	}
	
	/**
	 * Sets
	 * @param feelslike_f
	 *            feelslike_f
	 */
	public void setFeelslikeF(double feelslike_f) {
	    this.feelslike_f = feelslike_f;
	}
	
	/**
	 * Sets
	 * @param heatindex_c
	 *            heatindex_c
	 */
	public void setHeatindexC(double heatindex_c) {
	    this.heatindex_c = heatindex_c;
	}
	
	/**
	 * Sets
	 * @param heatindex_f
	 *            heatindex_f
	 */
	public void setHeatindexF(double heatindex_f) {
	    this.heatindex_f = heatindex_f;
	}
	
	/**
	 * Sets
	 * @param humidity
	 *            humidity
	 */
	public void setHumidity(int humidity) {
	    this.humidity = humidity;
	}
	
	/**
	 * Sets
	 * @param is_day
	 *            is_day
	 */
	public void setIsDay(int is_day) {
	    this.is_day = is_day;
	}
	
	/**
	 * Sets
	 * @param precip_in
	 *            precip_in
	 */
	public void setPrecipIn(double precip_in) {
	    this.precip_in = precip_in;
	}
	
	/**
	 * Sets
	 * @param precip_mm
	 *            precip_mm
	 */
	public void setPrecipMm(double precip_mm) {
	    this.precip_mm = precip_mm;
	}
	
	/**
	 * Sets
	 * @param pressure_in
	 *            pressure_in
	 */
	public void setPressureIn(double pressure_in) {
	    this.pressure_in = pressure_in;
	}
	
	/**
	 * Sets
	 * @param pressure_mb
	 *            pressure_mb
	 */
	public void setPressureMb(double pressure_mb) {
	    this.pressure_mb = pressure_mb;
	}
	
	/**
	 * Sets
	 * @param tempC
	 *            temp_c
	 */
	public void setTempC(Double tempC) {
	    // The Double parameter is unboxed into the primitive field, so passing null throws
	    // NullPointerException.
	    this.temp_c = tempC;
	}
	
	/**
	 * Sets
	 * @param tempF
	 *            temp_f
	 */
	public void setTempF(Double tempF) {
	    // Same unboxing as setTempC: a null argument throws NullPointerException.
	    this.temp_f = tempF;
	}
	
	/**
	 * Sets
	 * @param time
	 *            time
	 */
	public void setTime(String time) {
	    this.time = time;
	}
	
	/**
	 * Sets
	 * @param time_epoch
	 *            time_epoch
	 */
	public void setTimeEpoch(int time_epoch) {
	    this.time_epoch = time_epoch;
	}
	
	/**
	 * Sets
	 * @param will_it_rain
	 *            will_it_rain
	 */
	public void setWillItRain(int will_it_rain) {
	    this.will_it_rain = will_it_rain;
	}
	
	/**
	 * Sets
	 * @param will_it_snow
	 *            will_it_snow
	 */
	public void setWillItSnow(int will_it_snow) {
	    this.will_it_snow = will_it_snow;
	}
	
	/**
	 * Sets
	 * @param wind_degree
	 *            wind_degree
	 */
	public void setWindDegree(int wind_degree) {
	    this.wind_degree = wind_degree;
	}
	
	/**
	 * Sets
	 * @param wind_dir
	 *            wind_dir
	 */
	public void setWindDir(String wind_dir) {
	    this.wind_dir = wind_dir;
	}
	
	/**
	 * Sets
	 * @param wind_kph
	 *            wind_kph
	 */
	public void setWindKph(double wind_kph) {
	    this.wind_kph = wind_kph;
	}
	
	/**
	 * Sets
	 * @param wind_mph
	 *            wind_mph
	 */
	public void setWindMph(double wind_mph) {
	    this.wind_mph = wind_mph;
	}
	
	/**
	 * Sets
	 * @param windchill_c
	 *            windchill_c
	 */
	public void setWindchillC(double windchill_c) {
	    this.windchill_c = windchill_c;
	}
	
	/**
	 * Sets
	 * @param windchill_f
	 *            windchill_f
	 */
	public void setWindchillF(double windchill_f) {
	    this.windchill_f = windchill_f;
	}
}
