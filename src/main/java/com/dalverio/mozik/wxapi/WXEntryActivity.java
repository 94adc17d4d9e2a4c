/*
 * Receives results from the WX API. onCreate and onNewIntent pass the incoming intent to
 * MozikApplication.WXapi.handleIntent, which calls back onReq or onResp. onResp stores the
 * response in MozikApplication.baseResp for other code to read, then closes the activity.
 */
package com.dalverio.mozik.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dalverio.mozik.common.MozikApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MozikApplication.WXapi = WXAPIFactory.createWXAPI(this, MozikApplication.WX_APP_ID,false);
		MozikApplication.WXapi.handleIntent(getIntent(),this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d("登录微信", "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		// Stored before the switch, so the response is kept whatever its error code.
		MozikApplication.baseResp = resp;
		String result="";
		
		// Cancel and auth-denied show a toast. Every branch, including ERR_OK and unknown codes,
		// finishes the activity.
		switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消登录";
        	Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            finish();
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = "登录失败";
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            finish();
            break;
        case BaseResp.ErrCode.ERR_OK:
            finish();
            break;
        default:
            finish();
            break;
        }
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // first launched the activity.
        setIntent(intent);
        MozikApplication.WXapi.handleIntent(intent, this);
        finish();
    }

}
