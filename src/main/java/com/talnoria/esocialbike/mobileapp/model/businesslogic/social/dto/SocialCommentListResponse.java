/*
 * Wraps one page of comments from the server. Gson reads "totalItems" into count and "list" into
 * the comment list. The count comes straight from the server and is not derived from the list. The
 * getter returns null when "list" is absent.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SocialCommentListResponse {

    @SerializedName("totalItems")
    private int count;

    @SerializedName("list")
    private List<SocialCommentBean> mSocialCommentBeanList;

    public SocialCommentListResponse() {
    }

    public int getCount() {
        return count;
    }

    public List<SocialCommentBean> getSocialCommentBeanList() {
        return mSocialCommentBeanList;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSocialCommentBeanList(List<SocialCommentBean> mSocialCommentBeanList) {
        this.mSocialCommentBeanList = mSocialCommentBeanList;
    }
}
