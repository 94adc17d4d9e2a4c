/*
 * Robolectric tests of the home screen, each driving the app through the Device helper: the first
 * start with its three-page guide, a later start with stored preferences, the hot-topic button,
 * and how connectivity broadcasts change the app's network flag and what a mood button then does.
 * The static helpers pageThroughGuide, nextButton and colour hold the guide and view lookups, and
 * pageThroughGuide finds each page's button through nextButton. connectivityChange sets the Wi-Fi
 * and, when asked, the mobile state, then broadcasts CONNECTIVITY_ACTION and steps, so the app's
 * receiver has run before the test asserts.
 */
package com.dalverio.mozik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverio.mozik.common.MozikApplication;
import com.dalverio.mozik.device.Device;
import com.dalverio.mozik.fragment.WelcomeFragment;
import com.dalverio.mozik.ui.PlayerActivity;
import com.dalverio.mozik.ui.SeminarActivity;
import com.dalverio.mozik.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Lets page 0's animation end, then taps each guide page's next button in turn. */
    static void pageThroughGuide(Activity screen) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.welcome_pager);
        // Ten seconds of clock pass before any tap, so page 0 has finished its animation when its
        // button is clicked.
        Device.advance(Duration.ofSeconds(10));
        // For pages 0, 1 and 2 the pager must show that page before its button is tapped, so a tap
        // that failed to turn the page fails on the next round; the tap on page 2 is the one the
        // first test expects to close the guide.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            nextButton(screen, page).performClick();
            // Stepping after each click lets the page change run before the next getCurrentItem
            // check.
            Device.step();
        }
    }

    /**
     * Finds the button through the WelcomeFragment whose "num" argument equals the page, because
     * several guide pages can be attached at once, each with its own ib_next, and a search by id
     * on the activity would not tell them apart.
     */
    static View nextButton(Activity screen, int page) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof WelcomeFragment && f.getArguments().getInt("num") == page) {
                return f.getView().findViewById(R.id.ib_next);
            }
        }
        // Fails the test instead of returning null when no attached guide fragment carries that
        // page number.
        throw new AssertionError("no guide page " + page);
    }

    /**
     * The cast throws ClassCastException if the view's background is not a plain ColorDrawable.
     */
    static int colour(Activity screen, int id) {
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void firstStartShowsHomeUnderTheGuideUntilItsLastPage() throws Exception {
        Activity home = Device.boot();
        for (int id : new int[] {R.id.ib_easy, R.id.ib_happy, R.id.ib_unhappy, R.id.ib_sleep, R.id.ib_dizzy, R.id.ib_fav}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        ViewPager guide = (ViewPager) home.findViewById(R.id.welcome_pager);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(3, guide.getAdapter().getCount());
        pageThroughGuide(home);
        // Once the guide is done, the logo is fully opaque, the default view fully transparent and
        // the pager GONE.
        assertEquals(1f, home.findViewById(R.id.logo).getAlpha(), 0f);
        assertEquals(0f, home.findViewById(R.id.defaultview).getAlpha(), 0f);
        assertEquals(View.GONE, guide.getVisibility());
        // Storing "1" under version2 at the end of the guide is the same value the later-start
        // test presets to skip it.
        assertEquals("1", SpUtils.getParam(home, "version2", ""));
        // The AnyVersion stand-in only logs the check it is asked for, with the address set before it
        assertTrue(ShadowLog.getLogsForTag("AnyVersion").get(0).msg.contains("https://www.release-host.example/Public/release.json"));
    }

    @Test
    public void laterStartKeepsTheGuideHiddenAndTheNightMode() throws Exception {
        // Both preferences are written before boot, so the home screen reads them as it starts:
        // version2 "1" hides the guide and isMoonMode "1" turns night mode on.
        SpUtils.setParam(Device.app(), "version2", "1");
        SpUtils.setParam(Device.app(), "isMoonMode", "1");
        Activity home = Device.boot();
        assertEquals(View.GONE, home.findViewById(R.id.welcome_pager).getVisibility());
        // Night mode shows as a 0xFF333333 root background and as the sun icon on the mode button.
        assertEquals(0xFF333333, colour(home, R.id.rootview));
        assertEquals(R.mipmap.icon_sun_normal,
                shadowOf(((ImageView) home.findViewById(R.id.ib_mode)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hotButtonOpensTheServersTopicPage() throws Exception {
        Activity home = Device.boot();
        View hot = home.findViewById(R.id.ib_hot);
        // The hot button may not be visible yet when boot returns, so the test waits for it
        // instead of checking at once.
        Device.until("the hot button", () -> hot.getVisibility() == View.VISIBLE);
        hot.performClick();
        Device.step();
        Activity topic = Device.top();
        assertTrue(topic instanceof SeminarActivity);
        // The expected address is the server_base_url resource plus "files/hot.html"; it must
        // appear both as the intent's "url" extra and as the last URL the topic page's WebView
        // loaded.
        String url = home.getString(R.string.server_base_url) + "files/hot.html";
        assertEquals(url, topic.getIntent().getStringExtra("url"));
        assertEquals(url, shadowOf((WebView) topic.findViewById(R.id.wv_seminar)).getLastLoadedUrl());
    }

    @Test
    public void networkLossIsNoticedAndMoodButtonsWaitForIt() throws Exception {
        Activity home = Device.boot();
        assertTrue(MozikApplication.getInstance().networkAvaible);
        // With Wi-Fi and mobile both off, the flag drops to false and a disconnected toast is
        // shown.
        connectivityChange(false, false);
        assertFalse(MozikApplication.getInstance().networkAvaible);
        assertEquals(home.getString(R.string.your_network_has_disconnected), ShadowToast.getTextOfLatestToast());
        // While offline, the sleep mood button leaves home on top and puts the
        // cannot-set-background notice in tv_notify instead of opening the player.
        home.findViewById(R.id.ib_sleep).performClick();
        Device.step();
        assertSame(home, Device.top());
        assertEquals(home.getString(R.string.title_activity_notifyCannotSetBackgroundImage),
                ((TextView) home.findViewById(R.id.tv_notify)).getText().toString());

        // With Wi-Fi back the same button opens PlayerActivity.
        connectivityChange(true, false);
        assertTrue(MozikApplication.getInstance().networkAvaible);
        home.findViewById(R.id.ib_sleep).performClick();
        Device.step();
        assertTrue(Device.top() instanceof PlayerActivity);

        connectivityChange(false, true); // mobile data only: still online, with a notice
        assertTrue(MozikApplication.getInstance().networkAvaible);
        assertEquals(home.getString(R.string.your_network_is_mobile), ShadowToast.getTextOfLatestToast());

        Device.network(false); // a Wi-Fi-only tablet: no mobile network at all
        // Mobile info set to null, with Wi-Fi off, must still leave the flag false; the broadcast
        // then has no mobile entry to find.
        shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_MOBILE, null);
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.step();
        assertFalse(MozikApplication.getInstance().networkAvaible);
    }

    /**
     * Mobile info is written only when mobile is true; when it is false the earlier mobile state
     * is left as it was, so a later call of (false, false) after (false, true) would still report
     * mobile as connected.
     */
    private static void connectivityChange(boolean wifi, boolean mobile) {
        Device.network(wifi);
        if (mobile) {
            shadowOf((ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_MOBILE, 0, true, true));
        }
        // Stepping after the broadcast lets the receiver run before the caller checks the flag or
        // the toast.
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.step();
    }
}
