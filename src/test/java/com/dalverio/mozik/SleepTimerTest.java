/*
 * Tests the sleep timer kept in MozikApplication: choosing 30 minutes shows a countdown and pauses
 * playback when it runs out, and tapping the time button while a countdown runs cancels it,
 * clearing its state and setting its time to zero.
 */
package com.dalverio.mozik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalverio.mozik.common.MozikApplication;
import com.dalverio.mozik.device.Device;
import com.dalverio.mozik.service.MusicService;
import com.dalverio.mozik.ui.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Test
    public void thirtyMinutesCountDownThenPlaybackPauses() throws Exception {
        Activity home = Device.boot();
        // a long song, so that only the timer stops it
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2 * 60 * 60 * 1000, 0));
        home.findViewById(R.id.ib_sleep).performClick();
        Device.until("playing", () -> Device.top() instanceof PlayerActivity
                && Device.service().getState() == MusicService.State.PLAY);

        home.findViewById(R.id.ib_time).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_time).getVisibility());
        home.findViewById(R.id.ib_time_30).performClick();
        TextView time = home.findViewById(R.id.tv_time);
        Device.until("the countdown shows", () -> time.getVisibility() == View.VISIBLE);
        // The pattern accepts 30:00 or 29:50 to 29:59, since a few seconds may pass before the
        // text is read; the actual text is the failure message.
        assertTrue(time.getText().toString(), time.getText().toString().matches("(30:00|29:5\\d)"));

        // After 29 of the 30 minutes playback still runs; one more minute ends the countdown,
        // pauses the song and clears the countdown state.
        Device.advance(Duration.ofMinutes(29));
        assertEquals(MusicService.State.PLAY, Device.service().getState());
        Device.advance(Duration.ofMinutes(1));
        assertEquals(MusicService.State.PAUSE, Device.service().getState());
        assertFalse(MozikApplication.getInstance().getCountDownState());
    }

    @Test
    public void theTimeButtonCancelsARunningCountdown() throws Exception {
        Activity home = Device.boot();
        home.findViewById(R.id.ib_time).performClick();
        home.findViewById(R.id.ib_time_60).performClick();
        // The 60-minute choice is stored as 3600 seconds.
        assertEquals(3600, MozikApplication.getInstance().getCountDownTime());
        home.findViewById(R.id.ib_time).performClick();
        assertFalse(MozikApplication.getInstance().getCountDownState());
        assertEquals(0, MozikApplication.getInstance().getCountDownTime());
    }
}
