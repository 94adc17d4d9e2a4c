/*
 * Tests the home background. A long press on iv_background opens a row of pictures from the
 * server; choosing an online one saves it to FileUtils.getCachePath() plus SAVED and sets
 * "homebackground" to 1, the picture persists through a new boot, and position 0 sets it back to 0
 * with no bitmap shown. A gallery pick through ACTION_GET_CONTENT is saved to the same file, and
 * without network the long press shows the cannot-set notice instead of the row. The static
 * helpers read the notice, the preference and the shown bitmap.
 */
package com.dalverio.mozik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverio.mozik.device.Device;
import com.dalverio.mozik.http.HttpUtils;
import com.dalverio.mozik.http.RequestCallBack;
import com.dalverio.mozik.ui.MainActivity;
import com.dalverio.mozik.utils.FileUtils;
import com.dalverio.mozik.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Relative path; it is always joined to FileUtils.getCachePath() before use.
     */
    static final String SAVED = "picture/background.jpg";

    @Test
    public void onlinePictureIsSavedKeptAcrossRestartsAndFirstRowRestoresTheDefault() throws Exception {
        Activity home = Device.boot();
        RecyclerView pictures = openPictures(home);
        assertEquals(5, pictures.getAdapter().getItemCount());
        pictures.findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.until("wallpaper set", () -> background() == 1 && bitmap(home) != null);
        assertTrue(new File(FileUtils.getCachePath() + SAVED).isFile());
        assertEquals(home.getString(R.string.title_activity_notifyWaitSetBackgroundImage), notice(home));

        // A second boot must show the saved picture again, read from the stored preference and
        // file.
        Activity restarted = Device.boot();
        assertNotNull(bitmap(restarted));
        openPictures(restarted).findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.until("default wallpaper", () -> background() == 0 && bitmap(restarted) == null);
    }

    @Test
    public void galleryPictureBecomesTheWallpaper() throws Exception {
        Activity home = Device.boot();
        home.findViewById(R.id.ib_photo).performClick();
        Device.step();
        // Device.outside collects intents sent outside the app; the first is the gallery request.
        Intent pick = Device.outside.get(0);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(home.getFilesDir(), "photo.png");
        // The picture is copied into the app's files so the result Uri names a real, readable
        // file.
        Files.copy(new File("stubs/server/data/files/bg_3.png").toPath(), photo.toPath());
        // receiveResult delivers RESULT_OK with the photo's Uri as if the picker had returned it.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Device.until("wallpaper set", () -> bitmap(home) != null);
        // The saved copy's full path is stored under homebackgroundimage.
        assertEquals(FileUtils.getCachePath() + SAVED, SpUtils.getParam(home, "homebackgroundimage", ""));
        assertTrue(new File(FileUtils.getCachePath() + SAVED).isFile());
    }

    @Test
    public void withoutNetworkTheLongPressShowsTheNotice() throws Exception {
        Device.boot();
        Device.network(false);
        Device.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Home opened again while offline: the picture list never comes, the app's 3 request threads held busy.
        Semaphore offline = new Semaphore(0);
        for (int i = 0; i < 3; i++) {
            // Each callback blocks on a semaphore with no permits, so these three requests hold
            // the threads until release.
            HttpUtils.get("Mozik/getBg", null, new RequestCallBack<String>() {
                @Override
                public void onSuccess(String json) {
                    offline.acquireUninterruptibly();
                }
            });
        }
        try {
            Activity home = Device.launch(new Intent(Device.app(), MainActivity.class));
            home.findViewById(R.id.iv_background).performLongClick();
            Device.step();
            assertEquals(home.getString(R.string.title_activity_notifyCannotSetBackgroundImage), notice(home));
            assertEquals(View.GONE, home.findViewById(R.id.ll_background).getVisibility());
        } finally {
            // Releasing three permits in finally frees every blocked callback even when an
            // assertion fails, so the threads are not left stuck.
            offline.release(3);
        }
    }

    static String notice(Activity home) {
        return ((TextView) home.findViewById(R.id.tv_notify)).getText().toString();
    }

    static RecyclerView openPictures(Activity home) {
        home.findViewById(R.id.iv_background).performLongClick();
        RecyclerView pictures = (RecyclerView) home.findViewById(R.id.rlv_picture);
        // The row counts as open only when ll_background is visible and more than one child has
        // been laid out.
        Device.until("picture row", () -> home.findViewById(R.id.ll_background).getVisibility() == View.VISIBLE
                && pictures.getChildCount() > 1);
        return pictures;
    }

    static int background() {
        // Returns 0 when nothing was stored; the cast assumes the value was stored as an Integer.
        return (Integer) SpUtils.getParam(Device.app(), "homebackground", 0);
    }

    static Bitmap bitmap(Activity home) {
        ImageView v = (ImageView) home.findViewById(R.id.iv_background);
        // Returns null when the view shows no BitmapDrawable, which is how the default background
        // appears in these tests.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }
}
