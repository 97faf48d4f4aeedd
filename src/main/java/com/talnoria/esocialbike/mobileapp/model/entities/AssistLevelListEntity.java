/*
 * Wraps a map from integer assist-level keys to string labels. The getter returns the stored map
 * itself, not a copy.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import java.util.Map;

/**
 * Entity with the available assists levels
 */
public class AssistLevelListEntity {
    private Map<Integer, String> assistMap;

    public Map<Integer, String> getAssistMap() {
        return assistMap;
    }

    public void setAssistMap(Map<Integer, String> assistMap) {
        this.assistMap = assistMap;
    }
}
