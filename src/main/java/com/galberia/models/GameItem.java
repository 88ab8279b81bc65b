/*
 * Holds one game definition read by Gson. It carries a viral message, name, images-per-card count,
 * valid scratch codes as one string, game type, and a list of GamingLevel entries that Gson builds
 * from the nested gaming_levels array.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GameItem implements Serializable {

    private static final long serialVersionUID = -8648676276471269329L;
    @SerializedName("game_viral_message")
    private String gameViralMessage;

    @SerializedName("name")
    private String name;

    @SerializedName("images_on_card")
    private int imagesOnCard;

    /**
     * Kept as a single string; no splitting or checks happen in this class.
     */
    @SerializedName("scratch_valid_codes")
    private String scratchValidCodes;

    @SerializedName("game_type")
    private String gameType;

    @SerializedName("gaming_levels")
    private ArrayList<GamingLevel> gamingLevels;

    /**
     * Gson calls this no-arg constructor, so an absent gaming_levels key leaves an empty list,
     * though setGamingLevels(null) can still make it null.
     */
    public GameItem() {
        gamingLevels = new ArrayList<GamingLevel>();
    }

    public String getGameViralMessage() {
        return gameViralMessage;
    }

    public void setGameViralMessage(String gameViralMessage) {
        this.gameViralMessage = gameViralMessage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImagesOnCard() {
        return imagesOnCard;
    }

    public void setImagesOnCard(int imagesOnCard) {
        this.imagesOnCard = imagesOnCard;
    }

    public String getScratchValidCodes() {
        return scratchValidCodes;
    }

    public void setScratchValidCodes(String scratchValidCodes) {
        this.scratchValidCodes = scratchValidCodes;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    /**
     * Returns the stored list itself, so edits by a caller change this object.
     */
    public ArrayList<GamingLevel> getGamingLevels() {
        return gamingLevels;
    }

    public void setGamingLevels(ArrayList<GamingLevel> gamingLevels) {
        this.gamingLevels = gamingLevels;
    }

}
