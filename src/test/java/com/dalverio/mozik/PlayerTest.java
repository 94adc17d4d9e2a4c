/*
 * Robolectric tests of the player screen, reached through the happy mood whose songs have ids 201
 * to 205. happyPlayer boots, taps the mood and waits for playback; plays waits for a given song
 * id; drag feeds the activity a down, move and up event starting at point (160, 200). The tests
 * cover tap to pause and resume, sideways swipes past a quarter of the display width to change
 * song, a downward drag to collect, an upward drag to open sharing, the share buttons, and the
 * service's previous, next and list-fetching behaviour.
 */
package com.dalverio.mozik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverio.mozik.common.Action;
import com.dalverio.mozik.dao.MusicDao;
import com.dalverio.mozik.device.Device;
import com.dalverio.mozik.service.MusicService;
import com.dalverio.mozik.service.MusicService.State;
import com.dalverio.mozik.ui.PlayerActivity;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Boots, taps the happy mood (songs 201..205) and waits for its first song to play. */
    static Activity happyPlayer() throws Exception {
        Device.boot().findViewById(R.id.ib_happy).performClick();
        Device.until("the player plays", () -> Device.top() instanceof PlayerActivity
                && Device.service().getState() == State.PLAY);
        return Device.top();
    }

    static void plays(String id) {
        // Both state and id must match, so the earlier song still in PLAY does not pass the wait.
        Device.until("song " + id + " plays", () -> Device.service().getState() == State.PLAY
                && id.equals(Device.service().getCurrentMusic().id));
    }

    private static void drag(Activity player, float dx, float dy) {
        // All three events share downTime t and come 50 ms apart; move and up use the same end
        // point, so the gesture covers exactly (dx, dy).
        long t = SystemClock.uptimeMillis();
        player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        player.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160 + dx, 200 + dy, 0));
        player.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160 + dx, 200 + dy, 0));
    }

    @Test
    public void tapPausesAndResumesSwipesSkipCollectAndOpenSharing() throws Exception {
        Activity player = happyPlayer();
        MusicService service = Device.service();
        // A quarter of the display width is the swipe threshold these tests probe; on a 320-pixel
        // wide display quarter is 80, so a drag of -85 changes song and one of -75 does not.
        int quarter = player.getWindowManager().getDefaultDisplay().getWidth() / 4;
        player.findViewById(R.id.iv_play).performClick();
        assertEquals(State.PAUSE, service.getState());
        player.findViewById(R.id.iv_play).performClick();
        assertEquals(State.PLAY, service.getState());

        // Past the threshold, a drag to the left plays the next song (202) and one to the right
        // the previous one (201).
        drag(player, -quarter - 5, 0);
        plays("202");
        Device.settle();
        // "Jump Around" is the title the server gives song 202.
        assertEquals("Jump Around", ((TextView) player.findViewById(R.id.tv_song)).getText().toString());
        drag(player, quarter + 5, 0);
        plays("201");

        MusicDao dao = MusicDao.getInstance(player);
        // Inside the lock the newly collected row reads download 2; once the lock is released the
        // wait below expects 1, so the test sees both values in order.
        synchronized (dao) { // holds the finished download back until the first row is seen
            drag(player, 0, 60);
            assertEquals(2, dao.selectMusic("201").download);
        }
        Device.until("the download is marked", () -> dao.selectMusic("201").download == 1);
        // Notification 13's remote view is inflated into real views so the love icon's drawable
        // resource can be compared.
        Notification n = shadowOf((NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(13);
        ImageView love = n.contentView.apply(player, null).findViewById(R.id.status_love);
        assertEquals(R.drawable.status_bar_love_pressed, shadowOf(love.getDrawable()).getCreatedFromResId());

        // An upward drag opens the sharing panel rl_share instead of changing song.
        drag(player, 0, -60);
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_share).getVisibility());
    }

    @Test
    public void shareButtonsSendTheSongAndWeibosAnswerIsShown() throws Exception {
        Activity player = happyPlayer();
        // Clearing both recorded request lists first means the indices below count only these
        // three taps.
        WXAPIFactory.sentRequests().clear();
        WeiboShareSDK.sentRequests().clear();
        player.findViewById(R.id.ib_weixin).performClick();
        player.findViewById(R.id.ib_moment).performClick();
        player.findViewById(R.id.ib_weibo).performClick();
        List<?> wx = WXAPIFactory.sentRequests();
        // Each WeChat button sends one request, scene 0 for the chat button and 1 for moments; the
        // title "Bright Morning" is song 201's, and Weibo's request goes to its own list.
        assertEquals(2, wx.size());
        assertEquals(0, ((SendMessageToWX.Req) wx.get(0)).scene);
        assertEquals(1, ((SendMessageToWX.Req) wx.get(1)).scene);
        assertEquals("Bright Morning", ((SendMessageToWX.Req) wx.get(1)).message.title);
        SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) WeiboShareSDK.sentRequests().get(0);
        assertTrue(weibo.multiMessage.textObject.text.contains("Bright Morning"));

        // Weibo's reply is simulated as an ACTION_SINA intent with error code 0, delivered by
        // reflection because onNewIntent is protected; the expected toast text must follow.
        Intent answer = new Intent(Action.ACTION_SINA).putExtra("_weibo_resp_errcode", 0);
        ReflectionHelpers.callInstanceMethod(player, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** A swipe shorter than a quarter of the width, or a tap after a swipe, keeps the song. */
    @Test
    public void aShortSwipeOrATapAfterASwipeKeepsTheSong() throws Exception {
        Activity player = happyPlayer();
        int quarter = player.getWindowManager().getDefaultDisplay().getWidth() / 4;
        // -quarter + 5 stays short of the threshold, so index 0 is kept; -quarter - 5 then moves
        // to 202 at index 1.
        drag(player, -quarter + 5, 0);
        Device.settle();
        assertEquals(0, Device.service().getCurrentIndex());
        drag(player, -quarter - 5, 0);
        plays("202");
        long t = SystemClock.uptimeMillis();
        // A down and up at the same point with no move must not be read as a swipe carried over
        // from the last drag: the index stays 1.
        player.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 200, 0));
        player.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        Device.settle();
        assertEquals(1, Device.service().getCurrentIndex());
    }

    /** Going back from the first song keeps it playing, and play/pause keeps working. */
    @Test
    public void previousOnTheFirstSongKeepsPlaying() throws Exception {
        Activity player = happyPlayer();
        // previous at index 0 keeps song 201 playing, and the play button still pauses it
        // afterwards.
        Device.service().previous();
        Device.settle();
        assertEquals("201", Device.service().getCurrentMusic().id);
        assertEquals(State.PLAY, Device.service().getState());
        player.findViewById(R.id.iv_play).performClick();
        assertEquals(State.PAUSE, Device.service().getState());
    }

    /** Near the end of the mood's list, next fetches more songs from the server and plays on. */
    @Test
    public void nextAtTheEndOfTheListFetchesMoreAndPlaysOn() throws Exception {
        happyPlayer();
        // Four calls to next walk songs 202 to 205, indices 1 to 4, each waited for before the
        // next call.
        for (int i = 2; i <= 5; i++) {
            Device.service().next();
            plays("20" + i);
        }
        // The fifth next passes the last loaded song; playback reaches index 5 only after more
        // songs are fetched, and the song found there is 201.
        Device.service().next();
        Device.until("the sixth song plays", () -> Device.service().getCurrentIndex() == 5
                && Device.service().getState() == State.PLAY);
        assertEquals("201", Device.service().getCurrentMusic().id);
    }

    /** Opening the mood that already plays keeps its list: next then still plays the next song. */
    @Test
    public void reopeningThePlayingMoodKeepsItsList() throws Exception {
        Activity player = happyPlayer();
        // Going back to home and tapping happy again builds a new PlayerActivity; next then plays
        // 202, so the service kept its list and index.
        player.onBackPressed();
        Device.step();
        Device.top().findViewById(R.id.ib_happy).performClick();
        Device.until("the player is back", () -> Device.top() instanceof PlayerActivity && Device.top() != player);
        Device.settle();
        Device.service().next();
        plays("202");
    }
}
