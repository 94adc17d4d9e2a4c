/*
 * Robolectric tests for the home screen's drawer buttons: night mode, the promotion panel and the
 * guide. Each test boots to home with Device.boot, clicks a drawer button, lets the device step,
 * and checks the next screen or the stored preference. Colours are read through HomeTest.colour,
 * and the guide is ended through HomeTest.pageThroughGuide.
 */
package com.dalverio.mozik;

import static com.dalverio.mozik.HomeTest.colour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalverio.mozik.device.Device;
import com.dalverio.mozik.ui.FavoriteActivity;
import com.dalverio.mozik.ui.PlayerActivity;
import com.dalverio.mozik.ui.WelcomeActivity;
import com.dalverio.mozik.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import me.crosswall.lib.coverflow.core.PagerContainer;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void nightModeDarkensHomeAndTheScreensOpenedThenSwitchesBack() throws Exception {
        Activity home = Device.boot();
        home.findViewById(R.id.ib_mode).performClick();
        Device.step();
        // Night mode is kept as the String "1" or "0" under isMoonMode, which is why it is read
        // with a String default.
        assertEquals("1", SpUtils.getParam(home, "isMoonMode", ""));
        // 0xFF333333 is the dark background and 0xFFF5F5F5 the light one. Favourites and the
        // player, opened while night mode is on, must show the dark one too.
        assertEquals(0xFF333333, colour(home, R.id.rootview));
        home.findViewById(R.id.ib_fav).performClick();
        Device.step();
        assertTrue(Device.top() instanceof FavoriteActivity);
        assertEquals(0xFF333333, colour(Device.top(), R.id.ll_bg));
        // Each opened screen is finished and the device stepped, so home is back on top before its
        // next button is clicked.
        Device.top().finish();
        Device.step();
        home.findViewById(R.id.ib_easy).performClick();
        Device.step();
        assertTrue(Device.top() instanceof PlayerActivity);
        assertEquals(0xFF333333, colour(Device.top(), R.id.player_bg));
        Device.top().finish();
        Device.step();
        home.findViewById(R.id.ib_mode).performClick();
        Device.step();
        assertEquals("0", SpUtils.getParam(home, "isMoonMode", ""));
        assertEquals(0xFFF5F5F5, colour(home, R.id.rootview));
    }

    @Test
    public void promotionPanelShowsTheServersAppsAndOpensTheirLinks() throws Exception {
        Activity home = Device.boot();
        ViewPager pager = ((PagerContainer) home.findViewById(R.id.pager_container)).getViewPager();
        // The pager fills from the server's answer, so the test waits for its three pages before
        // using them.
        Device.until("the promoted apps", () -> pager.getAdapter().getCount() == 3);
        View panel = home.findViewById(R.id.ll_spread);
        home.findViewById(R.id.ib_spread).performClick();
        Device.step();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // this device has no com.android.browser, only another browser
        shadowOf(Device.app()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("http");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(browser, links);
        // The page tagged 2 links to files/hot.html on the server.
        pager.findViewWithTag(2).performClick();
        Device.step();
        // The last entry of Device.outside is checked as the link just opened. It must be an
        // implicit ACTION_VIEW with no component, so any installed browser can take it.
        Intent open = Device.outside.get(Device.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertNull(open.getComponent());
        assertEquals(Uri.parse(home.getString(R.string.server_base_url) + "files/hot.html"), open.getData());
        ((View) panel.getParent()).performClick(); // a tap on the drawer outside the panel closes it
        // The panel ends INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void messageButtonShowsTheGuideAgainUntilItsLastPage() throws Exception {
        Activity home = Device.boot();
        // The message button opens WelcomeActivity over home again.
        home.findViewById(R.id.ib_message).performClick();
        Device.step();
        Activity guide = Device.top();
        assertTrue(guide instanceof WelcomeActivity);
        HomeTest.nextButton(guide, 0).performClick(); // page 0's animation still runs: no paging yet
        Device.step();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.welcome_pager);
        assertEquals(0, pager.getCurrentItem());
        // Ten seconds of simulated time let page 0's animation end, after which next pages
        // forward.
        Device.advance(Duration.ofSeconds(10));
        HomeTest.nextButton(guide, 0).performClick();
        Device.step();
        pager.setCurrentItem(0); // swiped back
        HomeTest.nextButton(guide, 0).performClick();
        Device.step();
        // Back on page 0, the next button works at once, with no new wait for the animation.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // pageThroughGuide goes to the last page, which destroys the guide and leaves the same
        // home instance on top.
        HomeTest.pageThroughGuide(guide);
        assertTrue(guide.isDestroyed());
        assertSame(home, Device.top());
    }
}
