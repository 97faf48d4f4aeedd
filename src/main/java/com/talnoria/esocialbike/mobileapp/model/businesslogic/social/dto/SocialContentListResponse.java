/*
 * Wraps one page of posts. Gson reads "totalItems" into count and "list" into the list of
 * SocialContentBean. The count is taken from the server as is and is not checked against the list,
 * which is null if "list" is absent.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocialContentListResponse {

    @SerializedName("totalItems")
    private int count;

    @SerializedName("list")
    private List<SocialContentBean> mSocialContentBeanList;

    public SocialContentListResponse() {
    }

    public int getCount() {
        return count;
    }

    public List<SocialContentBean> getSocialContentBeanList() {
        return mSocialContentBeanList;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSocialContentBeanList(List<SocialContentBean> mSocialContentBeanList) {
        this.mSocialContentBeanList = mSocialContentBeanList;
    }
}
