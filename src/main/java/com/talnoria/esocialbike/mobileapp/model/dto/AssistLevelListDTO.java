/*
 * Holds one assist level entry: its code, a description and the bike model it applies to, as plain
 * getter and setter state. BatteryDiagnosticDataDTO keeps a list of these, and being Serializable
 * lets that list serialize with it.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;

public class AssistLevelListDTO implements Serializable {
    private String assistLevel;
    private String assistLevelDescription;
    private String bikeModel;

    public String getAssistLevel() {
        return assistLevel;
    }

    public String getAssistLevelDescription() {
        return assistLevelDescription;
    }

    public String getBikeModel() {
        return bikeModel;
    }

    public void setAssistLevel(String assistLevel) {
        this.assistLevel = assistLevel;
    }

    public void setAssistLevelDescription(String assistLevelDescription) {
        this.assistLevelDescription = assistLevelDescription;
    }

    public void setBikeModel(String bikeModel) {
        this.bikeModel = bikeModel;
    }
}
