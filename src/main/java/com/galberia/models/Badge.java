/*
 * Holds one badge read from JSON through @SerializedName keys; its fields are primitives, so
 * missing keys read as 0 or false.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Badge implements Serializable {
    @SerializedName("id")
    private int id;

    /**
     * Read from the key published; the accessors are isPublished and setPublished.
     */
    @SerializedName("published")
    private boolean isPublished;

    @SerializedName("challenge_campaign_id")
    private int challengeCampaignId;

    @SerializedName("public_url")
    private String publicUrl;

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChallengeCampaignId() {
        return challengeCampaignId;
    }

    public void setChallengeCampaignId(int challengeCampaignId) {
        this.challengeCampaignId = challengeCampaignId;
    }

    public boolean isPublished() {
        return isPublished;
    }

    public void setPublished(boolean published) {
        isPublished = published;
    }

    private static final long serialVersionUID = 4895007734743216461L;

}
