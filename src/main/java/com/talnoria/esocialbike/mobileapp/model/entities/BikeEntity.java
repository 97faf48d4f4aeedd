/*
 * Models one bike as the app holds it: identity and naming, board services, usage statistics,
 * serial numbers, firmware, and live state such as anti-theft, alarm, lock, assist levels and last
 * coordinates. Most members read or write a single field. The few with logic build display names,
 * test the first board service, or tie the alarm flag to the anti-theft flag. The brand and
 * battery sub-entities start as fresh objects, and both of their types are Serializable, so a
 * serialized BikeEntity carries them along.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import app.text.AppHelpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Entity that represents a bicycle
 */
public class BikeEntity implements Serializable{
	
	private String id;
    private String btName;
	/**
	 * name is filled from the bikeModel key. It is what getDisplayName and getModel return and
	 * what getFullName and getNameExtended build on.
	 */
	@SerializedName("bikeModel")
	private String name;
	@SerializedName("bikeNickname")
	private String nickname;
	@SerializedName("purchaseDate")
	private String purchaseDate;
	@SerializedName("boardServices")
	private List<Integer> boardServices;
    /**
     * Bound to ebikePlusEnabled. With no initializer, it stays false when the key is absent.
     */
    @SerializedName("ebikePlusEnabled")
    private boolean isPlus;
	private String typeCode;
    @SerializedName("bikeImage")
	private String img;
	/**
	 * The usage statistics are boxed and have no initializers, so they stay null until set or
	 * filled from JSON.
	 */
	private Integer totDaysInArow;
	private String lastUsedDate;
	private Integer time;
	private Double km;
	private Integer co2;
	private List<String> barCodeMap;
	@SerializedName("serialNumber")
	private String bikeSerial;
	@SerializedName("bikeFrameSn")
	private String bikeFrameSn;
	private String batterySerial;
    private String firmwareVersion;

	private Boolean isCurrentBike;
	/**
	 * Both start non-null, so getFullName takes its name-only branch only after
	 * setBrandEntity(null).
	 */
	private BikeBrandEntity brandEntity = new BikeBrandEntity();
	private BatteryModelDataEntity batteryModelDataEntity = new BatteryModelDataEntity();
    /**
     * volatile makes the latest write to each flag visible to other threads that read it.
     */
    private volatile boolean isAntitheftOn = false;
    private volatile boolean isInAlarm = false;
    private volatile boolean isLocked = false;
    /**
     * The assist levels and coordinates start at -1 and keep that value until their setters run.
     */
    private Integer currentAssistLevel = -1;
    private Integer minAssistLevel = -1;
    private Integer maxAssistLevel = -1;
    private Float lastLatitude = -1F;
    private Float lastLongitude = -1F;




	public BikeEntity() {
    }

	public List<String> getBarCodeMap() {
		return barCodeMap;
	}

	public BatteryModelDataEntity getBatteryModelDataEntity() {
		return batteryModelDataEntity;
	}

	public String getBatterySerial() {
		return batterySerial;
	}

	public String getBikeFrameSn() {
		return bikeFrameSn;
	}

	public String getBikeSerial() {
		return bikeSerial;
	}

	public List<Integer> getBoardServices() {
		return boardServices;
	}

	public BikeBrandEntity getBrandEntity() {
		return brandEntity;
	}

    public String getBtName() {
        return btName;
    }

    public Integer getCo2() {
		return co2;
	}

    /**
     * Reads currentAssistLevel; this getter and its setter are named differently from the field.
     */
    public Integer getControllerAssistantLevel() {
        return currentAssistLevel;
    }

	public String getDisplayName() {
		return name;
	}

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

	/**
	 * Prefixes the brand's name and a space to the model name. For example, brand Alpha and model
	 * City give Alpha City.
	 */
	public String getFullName() {
		if(getBrandEntity()!=null) {
			return getBrandEntity().getName() + " " + name;
		}
		return name;
	}

    public String getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public Double getKm() {
		return km;
	}

    public Float getLastLatitude() {
		return lastLatitude;
	}


	public Float getLastLongitude() {
		return lastLongitude;
	}
	public String getLastUsedDate() {
		return lastUsedDate;
	}

    public Integer getMaxAssistLevel() {
        return maxAssistLevel;
    }

    public Integer getMinAssistLevel() {
        return minAssistLevel;
    }

	public String getModel() {
		return name;
	}

