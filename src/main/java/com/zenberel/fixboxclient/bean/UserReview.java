/*
 * Gson fills a review record's fields from the JSON key named in each @SerializedName, so a key
 * renamed on the server leaves that field at its default. The two inner classes describe the list
 * reply: a BaseInfo whose result holds totalCount and an array of reviews.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Description : 评论Bean
 */
public class UserReview implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("targetType")
    public int targetType;
    @SerializedName("toId")
    public int toId;
    @SerializedName("toName")
    public String toName;
    @SerializedName("sendId")
    public int sendId;
    @SerializedName("sendName")
    public String sendName;
    @SerializedName("rate")
    public int rate;
    @SerializedName("content")
    public String content;
    @SerializedName("createDate")
    public String createDate;

    public class UserReviewInfo extends BaseInfo {
        @SerializedName("result")
        public UserReviewResult result;

    }

    public class UserReviewResult {
        @SerializedName("totalCount")
        public int totalCount;
        @SerializedName("userReviews")
        public UserReview[] userReviews;

    }

}
