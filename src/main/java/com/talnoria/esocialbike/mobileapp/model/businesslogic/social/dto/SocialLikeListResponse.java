/*
 * Wraps one page of likers. Gson fills count from "totalItems" and the list from "list". The list
 * setter, setSocialCommentBeanList, stores SocialLikeBean items into the same field that
 * getSocialLikeBeanList returns.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocialLikeListResponse {

    @SerializedName("totalItems")
    private int count;

    @SerializedName("list")
    private List<SocialLikeBean> mSocialLikeBeanList;

    public SocialLikeListResponse() {
    }

    public int getCount() {
        return count;
    }

    public List<SocialLikeBean> getSocialLikeBeanList() {
        return mSocialLikeBeanList;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSocialCommentBeanList(List<SocialLikeBean> mSocialLikeBeanList) {
        this.mSocialLikeBeanList = mSocialLikeBeanList;
    }
}
