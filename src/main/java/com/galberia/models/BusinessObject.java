package com.galberia.models;

import java.io.Serializable;

/**
 * Base of the models the server creates (users, cards, check-ins, redemptions). A parsed object
 * counts as created unless a parser marks it otherwise.
 */
public class BusinessObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not part of any API payload, so Gson and storage skip it; null means created.
     */
    private transient Boolean creationStatus;

    public boolean getCreationStatus() {
        return creationStatus == null || creationStatus;
    }

    public void setCreationStatus(boolean creationStatus) {
        this.creationStatus = creationStatus;
    }
}
