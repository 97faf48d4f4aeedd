/*
 * Holds a wind speed and a degree value that Gson reads from the JSON keys speed and deg, with
 * getters, setters and a toString that prints both.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import app.text.AppHelpers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Wind {
  /**
   * The boxed Double stays null when the key is absent from the JSON.
   */
  @SerializedName("speed")
  @Expose
  private Double speed;
  @SerializedName("deg")
  @Expose
  private Double deg;

  /**
   * Returns
   * @return
   *      speed
   */
  public Double getSpeed() {
    return speed;
  }

  /**
   * Sets
   * @param speed
   *            speed
   */
  public void setSpeed(Double speed) {
    this.speed = speed;
  }

  /**
   * Returns
   * @return
   *      deg
   */
  public Double getDeg() {
    return deg;
  }

  /**
   * Sets
   * @param deg
   *          deg
   */
  public void setDeg(Double deg) {
    this.deg = deg;
  }

  @Override
  public String toString() {
    // For example, speed 3.5 and deg 90.0 give Wind{speed=3.5, deg=90.0}.
    return AppHelpers.newStringBuilderFromString("Wind{speed=")
        .append(speed)
        .append(", deg=").append(deg)
        .append('}').toString();
  }
}
