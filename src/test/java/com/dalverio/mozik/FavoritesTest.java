/*
 * Robolectric tests for the favourites screen: loving songs from the notification, their
 * downloads, the list's play modes, swipe-revealed row buttons and sharing. Most tests first love
 * some of the easy mood's songs with loveEasyAndOpenFavourites, which waits for the downloads and
 * opens the list with every row laid out. They then act on rows by index through getChildAt. State
 * is read back from MusicDao and MusicService, and marks turns each row's visible views into a
 * short string.
 */
package com.dalverio.mozik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverio.mozik.bean.Music;
import com.dalverio.mozik.common.Action;
import com.dalverio.mozik.bean.MusicUtils;
import com.dalverio.mozik.dao.MusicDao;
import com.dalverio.mozik.device.Device;
import com.dalverio.mozik.service.MusicService;
import com.dalverio.mozik.ui.FavoriteActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void favouritesListPlayModesAndRowDelete() throws Exception {
        ListView list = loveEasyAndOpenFavourites(Device.boot(), "101", "102", "103");
        assertEquals(3, list.getCount());
        // The rows follow the loving order 101, 102, 103 and show their numbers. The exception is
        // 103, which is still playing, so the play icon takes its number's place.
        assertEquals("1 iv_downloaded", marks(list, 0));
        assertEquals("2 iv_downloaded", marks(list, 1));
        assertEquals("iv_play iv_downloaded", marks(list, 2));

        list.performItemClick(list.getChildAt(0), 0, 0);
        playing("101");
        // While playing from the favourites list, the service reports current type "0".
        assertEquals("0", Device.service().getCurrentType());
        View mode = Device.top().findViewById(R.id.ib_collect);
        mode.performClick(); // shuffle
        mode.performClick(); // single
        // In single mode the end of 101 starts 101 again, so its position is back below half a
        // song.
        songEnds();
        playing("101");
        assertTrue(Device.service().getCurrentPosition() < Device.SONG_MS / 2); // started again
        mode.performClick(); // order

        // Back from the player to the list, still three rows, before a row is swiped.
        backToFavourites(list, 3);
        // Button 0 of the strip deletes: 102 leaves both the list and the database.
        swipeLeftAndTap(list, 1, 0);
        Device.step();
        assertEquals(2, list.getCount());
        assertNull(dao().selectMusic("102"));
        // In order mode the end of 101 skips the deleted 102 and plays 103.
        songEnds();
        playing("103");
        Device.step();
        assertEquals("iv_play iv_downloaded", marks(list, 1)); // the mark follows the song while the list shows
    }

    @Test
    public void lovedSongIsDownloadedPlayedFromItsFileAndGoesWithIt() throws Exception {
        ListView list = loveEasyAndOpenFavourites(Device.boot(), "101");
        Music m = dao().selectMusic("101");
        // download 1 marks a finished download; its file sits at MusicUtils' cache path for the
        // song's url.
        assertEquals(1, m.download);
        assertEquals(MusicUtils.getCacheMusicPath(m.url), m.location);
        assertTrue(new File(m.location).isFile());

        List<DataSource> played = new ArrayList<>();
        // The provider records every data source the player opens and gives each song SONG_MS of
        // length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(Device.SONG_MS, 0);
        });
        list.performItemClick(list.getChildAt(0), 0, 0);
        Device.until("favourites play", () -> "0".equals(Device.service().getCurrentType()));
        playing("101");
        // The last source opened is the local file, not the url.
        assertEquals(DataSource.toDataSource(m.location), played.get(played.size() - 1));

        // Unloving the playing song removes both its row and its file.
        send(MusicService.LOVE_ACTION); // unloved from the notification
        assertNull(dao().selectMusic("101"));
        assertFalse(new File(m.location).exists());
        Device.top().onBackPressed();
        Device.until("favourites", () -> Device.top() instanceof FavoriteActivity);
        assertEquals(0, list.getCount()); // no stale row left to swipe
    }

    @Test
    public void pendingDownloadsResumeWhenFavouritesOpenAndAFailedOneStaysPending() throws Exception {
        Activity home = Device.boot();
        for (String id : new String[] {"999", "104"}) { // the server has no song 999
            Music m = new Music();
            m.id = id;
            m.url = Device.app().getString(R.string.server_base_url) + "files/song_" + id + ".wav";
            // download 2 is the pending state that opening favourites resumes.
            m.download = 2;
            dao().addMusic(m);
        }
        ListView list = openFavourites(home);
        // 104 reaches the downloaded mark as row 1, while 999's row keeps only the download icon
        // and stays pending in the database.
        Device.until("104 downloaded", () -> list.getChildCount() == 2 && marks(list, 1).equals("2 iv_downloaded"));
        assertEquals("iv_download", marks(list, 0));
        assertEquals(2, dao().selectMusic("999").download);
    }

    @Test
    public void deletingTheRowAboveAndThenThePlayingRowPlaysTheSongAfterIt() throws Exception {
        ListView list = loveEasyAndOpenFavourites(Device.boot(), "101", "102", "103", "104");
        // Starts 102, the second row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        playing("102");
        backToFavourites(list, 4);
        // Deleting 101, the row above the playing song, shifts 102 to row 0, which is the row
        // deleted next.
        swipeLeftAndTap(list, 0, 0);
        Device.until("row deleted", () -> list.getChildCount() == 3);
        swipeLeftAndTap(list, 0, 0);
        playing("103");
        // After both deletions 103 is first, so the service's index is 0.
        assertEquals(0, Device.service().getCurrentIndex());
    }

    @Test
    public void rowMenuSharesThatRowsSongAndWeibosAnswerIsShown() throws Exception {
        ListView list = loveEasyAndOpenFavourites(Device.boot(), "101", "102");
        Activity favourites = Device.top();
        // Earlier requests are cleared so that index 0 is the request this share sends.
        WXAPIFactory.sentRequests().clear();
        // Button 1 of row 1's strip opens the share panel for that row's song, 102.
        swipeLeftAndTap(list, 1, 1);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.rl_share).getVisibility());
        favourites.findViewById(R.id.ib_moment).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests().get(0);
        // ib_moment shares to the WeChat timeline scene, with the song name as the message title.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(dao().selectMusic("102").song_name, req.message.title);

        // A Weibo answer with errcode 1 is handed to onNewIntent by reflection, as the activity
        // would receive it. The toast checked is the one shown for that code.
        Intent answer = new Intent(Action.ACTION_SINA).putExtra("_weibo_resp_errcode", 1);
        ReflectionHelpers.callInstanceMethod(favourites, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        assertEquals("取消发送", ShadowToast.getTextOfLatestToast());
    }

    static MusicDao dao() {
        return MusicDao.getInstance(Device.app());
    }

    static void send(String action) {
        Device.app().sendBroadcast(new Intent(action));
        Device.step();
    }

    /** Loves the easy mood's songs from the notification's love button, waits for their downloads. */
    static ListView loveEasyAndOpenFavourites(Activity home, String... ids) {
        // Opens the easy mood player. The first id must be the song it starts on, and each later
        // id the song after it.
        home.findViewById(R.id.ib_easy).performClick();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                send(MusicService.NEXT_ACTION);
            }
            playing(ids[i]);
            send(MusicService.LOVE_ACTION);
        }
        // Waits until no song is left for downloading before the list is opened.
        Device.until("downloads", () -> dao().selectMusicForDownLoading().isEmpty());
        return openFavourites(home);
    }

    static void playing(String id) {
        // The state and the song id must hold together, so a paused song or another song does not
        // count.
        Device.until("playing " + id, () -> Device.service().getState() == MusicService.State.PLAY
                && id.equals(Device.service().getCurrentMusic().id));
    }

    static void songEnds() {
        // Advances simulated time by one song length so the current song reaches its end.
        Device.advance(Duration.ofMillis(Device.SONG_MS));
    }

    static ListView openFavourites(Activity home) {
        // A single back press is expected to return from another screen to home.
        if (Device.top() != home) {
            Device.top().onBackPressed();
            Device.until("home", () -> Device.top() == home);
        }
        home.findViewById(R.id.ib_fav).performClick();
        Device.until("favourites", () -> Device.top() instanceof FavoriteActivity);
        ListView list = (ListView) Device.top().findViewById(R.id.slv_list);
        // Waits until every row has a child view, because getChildAt counts only laid-out rows.
        Device.until("rows", () -> list.getChildCount() == list.getCount());
        return list;
    }

    static void backToFavourites(ListView list, int rows) {
        Device.top().onBackPressed();
        // Waits until the list shows the expected number of rows again.
        Device.until("favourites", () -> Device.top() instanceof FavoriteActivity && list.getChildCount() == rows);
    }

    static void swipeLeftAndTap(ListView list, int row, int button) {
        View v = list.getChildAt(row);
        // The press starts at 80% of the list width, mid-row, and the drag goes to a quarter of
        // that. On a 1000 px list it moves from 800 to 200 within 60 ms.
        float x = 0.8f * list.getWidth(), y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x / 4, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x / 4, y, 0));
        // the row holds its content, then the button strip
        ((ViewGroup) ((ViewGroup) v).getChildAt(1)).getChildAt(button).performClick();
    }

    /** What a row shows: its number or the icon in its place, then the downloaded check. */
    static String marks(ListView list, int row) {
        // Visible views are joined with spaces and trimmed: a TextView gives its text, any other
        // view its resource entry name. For example, number 1 plus the check gives "1
        // iv_downloaded".
        String shown = "";
        for (int id : new int[] {R.id.tv_position, R.id.iv_play, R.id.iv_download, R.id.iv_downloaded}) {
            View v = list.getChildAt(row).findViewById(id);
            if (v.getVisibility() == View.VISIBLE) {
                shown += " " + (v instanceof TextView ? ((TextView) v).getText() : v.getResources().getResourceEntryName(id));
            }
        }
        return shown.trim();
    }
}
