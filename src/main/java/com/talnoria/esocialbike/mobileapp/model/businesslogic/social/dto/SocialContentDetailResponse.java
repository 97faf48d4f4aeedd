/*
 * Wraps a single post under the JSON key "contentDetail", which Gson maps to this field; the field
 * stays null when the key is absent.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

public class SocialContentDetailResponse {

    private SocialContentBean contentDetail;

    public SocialContentDetailResponse() {
    }

    public SocialContentBean getContentDetail() {
        return contentDetail;
    }

    public void setContentDetail(SocialContentBean contentDetail) {
        this.contentDetail = contentDetail;
    }

}
