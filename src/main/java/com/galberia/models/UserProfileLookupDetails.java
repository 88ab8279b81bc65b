package com.galberia.models;

import java.io.Serializable;

/**
 * Answer of the profile lookup call; the app reads no fields of it.
 */
public class UserProfileLookupDetails implements Serializable {

    private static final long serialVersionUID = 1L;
}
