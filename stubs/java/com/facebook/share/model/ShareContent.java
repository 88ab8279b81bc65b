// Stand-in for the Facebook SDK's share content base type (see com.facebook.FacebookSdkState).
package com.facebook.share.model;

public abstract class ShareContent {
}
