// Stand-in for the Weibo SDK: requests are only recorded (sentRequests); an answer comes back only as an
// Intent whose extras hold "_weibo_resp_errcode" (and optionally "_weibo_resp_errstr", "_weibo_transaction").
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class WeiboShareSDK {
    private static final String TAG = "WeiboShareSDK";
    private static final List<BaseRequest> SENT = new ArrayList<BaseRequest>();

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                Log.d(TAG, "registerApp " + appKey);
                return true;
            }

            // Only logs, stores the request in SENT and returns true, whereas the Weibo SDK passes
            // the request to the Weibo client, which shows its share screen.
            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                Log.d(TAG, "sendRequest from " + activity.getClass().getSimpleName());
                SENT.add(request);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = extras.getInt("_weibo_resp_errcode");
                resp.errMsg = extras.getString("_weibo_resp_errstr");
                resp.transaction = extras.getString("_weibo_transaction");
                handler.onResponse(resp);
                return true;
            }
        };
    }

    /** Every request sent through any IWeiboShareAPI, in order. */
    public static List<BaseRequest> sentRequests() {
        return SENT;
    }
}
