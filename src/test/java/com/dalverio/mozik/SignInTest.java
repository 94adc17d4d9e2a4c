/*
 * Tests WeChat sign-in and the syncing of likes with the server. signIn opens the sign-in screen
 * from the avatar, checks that a SendAuth request went out, and hands WXEntryActivity a
 * SendAuth.Resp bundle with the given code and open id. A successful answer stores uid, userid and
 * username, uploads local loves and stores the server's likes, and later loves and deletes are
 * mirrored; a cancelled answer leaves the sign-in screen on top and userid empty. server reads a
 * path under server_base_url over HTTP.
 */
package com.dalverio.mozik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverio.mozik.bean.UserInfo;
import com.dalverio.mozik.dao.UserDao;
import com.dalverio.mozik.device.Device;
import com.dalverio.mozik.service.MusicService;
import com.dalverio.mozik.ui.LoginActivity;
import com.dalverio.mozik.utils.SpUtils;
import com.dalverio.mozik.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInUploadsTheUserAndSyncsLikesBothWays() throws Exception {
        Activity home = Device.boot();
        // The nanoTime suffix gives each run a fresh open id, so likes stored by earlier runs
        // cannot satisfy the waits.
        String openId = "wx-sync-" + System.nanoTime();
        // the same WeChat user liked 305 on another phone
        String uid = new JSONObject(server("User/login?userid=" + openId)).getString("uid");
        server("Like/add?uid=" + uid + "&mid=305");
        ListView list = FavoritesTest.loveEasyAndOpenFavourites(home, "101");
        Activity favourites = Device.top();

        signIn(BaseResp.ErrCode.ERR_OK, openId);
        // Sign-in is done when favourites is back on top and the stored uid matches the server's.
        Device.until("signed in", () -> Device.top() == favourites && uid.equals(pref("uid")));
        assertEquals(openId, pref("userid"));
        assertEquals("Tester", pref("username"));
        assertEquals("Tester", ((TextView) favourites.findViewById(R.id.tv_name)).getText().toString());
        Device.until("local love uploaded", () -> liked(uid, "101"));
        // The like for 305, made only on the server, must reach the local database.
        Device.until("server like stored", () -> FavoritesTest.dao().selectMusic("305") != null);

        FavoritesTest.send(MusicService.NEXT_ACTION);
        FavoritesTest.playing("102");
        FavoritesTest.send(MusicService.LOVE_ACTION);
        Device.until("later love uploaded", () -> liked(uid, "102"));
        Device.until("rows", () -> list.getChildCount() > 0);
        // Row 0 must hold 101, as the wait below checks that 101 is no longer liked on the server.
        FavoritesTest.swipeLeftAndTap(list, 0, 0);
        Device.until("delete uploaded", () -> !liked(uid, "101"));
    }

    @Test
    public void cancelledAnswerLeavesTheUserSignedOut() throws Exception {
        FavoritesTest.openFavourites(Device.boot());
        signIn(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        Device.settle();
        assertTrue(Device.top() instanceof LoginActivity);
        // An empty userid is the default pref returns when nothing was stored.
        assertEquals("", pref("userid"));
    }

    @Test
    public void aStoredUserIsReadBackWithItsProvince() throws Exception {
        Device.boot();
        UserInfo user = new UserInfo();
        user.userid = "wx-stored";
        user.province = "Sichuan";
        // The user is saved and read back by userid to check that the province survives the round
        // trip.
        assertTrue(UserDao.getInstance(Device.app()).saveUser(user));
        assertEquals("Sichuan", UserDao.getInstance(Device.app()).selectUser("wx-stored").province);
    }

    /** The avatar opens sign-in; its button asks WeChat, whose answer comes back to WXEntryActivity. */
    static void signIn(int errCode, String openId) {
        Device.top().findViewById(R.id.iv_avatar).performClick();
        Device.until("sign-in screen", () -> Device.top() instanceof LoginActivity);
        // Clearing the recorded requests makes get(0) the one sent by the login button.
        WXAPIFactory.sentRequests().clear();
        Device.top().findViewById(R.id.ib_login).performClick();
        assertTrue(WXAPIFactory.sentRequests().get(0) instanceof SendAuth.Req);
        SendAuth.Resp r = new SendAuth.Resp();
        r.errCode = errCode;
        r.openId = openId;
        r.nickname = "Tester";
        // The avatar address points at a picture on the same server, so loading it needs no other
        // host.
        r.headImgUrl = Device.app().getString(R.string.server_base_url) + "files/app_1.png";
        Bundle b = new Bundle();
        r.toBundle(b);
        // Launching WXEntryActivity with the response bundle takes the place of WeChat returning
        // to the app.
        Device.launch(new Intent(Device.app(), WXEntryActivity.class).putExtras(b));
        Device.step();
    }

    static String pref(String key) {
        return (String) SpUtils.getParam(Device.app(), key, "");
    }

    static boolean liked(String uid, String mid) {
        // The server answers with the literal text "true" when the like exists.
        return server("Like/select?uid=" + uid + "&mid=" + mid).equals("true");
    }

    static String server(String path) {
        try (InputStream in = new URL(Device.app().getString(R.string.server_base_url) + path).openStream()) {
            // The reply is decoded as UTF-8, and any IOException is rethrown unchecked so the
            // lambdas passed to Device.until can call this.
            return new String(in.readAllBytes(), "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
