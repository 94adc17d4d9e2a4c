package com.dalverio.mozik.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalverio.mozik.R;
import com.dalverio.mozik.base.BaseActivity;
import com.dalverio.mozik.bean.UserInfo;
import com.dalverio.mozik.bean.UserUtils;
import com.dalverio.mozik.common.Action;
import com.dalverio.mozik.common.MozikApplication;
import com.dalverio.mozik.service.MusicService;
import com.dalverio.mozik.utils.SpUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 微信登录. The request goes out through MozikApplication.WXapi; WXEntryActivity stores the answer
 * in MozikApplication.baseResp and closes, so it is picked up here in onResume.
 */
public class LoginActivity extends BaseActivity {

	private View ib_login;
	private TextView tv_login_tip;

	@Override
	protected int getLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void initView() {
		ib_login = findViewById(R.id.ib_login);
		tv_login_tip = (TextView) findViewById(R.id.tv_login_tip);
	}

	@Override
	protected void initListener() {
		ib_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "mozik_login";
				MozikApplication.WXapi.sendReq(req);
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!(MozikApplication.baseResp instanceof SendAuth.Resp)) {
			return;
		}
		SendAuth.Resp resp = (SendAuth.Resp) MozikApplication.baseResp;
		MozikApplication.baseResp = null;
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			// 取消或拒绝: 仍未登录 (WXEntryActivity has shown the toast)
			tv_login_tip.setText("登录未完成");
			return;
		}
		UserInfo user = new UserInfo();
		user.userid = resp.openId;
		user.username = resp.nickname;
		user.avatar_url = resp.headImgUrl;
		user.gender = resp.sex;
		user.province = resp.province;
		user.city = resp.city;
		user.platform = "weixin";
		UserUtils.setUser(this, user);
		SpUtils.setParam(this, "type", "weixin");
		// 上传用户信息并同步收藏
		startService(new Intent(this, MusicService.class)
				.setAction(Action.ACTION_UPDATEUSERSERVICE).putExtra("hasnew", "1"));
		finish();
	}
}
