// Stand-in for the Weibo SDK: the message a share request carries.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
