// Stand-in for the WeChat SDK: requests are only recorded (sentRequests); an answer comes back only as an
// Intent handed to handleIntent, whose extras hold a BaseResp written by toBundle. Nothing is granted here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {
    private static final String TAG = "WXAPI";
    private static final List<BaseReq> SENT = new ArrayList<BaseReq>();

    private WXAPIFactory() {
    }

    /**
     * The context and checkSignature arguments are ignored, so no signature is checked, unlike the
     * WeChat SDK, which checks the WeChat client's signature when checkSignature is true.
     */
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.d(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.d(TAG, "sendReq type " + req.getType() + " from " + appId);
                SENT.add(req);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey("_wxapi_command_type")) {
                    return false;
                }
                BaseResp resp;
                switch (extras.getInt("_wxapi_command_type")) {
                case 1:
                    resp = new SendAuth.Resp(extras);
                    break;
                case 2:
                    resp = new SendMessageToWX.Resp();
                    resp.fromBundle(extras);
                    break;
                // Only sign-in and share answers are read; requests from WeChat give false and
                // onReq is never called, unlike the WeChat SDK, which passes such requests to
                // onReq.
                default:
                    return false;
                }
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** Every request sent through any IWXAPI, in order. */
    public static List<BaseReq> sentRequests() {
        return SENT;
    }
}
