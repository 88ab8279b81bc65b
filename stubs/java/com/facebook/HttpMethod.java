// Stand-in for the Facebook SDK's HttpMethod (see FacebookSdkState).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
