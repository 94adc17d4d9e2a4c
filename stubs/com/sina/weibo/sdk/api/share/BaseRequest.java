// Stand-in for the Weibo SDK: a request the app hands to Weibo.
package com.sina.weibo.sdk.api.share;

public class BaseRequest {
    public String transaction;
}
