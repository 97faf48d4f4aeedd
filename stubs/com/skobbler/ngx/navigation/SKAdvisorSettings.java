// Stand-in of the map SDK (com.skobbler.ngx), which is not served: how navigation advice is given
// (language, voice, text-to-speech, paths of the advisor files). Kept by SKRouteManager.
package com.skobbler.ngx.navigation;

public class SKAdvisorSettings {

    public enum SKAdvisorLanguage {
        LANGUAGE_EN,
        LANGUAGE_IT,
        LANGUAGE_DE,
        LANGUAGE_FR
    }

    public enum SKAdvisorType {
        TEXT_TO_SPEECH
    }

    private SKAdvisorLanguage language = SKAdvisorLanguage.LANGUAGE_EN;
    private SKAdvisorType advisorType = SKAdvisorType.TEXT_TO_SPEECH;
    private String advisorVoice;
    private String advisorConfigPath;
    private String resourcePath;

    public SKAdvisorSettings() {
    }

    public void setLanguage(SKAdvisorLanguage language) {
        this.language = language;
    }

    public void setAdvisorType(SKAdvisorType advisorType) {
        this.advisorType = advisorType;
    }

    public void setAdvisorVoice(String advisorVoice) {
        this.advisorVoice = advisorVoice;
    }

    public void setAdvisorConfigPath(String advisorConfigPath) {
        this.advisorConfigPath = advisorConfigPath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }
}