	/**
	 * When the nickname is non-empty, passes a builder already holding the name and an opening
	 * parenthesis, plus the nickname and a closing parenthesis, to AppHelpers.appendTwoStrings.
	 * Otherwise it returns the plain name.
	 */
	public String getNameExtended() {
		if(nickname != null && !nickname.isEmpty()){
			return AppHelpers.appendTwoStrings(new StringBuilder().append(name).append(" ("), nickname, ")");
		}
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public Integer getTime() {
		return time;
	}

	public Integer getTotDaysInArow() {
		return totDaysInArow;
	}

	public String getTypeCode() {
		return typeCode;
	}

    /**
     * Uses the same non-null, non-empty test that getNameExtended uses to decide whether to add
     * the nickname.
     */
    public boolean hasNickname() {
        return nickname != null && !nickname.isEmpty();
    }

    public boolean isAntitheftOn() {
        return isAntitheftOn;
    }

    /**
     * Boxed and never initialized, so it returns null until setIsCurrentBike is called.
     */
    public Boolean isCurrentBike() {
        return isCurrentBike;
    }

    public boolean isInAlarm() {
        return isInAlarm;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isPlus() {
        return isPlus;
    }

    /**
     * Looks only at the first entry of boardServices. Returns true when the list is non-null and
     * that entry equals 0, and false when the list is null or the entry differs.
     */
    public boolean isTrackAndTrace() {
        if(boardServices != null && boardServices.get(0) == 0){
            return true;
        }
        return false;
    }

    public void setBarCodeMap(List<String> barCodeMap) {
		this.barCodeMap = barCodeMap;
	}

	public void setBatterySerial(String batterySerial) {
		this.batterySerial = batterySerial;
	}

	public void setBikeFrameSn(String bikeFrameSn) {
		this.bikeFrameSn = bikeFrameSn;
	}

	public void setBikeSerial(String bikeSerial) {
		this.bikeSerial = bikeSerial;
	}

	public void setBoardServices(List<Integer> boardServices) {
		this.boardServices = boardServices;
	}

	public void setBrandEntity(BikeBrandEntity brandEntity) {
		this.brandEntity = brandEntity;
	}

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public void setCo2(Integer co2) {
		this.co2 = co2;
	}

    /**
     * Assign the current assist level
     *
     * @param assistLevel Assist level
     */
    public void setControllerAssistantLevel(Integer assistLevel) {
        // Stored in currentAssistLevel, which getControllerAssistantLevel reads back. The value is
        // not compared with the min and max levels.
        this.currentAssistLevel = assistLevel;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

	public void setId(String id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

    /**
     * Assign if the anti-theft system is on or off
     *
     * @param isAntitheftOn True if the anti-theft system is on, false otherwise
     */
    public void setIsAntitheftOn(boolean isAntitheftOn) {
        // Switching anti-theft off also clears the alarm flag. Switching it on leaves the alarm
        // flag as it was.
        this.isAntitheftOn = isAntitheftOn;
        if(!isAntitheftOn){
            isInAlarm = false;
        }
    }

    public void setIsCurrentBike(Boolean isCurrentBike) {
        this.isCurrentBike = isCurrentBike;
    }

    /**
     * Assign if the bike is in alarm or not
     *
     * @param inAlarm True if the bike is in alarm, false otherwise
     */
    public void setIsInAlarm(boolean inAlarm) {
        // Sets the alarm flag directly, whether or not anti-theft is on.
        isInAlarm = inAlarm;
    }

    /**
     * Assign if the bike is locked or unlocked
     *
     * @param isLocked True if the bike is locked, false otherwise
     */
    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public void setIsPlus(boolean plus) {
        isPlus = plus;
    }

    public void setKm(Double km) {
		this.km = km;
	}

	public void setLastLatitude(Float lastLatitude) {
		this.lastLatitude = lastLatitude;
	}

	public void setLastLongitude(Float lastLongitude) {
		this.lastLongitude = lastLongitude;
	}

	public void setLastUsedDate(String lastUsedDate) {
		this.lastUsedDate = lastUsedDate;
	}


	/**
     * Assign the maximum assist level value of the ebike
     *
     * @param maxAssistLevel Maximum assist level value of the ebike
     */
    public void setMaxAssistLevel(Integer maxAssistLevel){
        // Not compared with minAssistLevel or with the current level.
        this.maxAssistLevel = maxAssistLevel;
    }

    /**
     * Assign the minimum assist level value of the ebike
     *
     * @param minAssistLevel Minimum assist level value of the ebike
     */
    public void setMinAssistLevel(Integer minAssistLevel){
        this.minAssistLevel = minAssistLevel;
    }

	public void setName(String name) {
		this.name = name;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public void setTime(Integer time) {
		this.time = time;
	}

	public void setTotDaysInArow(Integer totDaysInArow) {
		this.totDaysInArow = totDaysInArow;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}
}
