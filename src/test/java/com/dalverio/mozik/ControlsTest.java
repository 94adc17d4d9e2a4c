/*
 * Robolectric tests for the controls outside the app's screens: notification broadcasts, the lock
 * screen, media buttons and audio focus. Each test starts from PlayerTest.happyPlayer, after which
 * next leads to song 202 and previous back to 201. The tests drive MusicService only through
 * broadcasts, clicks, touch events or its focus listener, and read back its State. send steps the
 * device after broadcasting, so the receivers have acted before the next assertion.
 */
package com.dalverio.mozik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalverio.mozik.dao.MusicDao;
import com.dalverio.mozik.device.Device;
import com.dalverio.mozik.receiver.MediaButtonIntentReceiver;
import com.dalverio.mozik.service.MusicService;
import com.dalverio.mozik.service.MusicService.State;
import com.dalverio.mozik.ui.LockActivity;
import com.dalverio.mozik.ui.MainActivity;
import com.dalverio.mozik.ui.NullActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    private static void send(Intent intent) {
        Device.app().sendBroadcast(intent);
        Device.step();
    }

    private static State state() {
        return Device.service().getState();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationButtonsDriveTheServiceAndItsTapReturnsToTheApp() throws Exception {
        PlayerTest.happyPlayer();
        // Id 13 is the player's notification; its content intent is kept and used after the
        // service has been killed.
        Notification n = shadowOf((NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(13);
        assertNotNull(n);
        // TOGGLEPAUSE flips between PAUSE and PLAY, so two sends return to playing.
        send(new Intent(MusicService.TOGGLEPAUSE_ACTION));
        assertEquals(State.PAUSE, state());
        send(new Intent(MusicService.TOGGLEPAUSE_ACTION));
        assertEquals(State.PLAY, state());
        send(new Intent(MusicService.NEXT_ACTION));
        PlayerTest.plays("202");
        send(new Intent(MusicService.PREVIOUS_ACTION));
        PlayerTest.plays("201");
        MusicDao dao = MusicDao.getInstance(Device.app());
        // LOVE toggles the current song: the first send adds 201 to the favourites table, the
        // second removes it again.
        send(new Intent(MusicService.LOVE_ACTION));
        assertNotNull(dao.selectMusic("201"));
        send(new Intent(MusicService.LOVE_ACTION));
        assertNull(dao.selectMusic("201"));

        // After KILL_PROCESS_ACTION and one more step, no activity is on top and the state is
        // STOP.
        send(new Intent(MusicService.KILL_PROCESS_ACTION));
        Device.step();
        assertNull(Device.top());
        assertEquals(State.STOP, state());
        // The tap targets NullActivity, which still leads to MainActivity with no screen of the
        // app left open.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NullActivity.class.getName(), tap.getComponent().getClassName());
        Device.launch(tap);
        Device.until("home opens", () -> Device.top() instanceof MainActivity);
    }

    @Test
    public void screenOnShowsTheLockScreenWhoseButtonsPlayAndAnEdgeSwipeDismissesIt() throws Exception {
        PlayerTest.happyPlayer();
        // The default zone is changed so the lock screen's clock is checked against the device's
        // zone rather than a fixed one. It is restored right after the clock assertions.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-5:00")); // far from GMT+8
        send(new Intent(Intent.ACTION_SCREEN_ON));
        Device.until("the lock screen", () -> Device.top() instanceof LockActivity);
        Activity lock = Device.top();
        Calendar now = Calendar.getInstance();
        // The hour is HOUR_OF_DAY without padding, then ':'. The date line is month plus 1
        // (Calendar months start at 0), then 月, day, 日.
        assertTrue(text(lock, R.id.lock_time_01).startsWith(now.get(Calendar.HOUR_OF_DAY) + ":"));
        assertTrue(text(lock, R.id.lock_time_02).startsWith((now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日"));
        TimeZone.setDefault(zone);
        assertEquals("Bright Morning", text(lock, R.id.lock_song_01));
        assertEquals("Happy Band 1", text(lock, R.id.lock_song_02));
        // lock_next updates the lock screen's title at once and moves the player to song 202.
        lock.findViewById(R.id.lock_next).performClick();
        assertEquals("Jump Around", text(lock, R.id.lock_song_01));
        PlayerTest.plays("202");
        lock.findViewById(R.id.lock_pause).performClick();
        assertEquals(State.PAUSE, state());

        View decor = lock.getWindow().getDecorView();
        int width = decor.getWidth();
        long t = SystemClock.uptimeMillis();
        // The edge swipe goes down at x=2, makes eight moves of a tenth of the width each, and
        // goes up at 80%. On a 1080 px window the moves land at 110, 218 and so on up to 866.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
        for (int i = 1; i <= 8; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 2 + width * i / 10, 300, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 2 + width * 8 / 10, 300, 0));
        assertTrue(lock.isFinishing());
    }

    private static void press(int keyCode) {
        // The intent is sent explicitly to MediaButtonIntentReceiver and carries only a key-down
        // event.
        send(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(Device.app(), MediaButtonIntentReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
    }

    @Test
    public void mediaButtonsSkipToggleAndGoBack() throws Exception {
        PlayerTest.happyPlayer();
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        PlayerTest.plays("202");
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        // HEADSETHOOK pauses the playing song; the test polls until paused instead of checking
        // after a single step.
        Device.until("paused", () -> state() == State.PAUSE);
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        PlayerTest.plays("201");
    }

    @Test
    public void audioFocusLossesPauseButOnlyATransientOneResumesOnGain() throws Exception {
        PlayerTest.happyPlayer();
        // The listener is the one the service passed in its latest focus request, as recorded by
        // Robolectric's shadow AudioManager.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) Device.app()
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // changes[i] pairs with after[i]. A duckable loss keeps playing. A transient loss pauses
        // and the next gain resumes. A permanent loss pauses, and a later gain leaves it paused.
        int[] changes = {AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_GAIN};
        State[] after = {State.PLAY, State.PAUSE, State.PLAY, State.PAUSE, State.PAUSE};
        for (int i = 0; i < changes.length; i++) {
            focus.onAudioFocusChange(changes[i]);
            Device.step();
            assertEquals("after focus change " + changes[i], after[i], state());
        }
    }
}
