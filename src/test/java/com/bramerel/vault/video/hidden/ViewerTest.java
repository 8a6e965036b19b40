/*
 * Robolectric tests that reach the full-screen image viewer and the song player by tapping a row
 * in a vault folder list, then drive each screen through its controls. setUp recreates the vault's
 * folders before each test. The helpers open a folder, tap a row, fake a tap on the shown picture
 * and pick an item from the overflow popup. Each test asserts on titles, pager positions, dialogs
 * and files on disk. The nested Wallpaper shadow takes over WallpaperManager, so the
 * set-as-background action can be checked through the bitmap it keeps.
 */
package com.bramerel.vault.video.hidden;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.bramerel.vault.video.hidden.activity.FolderOpenActivity;
import com.bramerel.vault.video.hidden.activity.ImageOpenActivity;
import com.bramerel.vault.video.hidden.activity.SongPlayerActivity;
import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.MyUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.bramerel.vault.video.hidden.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen image viewer and the music player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ViewerTest.Wallpaper.class)
public class ViewerTest {

    /**
     * The vault's Pictures folder. Only the viewer test writes its images here.
     */
    private File pictures;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        pictures = new File(ConstantsVar.MY_DIRECTORY, "Pictures");
        pictures.mkdirs();
        // Documents, Musics and Videos are made next to Pictures, so each test starts with these
        // four folders under the vault directory.
        for (String name : new String[]{"Documents", "Musics", "Videos"}) {
            new File(ConstantsVar.MY_DIRECTORY, name).mkdirs();
        }
    }

    private static void jpeg(File file) throws Exception {
        // An 8 by 6 solid red picture saved as JPEG at quality 90. The width of 8 is what the
        // wallpaper assertion later reads back.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Opens the folder and taps the row at the given place; returns the screen that opens.
     */
    private static <T extends Activity> ActivityController<T> tapRow(String folder, int row, Class<T> screen) {
        FolderOpenActivity activity = openFolder(folder);
        // The click goes to the row's image view. The intent the folder screen starts next builds
        // the target activity, and setup() runs it through create, start and resume.
        list(activity).getChildAt(row).findViewById(R.id.imageview).performClick();
        return Robolectric.buildActivity(screen, nextStarted(activity)).setup();
    }

    private static void tapImage(ImageOpenActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        View image = pager.getChildAt(0).findViewById(R.id.img_full_imageview);
        // A down and an up at the same point, 50 ms apart, act as one tap. The main looper is then
        // moved on 1000 ms in two steps, so messages posted with delays up to that run.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void more(ImageOpenActivity viewer, int item) {
        click(viewer, R.id.more);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the menu item found by id, instead of clicking a
        // drawn popup row.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    @Test
    public void viewerOpensAtTheTappedImageTogglesBarsAndOffersItsActions() throws Exception {
        // The dot-prefixed names show without the dot, as the title "b.jpg" shows. The times
        // 3000000 > 2000000 > 1000000 put the rows in the order a, b, c, so row 1 is b and the
        // pager opens at index 1.
        File a = new File(pictures, ".a.jpg"), b = new File(pictures, ".b.jpg"), c = new File(pictures, ".c.jpg");
        jpeg(a);
        jpeg(b);
        jpeg(c);
        a.setLastModified(3000000);
        b.setLastModified(2000000);
        c.setLastModified(1000000);
        ImageOpenActivity viewer = tapRow("Pictures", 1, ImageOpenActivity.class).get();
        idle();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.jpg", text(viewer, R.id.titleTextView));

        // Two idle seconds leave both bars hidden. The tap below shows them again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, viewer.findViewById(R.id.titleRelative).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.optionsLayout).getVisibility());
        tapImage(viewer);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.titleRelative).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.optionsLayout).getVisibility());

        more(viewer, R.id.detail);
        String details = texts(latestDialog().getWindow().getDecorView());
        // The details dialog lists the shown name, the size and the parent folder's path, one per
        // line.
        assertTrue(details.contains("b.jpg\n" + MyUtility.getFileSize(b) + "\n" + pictures.getPath() + "\n"));
        latestDialog().findViewById(R.id.close_iv).performClick();

        more(viewer, R.id.setAsBackground);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Wallpaper successfully set", latestToast());
        // A width of 8 matches the picture written by jpeg, so the decoded image reached the
        // shadow's setBitmap.
        assertEquals(8, Wallpaper.bitmap.getWidth());

        // Download sits next to the vault directory, not inside it. Unlocking b copies it there as
        // "b.jpg" without the dot, and the pager drops from 3 pages to 2.
        File download = new File(ConstantsVar.MY_DIRECTORY.getParentFile(), "Download");
        download.mkdirs();
        click(viewer, R.id.unlock);
        pickDirectory(viewer, "Download");
        assertTrue(new File(download, "b.jpg").isFile());
        assertEquals(2, pager.getAdapter().getCount());
        // The page before the unhidden one is shown, and the next action takes it.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("a.jpg", text(viewer, R.id.titleTextView));
        click(viewer, R.id.share);
        Intent share = nextStarted(viewer);
        // The shared uri keeps the dotted file name on disk and the vault-relative path.
        assertEquals("content://com.bramerel.vault.video.hidden.provider/vault/Pictures/.a.jpg",
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString());

        // With a and c left, the slideshow moves from index 0 to 1 within the 700 ms waited.
        more(viewer, R.id.slideShow);
        waitFor(700);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("c.jpg", text(viewer, R.id.titleTextView));
        tapImage(viewer);

        // Deleting c removes the file and drops the pager to 1 page, leaving a on screen.
        click(viewer, R.id.delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(c.exists());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("a.jpg", text(viewer, R.id.titleTextView));
    }

    @Test
    public void musicPlayerPlaysTheTappedSongAndWrapsRound() throws Exception {
        File musics = new File(ConstantsVar.MY_DIRECTORY, "Musics");
        // The times sort the rows one, two, three, so row 2 is three.mp3, the last song.
        file(musics, ".one.mp3", 10).setLastModified(3000000);
        file(musics, ".two.mp3", 10).setLastModified(2000000);
        file(musics, ".three.mp3", 10).setLastModified(1000000);
        ActivityController<SongPlayerActivity> controller = tapRow("Musics", 2, SongPlayerActivity.class);
        SongPlayerActivity player = controller.get();
        assertEquals("three.mp3", text(player, R.id.playTitle));
        assertEquals("00:03", text(player, R.id.endDuration));
        ImageView play = player.findViewById(R.id.playClick);
        // The icon flips between the pause and play drawables with each tap, as the assertions
        // below trace.
        assertEquals(R.drawable.play_pause_normal, shadowOf(play.getDrawable()).getCreatedFromResId());

        click(player, R.id.playClick);
        assertEquals(R.drawable.play_play_normal, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Leaving the screen keeps a paused song paused.
        controller.pause().resume();
        assertEquals(R.drawable.play_play_normal, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(player, R.id.playClick);
        assertEquals(R.drawable.play_pause_normal, shadowOf(play.getDrawable()).getCreatedFromResId());

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        seekBar.setProgress(2000);
        // setProgress alone does not call onStopTrackingTouch. The listener is called by hand, so
        // the player seeks to 2000 ms, and after 1100 ms the start label reads "00:02".
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor(1100);
        assertEquals("00:02", text(player, R.id.startDuration));

        // From the last song, next wraps to one.mp3. From the first, previous wraps back to
        // three.mp3, and once more gives two.mp3.
        click(player, R.id.nextClick);
        assertEquals("one.mp3", text(player, R.id.playTitle));
        click(player, R.id.preClick);
        assertEquals("three.mp3", text(player, R.id.playTitle));
        click(player, R.id.preClick);
        assertEquals("two.mp3", text(player, R.id.playTitle));
        player.onBackPressed();
    }

    /**
     * The device's wallpaper service. Robolectric's own stand-in for it cannot load on SDK 35.
     */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Keeps the last bitmap passed to setBitmap. It is static so the test reads it without a
         * manager instance.
         */
        static Bitmap bitmap;

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // Shadow.newInstanceOf builds a WallpaperManager without running its constructor. Its
            // calls still go through this shadow.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected void setBitmap(Bitmap wallpaper) {
            // Records the bitmap and changes no wallpaper.
            bitmap = wallpaper;
        }
    }
}
