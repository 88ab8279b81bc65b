/*
 * Gson-mapped membership program: name, description, joining cost, id and a recurring value, with
 * plain accessors. Serializable so it can be passed as a whole object.
 */
package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MembershipProgram implements Serializable {
    private static final long serialVersionUID = -6510581072937757444L;

    @SerializedName(value="description")
    private String description;

    @SerializedName(value = "cost_of_joining")
    private int costOfJoining;

    /**
     * The JSON key "name" fills programName.
     */
    @SerializedName(value = "name")
    private String programName;

    /**
     * The JSON key "id" fills membershipProgramId as an int.
     */
    @SerializedName(value = "id")
    private int membershipProgramId;

    @SerializedName(value = "recurring")
    private String recurring;

    public int getCostOfJoining() {
        return costOfJoining;
    }

    public void setCostOfJoining(int costOfJoining) {
        this.costOfJoining = costOfJoining;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public int getMembershipProgramId() {
        return membershipProgramId;
    }

    public void setMembershipProgramId(int membershipProgramId) {
        this.membershipProgramId = membershipProgramId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
