package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's answer to a feedback post: the id of the feedback it created.
 */
public class Feedback implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String createFeedbackId;

    public String getCreateFeedbackId() {
        return createFeedbackId;
    }
}
