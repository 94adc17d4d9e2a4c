/*
 * Abstract base activity that, on creation, registers a receiver for
 * ConnectivityManager.CONNECTIVITY_ACTION, queues an initial network check on its own handler,
 * makes the window full-screen with no title, and then runs the subclass hooks getIntentData,
 * getLayout, initView, initListener and initData in that order. The handler checks Wi-Fi and then
 * mobile, writes the result into MozikApplication's networkAvaible flag, and shows a toast for a
 * mobile connection or for no connection; isNetWrokAvaible reads that same flag back. The activity
 * adds itself to the application in onCreate and, in onDestroy, removes itself and unregisters the
 * receiver.
 */
package com.dalverio.mozik.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalverio.mozik.R;
import com.dalverio.mozik.common.MozikApplication;
import com.dalverio.mozik.receiver.ConnectionChangeReceiver;
import com.google.gson.Gson;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * One Gson instance per activity, for subclasses to parse or build JSON.
     */
    protected Gson gson = new Gson();
    /**
     * Points at this activity; it is set in onCreate and again in onResume, and onClick uses it to
     * finish.
     */
    public Activity mActivity;
    /**
     * After a NETCHANGE pass this holds the mobile state, because the mobile check overwrites the
     * Wi-Fi result; the no-network log prints that value.
     */
    private NetworkInfo.State state;
    private ConnectivityManager mConnectivityManager;
    private ConnectionChangeReceiver mNetworkStateReceiver;

    /**
     * The what code that makes baseHandler run the connectivity check.
     */
    public static final int NETCHANGE = 1;
    /**
     * Created during construction without a Looper argument, so it is tied to the looper of the
     * thread that builds the activity, normally the main thread, where the toasts are shown.
     */
    public Handler baseHandler = new Handler() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NETCHANGE:
                    // Becomes true if Wi-Fi or mobile is connected; when both are, both branches
                    // run and the mobile toast still shows.
                    boolean w_flag = false;
                    mConnectivityManager = (ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);
                    //获取wifi连接状态
                    NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // A missing NetworkInfo counts as UNKNOWN, so it is treated as not connected.
                    state = info != null ? info.getState() : NetworkInfo.State.UNKNOWN;
                    if (NetworkInfo.State.CONNECTED == state) {
                        w_flag = true;
                        MozikApplication.getInstance().networkAvaible = true;
                        Log.v("ConnectionChange", state + "  Wifi网络");
                        Log.v("ConnectionChange", BaseActivity.this + "  网络状态监测");
                    }
                    //获取GPRS连接状态
                    info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    state = info != null ? info.getState() : NetworkInfo.State.UNKNOWN;
                    if (NetworkInfo.State.CONNECTED == state) {
                        w_flag = true;
                        MozikApplication.getInstance().networkAvaible = true;
                        Toast.makeText(BaseActivity.this, getString(R.string.your_network_is_mobile), Toast.LENGTH_LONG).show();
                        Log.v("ConnectionChange", state + "  手机网络");
                        Log.v("ConnectionChange", BaseActivity.this + "  网络状态监测");
                    }

                    // The application flag is cleared only when neither type is CONNECTED; for
                    // example, Wi-Fi DISCONNECTED with mobile UNKNOWN lands here.
                    if (!w_flag) {
                        MozikApplication.getInstance().networkAvaible = false;
                        Toast.makeText(BaseActivity.this, getString(R.string.your_network_has_disconnected), Toast.LENGTH_LONG).show();
                        Log.v("ConnectionChange", state + "  没有网络连接");
                        Log.v("ConnectionChange", BaseActivity.this + "  网络状态监测");
                    }
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and released in onDestroy; the receiver is given this
        // activity.
        mNetworkStateReceiver = new ConnectionChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, intentFilter);

        // sendMessage only queues the message, so the first check runs after onCreate returns, not
        // before the subclass hooks.
        Message message = Message.obtain();
        message.what = NETCHANGE;
        baseHandler.sendMessage(message);

        this.mActivity = this;
        PushAgent.getInstance(mActivity).onAppStart();

        super.onCreate(savedInstanceState);

        ((MozikApplication) getApplication()).addActivity(this);
        // requestWindowFeature has to be called before setContentView, which is why the title and
        // full-screen setup come before the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Mask and value are the same flag, so only FLAG_FULLSCREEN is turned on and other window
        // flags keep their values.
        window.setFlags(flag, flag);

        // getIntentData runs before the layout is set; initView follows setContentView so views
        // can be looked up, and initData comes last, after listeners are attached.
        getIntentData();
        setContentView(getLayout());
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        ((MozikApplication) getApplication()).removeActivity(this);
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mNetworkStateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        this.mActivity = this;
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected abstract int getLayout();

    protected void getIntentData() {
    }

    protected abstract void initView();

    protected void initListener() {
    }

    protected abstract void initData();

    /**
     * Casts the result of findViewById to whatever type the caller assigns it to; a mismatched
     * type throws ClassCastException at the call site, and an id not in the layout gives null.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) super.findViewById(id);
    }

    /**
     * 判断网络是否可用
     *
     * @return true:network is avaible;false:network is unavaible
     */
    protected boolean isNetWrokAvaible() {
        // Reads the flag that baseHandler writes rather than asking ConnectivityManager again, so
        // it reflects the latest handled NETCHANGE.
        MozikApplication application = MozikApplication.getInstance();
        return application.networkAvaible;
    }

    /**
     * Only the iv_back id is handled, by finishing the activity; any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                mActivity.finish();
                break;
        }
    }

}
