package com.galberia.models;

import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.api.ApiConfig;

import java.io.Serializable;

public class ScratchItem implements Serializable {

    private static final long serialVersionUID = -5423221727488998760L;

    @SerializedName(value = "image_url")
    private String imageUrl;

    @SerializedName(value = "scratch_id")
    private int scratchId;

    public ScratchItem() {

    }

    public String getImageUrl() {
        // A relative value such as "/s/1.png" is returned with the base URL in front; an absolute
        // http or https URL is returned unchanged.
        if (URLUtil.isNetworkUrl(imageUrl))
            return imageUrl;
        else {
            return ApiConfig.getDefaultApiUrl() + imageUrl;
        }
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getScratchId() {
        return scratchId;
    }

    public void setScratchId(int scratchId) {
        this.scratchId = scratchId;
    }
}
