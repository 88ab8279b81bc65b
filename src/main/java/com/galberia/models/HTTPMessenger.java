package com.galberia.models;

import java.io.Serializable;

/**
 * Holder kept on the user for messaging settings; the app reads no fields of it.
 */
public class HTTPMessenger implements Serializable {

    private static final long serialVersionUID = 1L;
}
