/*
 * Holds one donation entry as Gson deserializes it, with the id filled from either "reward_id" or
 * "id", and exposes image paths resolved against the API host. A static helper copies display
 * fields from a redeemable-item lookup onto a UserReward.
 */
package com.galberia.toojays.modal;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.galberia.adapters.AdapterMarker;
import com.galberia.api.ApiConfig;
import com.galberia.models.RedeemableItem;
import com.galberia.models.UserReward;

import java.io.Serializable;
import java.util.HashMap;

public class ModelDonate implements Serializable {
    @SerializedName(value = "reward_id",alternate = "id")
    private int id;

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "message")
    private String message;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "image_url")
    private String image_url;

    @SerializedName(value = "thumb_image")
    private String thumbnail;

    @SerializedName(value = "redeeemableId")
    private int redeeemableId;

    /**
     * A fixed serialVersionUID keeps the serialized form compatible across builds, instead of one
     * computed from the class shape.
     */
    private static final long serialVersionUID = -3670482446666402782L;

    public enum Expiry implements AdapterMarker {
        TODAY, TOMORROW, THIS_WEEK, OLDER_THAN_WEEK, EMPTY
    }

    /**
     * Looks up the item's redeemable id as a string key (12 becomes "12") and copies the
     * description, image, name, thumbnail and discount onto the UserReward in place; with no
     * match, the item is left unchanged.
     */
    public static void updateDonateList(UserReward item, HashMap<String, RedeemableItem> map) {
        RedeemableItem redeemableItem = map.get("" + item.getRedeemableId());
        if (redeemableItem != null) {
            item.setDescription(redeemableItem.getDescription());
            item.setImage(redeemableItem.getImage());
            item.setName(redeemableItem.getName());
            item.setThumbnail(redeemableItem.getThumbImage());
            item.setDiscountAmount(redeemableItem.getDiscountAmount());
        }
    }

    public int getRedeeemableId() {
        return redeeemableId;
    }

    public void setRedeeemableId(int redeeemableId) {
        this.redeeemableId = redeeemableId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An empty or null path comes back as stored. A relative path is prefixed with the default API
     * URL, so "/img/a.png" becomes that URL plus "/img/a.png", while http or https URLs pass
     * through unchanged. setImage stores the raw value, so this resolution happens on every read.
     */
    public String getImage() {
        if(!TextUtils.isEmpty(image_url)) {
            if(!URLUtil.isNetworkUrl(image_url)) {
                return ApiConfig.getDefaultApiUrl() + image_url;
            } else {
                return image_url;
            }
        }
        return image_url;
    }

    public void setImage(String image_url) {
        this.image_url = image_url;
    }

    /**
     * Resolves the thumbnail path the same way getImage does.
     */
    public String getThumbnail() {
        if(!TextUtils.isEmpty(thumbnail)) {
            if(!URLUtil.isNetworkUrl(thumbnail)) {
                return ApiConfig.getDefaultApiUrl() + thumbnail;
            } else {
                return thumbnail;
            }
        }

        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

}
