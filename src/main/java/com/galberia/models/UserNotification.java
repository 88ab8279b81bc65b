/*
 * Gson model of one notification, with each field bound to its JSON key; readAt is the only field
 * that can be changed after parsing.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One news item of the notifications response. A null read time means unread.
 */
public class UserNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;
    @SerializedName("message")
    private String message;
    @SerializedName("kind")
    private String kind;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Null until the item is read; setReadAt lets the app mark it as read locally.
     */
    @SerializedName("read_at")
    private String readAt;
    @SerializedName("user_survey_id")
    private String user_survey_id;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getKind() {
        return kind;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getReadAt() {
        return readAt;
    }

    /**
     * Any non-null value counts as read under the rule that null means unread.
     */
    public void setReadAt(String readAt) {
        this.readAt = readAt;
    }

    public String getUser_survey_id() {
        return user_survey_id;
    }
}
