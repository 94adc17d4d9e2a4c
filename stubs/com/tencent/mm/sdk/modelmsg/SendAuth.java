// Stand-in for the WeChat SDK: the sign-in request and its answer. The answer also carries the user
// details that the real app would fetch from the sign-in service with the code.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
        /**
         * The WeChat SDK's SendAuth.Resp has code, state, url, lang and country, while the fields
         * from openId to city exist only in this stub.
         */
        public String openId;
        public String nickname;
        public String headImgUrl;
        public String sex;
        public String province;
        public String city;

        public Resp() {
        }

        public Resp(Bundle b) {
            fromBundle(b);
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putString("_wxapi_sendauth_resp_code", code);
            b.putString("_wxapi_sendauth_resp_state", state);
            b.putString("_wxapi_sendauth_resp_openid", openId);
            b.putString("_wxapi_sendauth_resp_nickname", nickname);
            b.putString("_wxapi_sendauth_resp_headimgurl", headImgUrl);
            b.putString("_wxapi_sendauth_resp_sex", sex);
            b.putString("_wxapi_sendauth_resp_province", province);
            b.putString("_wxapi_sendauth_resp_city", city);
        }

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            code = b.getString("_wxapi_sendauth_resp_code");
            state = b.getString("_wxapi_sendauth_resp_state");
            openId = b.getString("_wxapi_sendauth_resp_openid");
            nickname = b.getString("_wxapi_sendauth_resp_nickname");
            headImgUrl = b.getString("_wxapi_sendauth_resp_headimgurl");
            sex = b.getString("_wxapi_sendauth_resp_sex");
            province = b.getString("_wxapi_sendauth_resp_province");
            city = b.getString("_wxapi_sendauth_resp_city");
        }
    }
}
