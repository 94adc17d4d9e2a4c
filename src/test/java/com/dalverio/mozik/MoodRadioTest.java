/*
 * Tests that a mood button on home starts the player with that mood's songs from the server, and
 * that a mood started after a favourite begins at the mood's own first song. The second test uses
 * FavoritesTest helpers to build and play a favourites list before returning home.
 */
package com.dalverio.mozik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverio.mozik.device.Device;
import com.dalverio.mozik.service.MusicService;
import com.dalverio.mozik.ui.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoodRadioTest {

    @Test
    public void moodButtonPlaysThatMoodsFirstSongFromTheServer() throws Exception {
        Activity home = Device.boot();
        home.findViewById(R.id.ib_happy).performClick();
        Device.until("the player plays", () -> Device.top() instanceof PlayerActivity
                && Device.service().getState() == MusicService.State.PLAY);
        Activity player = Device.top();
        // Settling lets the title reach tv_song before it is compared with the service's current
        // song.
        Device.settle();
        // "2" is the type the service reports while the happy mood plays, the same value the
        // second test waits for.
        assertEquals("2", Device.service().getCurrentType());
        String song = Device.service().getCurrentMusic().song_name;
        assertEquals(song, ((TextView) player.findViewById(R.id.tv_song)).getText().toString());
        assertTrue(Device.service().getCurrentPosition() > 0);
    }

    @Test
    public void aMoodAfterAFavouriteStartsAtItsFirstSong() throws Exception {
        Activity home = Device.boot();
        ListView list = FavoritesTest.loveEasyAndOpenFavourites(home, "101", "102", "103");
        // Tapping row 1 plays "102", which puts the service at index 1 of the favourites; the
        // happy mood that follows must still start at song "201" and not keep that index.
        list.performItemClick(list.getChildAt(1), 1, 1);
        FavoritesTest.playing("102");
        FavoritesTest.backToFavourites(list, 3);
        Device.top().onBackPressed();
        Device.until("home", () -> Device.top() == home);
        home.findViewById(R.id.ib_happy).performClick();
        Device.until("the mood plays", () -> "2".equals(Device.service().getCurrentType())
                && Device.service().getState() == MusicService.State.PLAY);
        assertEquals("201", Device.service().getCurrentMusic().id);
    }
}
