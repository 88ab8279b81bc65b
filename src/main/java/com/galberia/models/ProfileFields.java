/*
 * Gson-mapped definition of one profile question. It carries a code, name, hint, options, size and
 * the mandatory and updatable flags, plus a raw type string. getData_type maps that string onto
 * the TypeOfQuestion enum. The answer field holds the response text and has no annotated JSON key.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProfileFields implements Serializable {

    private static final long serialVersionUID = 8640202267302341184L;
    /**
     * Kinds of question that getData_type can return; the raw strings it accepts differ from these
     * names in one case, RT.
     */
    public enum TypeOfQuestion {
        MCSA, MCMA, SL, ML, RT, DT, EMail, PH, NU
    }

    @SerializedName(value = "code")
    private String code;

    @SerializedName(value = "created_at")
    private String createdAt;

    @SerializedName(value = "data_type")
    private String data_type;

    @SerializedName(value = "hint")
    private String hint;

    @SerializedName(value = "id")
    private int id;

    @SerializedName(value = "mandatory")
    private boolean mandatory;

    @SerializedName(value = "name")
    private String name;

    /**
     * JSON key "options"; the list is returned as the stored reference, not a copy.
     */
    @SerializedName(value = "options")
    private ArrayList<String> arrOptions;

    @SerializedName(value = "size")
    private int size;

    @SerializedName(value = "updatable")
    private boolean updatable;

    @SerializedName(value = "updated_at")
    private String updatedAt;

    /**
     * Not annotated, so Gson fills it only from a key literally named "answer". The getAnswers and
     * setAnswers pair holds this single string.
     */
    private String answer;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Matches the raw type case-insensitively, so "mcsa" and "MCSA" both give MCSA. The string
     * "RATING" maps to RT, and the text "RT" itself matches no branch. Any unmatched value falls
     * back to ML. A null data_type throws a NullPointerException on the first comparison, because
     * equalsIgnoreCase is called on it.
     */
    public TypeOfQuestion getData_type() {
        if (data_type.equalsIgnoreCase("MCSA"))
            return TypeOfQuestion.MCSA;
        else if (data_type.equalsIgnoreCase("MCMA"))
            return TypeOfQuestion.MCMA;
        else if (data_type.equalsIgnoreCase("RATING"))
            return TypeOfQuestion.RT;
        else if (data_type.equalsIgnoreCase("ML"))
            return TypeOfQuestion.ML;
        else if (data_type.equalsIgnoreCase("DT"))
            return TypeOfQuestion.DT;
        else if (data_type.equalsIgnoreCase("EMail"))
            return TypeOfQuestion.EMail;
        else if (data_type.equalsIgnoreCase("PH"))
            return TypeOfQuestion.PH;
        else if (data_type.equalsIgnoreCase("SL"))
            return TypeOfQuestion.SL;
        else if (data_type.equalsIgnoreCase("NU"))
            return TypeOfQuestion.NU;
        else
            return TypeOfQuestion.ML;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getArrOptions() {
        return arrOptions;
    }

    public void setArrOptions(ArrayList<String> arrOptions) {
        this.arrOptions = arrOptions;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getAnswers() {
        return answer;
    }

    public void setAnswers(String answer) {
        this.answer = answer;
    }
}
