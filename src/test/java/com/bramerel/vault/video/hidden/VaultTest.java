/*
 * Robolectric tests of the main screen and its vault tab: the tabs, the list and grid toggle,
 * making, renaming and deleting folders, moving imported photos and a camera shot into a folder as
 * hidden files, and the ad views. setUp builds one MainActivity through a controller that the
 * camera test reuses to recreate it, and folders is its RecyclerView. Rows exist only after
 * layout, so helpers lay the list out before names are read; name and confirm dialogs are driven
 * through latestDialog, and picker and camera results are fed back with receiveResult. Files live
 * under ConstantsVar.MY_DIRECTORY, which prepareDevice empties before each test.
 */
package com.bramerel.vault.video.hidden;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.vault.video.hidden.activity.FolderOpenActivity;
import com.bramerel.vault.video.hidden.activity.MainActivity;
import com.bramerel.vault.video.hidden.activity.PasswordInputActivity;
import com.bramerel.vault.video.hidden.util.AdManager;
import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bramerel.vault.video.hidden.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and its vault tab: folders, layout toggle, hiding files.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    /**
     * Kept so a test can recreate the activity while a camera request is pending.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView folders;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        folders = activity.findViewById(R.id.recyclerView);
    }

    /**
     * Reads each row's name: rows without folderName have only folderNameSize, whose text also
     * carries the file count, as in "Documents (0)".
     */
    private List<String> folderNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.getChildCount(); i++) {
            TextView name = folders.getChildAt(i).findViewById(R.id.folderName);
            names.add(name != null ? name.getText().toString()
                    : ((TextView) folders.getChildAt(i).findViewById(R.id.folderNameSize)).getText().toString());
        }
        return names;
    }

    /**
     * Only laid-out rows exist as child views, so the list is laid out again after each change
     * before names are read.
     */
    private void refresh() {
        layout(folders);
    }

    /**
     * Types a name into the open name dialog and presses its OK button; returns the error shown,
     * or null when the dialog took the name and closed.
     */
    private static CharSequence enterName(String name) {
        Dialog dialog = latestDialog();
        EditText box = dialog.findViewById(R.id.inoutBox);
        box.setText(name);
        dialog.findViewById(R.id.okBtn).performClick();
        idle();
        return dialog.isShowing() ? box.getError() : null;
    }

    @Test
    public void tabsToggleLockAndBackAsksToRate() {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("VAULT", tabs.getTabAt(0).getText().toString());
        assertEquals("SETTING", tabs.getTabAt(1).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        idle();
        // The layout toggle is INVISIBLE, not GONE, on the setting tab and shows again on the
        // vault tab.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.listLayoutManager).getVisibility());
        pager.setCurrentItem(0);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listLayoutManager).getVisibility());

        // Back asks to rate the app; the positive button opens the store page for this package.
        activity.onBackPressed();
        android.app.AlertDialog rate = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No, Thanks", rate.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()),
                nextStarted(activity).getData());

        // The clock menu goes back to the lock screen and finishes the main screen.
        click(activity, R.id.clockMenu);
        assertEquals(PasswordInputActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunMakesSortedDefaultFoldersAndTheLayoutToggleIsKept() {
        refresh();
        // The four default folders are made on first run as real directories and listed sorted by
        // name.
        assertEquals(Arrays.asList("Documents", "Musics", "Pictures", "Videos"), folderNames());
        assertTrue(new File(ConstantsVar.MY_DIRECTORY, "Pictures").isDirectory());

        // The toggle stores 1 in LIST_VIEW_MANAGER, and the rows switch to the folderNameSize
        // layout with the name and its count.
        click(activity, R.id.listLayoutManager);
        assertEquals(1, PreferenceUtil.getInt(activity, PreferenceUtil.LIST_VIEW_MANAGER));
        refresh();
        assertNotNull(folders.getChildAt(0).findViewById(R.id.folderNameSize));
        assertEquals("Documents (0)", folderNames().get(0));

        // Two reloads at once each build a list of their own.
        List<Runnable> queued = new ArrayList<>();
        // Queuing AsyncTask work instead of running it lets both reload events start before either
        // finishes; the executor is set back to inline before the queue runs.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        FolderOpenActivity.dataChangeEvent.dataChangeEventFire();
        FolderOpenActivity.dataChangeEvent.dataChangeEventFire();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable work : queued) {
            work.run();
        }
        idle();
        // Still 4 items, not 8, so the two reloads did not add their folders to one shared list.
        assertEquals(4, folders.getAdapter().getItemCount());

        // A new MainActivity reads the stored toggle and lays the folders out with a
        // GridLayoutManager.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView list = again.findViewById(R.id.recyclerView);
        assertTrue(list.getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager);
    }

    @Test
    public void newRenameAndDeleteFolderRefuseEmptyOrExistingNames() {
        activity.findViewById(R.id.newFolder).performClick();
        // A name of spaces is refused as empty and "Pictures" as existing; "album" is taken and
        // sorts first, ahead of "Documents", so the sort ignores letter case.
        assertEquals("Enter folder name", enterName("  "));
        assertEquals("Folder already exists", enterName("Pictures"));
        assertNull(enterName("album"));
        refresh();
        assertEquals(Arrays.asList("album", "Documents", "Musics", "Pictures", "Videos"), folderNames());

        // The long press is taken, so no click follows on release to open the folder.
        assertTrue(folders.getChildAt(0).performLongClick());
        // Rename refuses an existing name and renames the directory on disk from album to trip.
        latestDialog().findViewById(R.id.rename).performClick();
        assertEquals("Folder already exists", enterName("Videos"));
        assertNull(enterName("trip"));
        refresh();
        assertTrue(new File(ConstantsVar.MY_DIRECTORY, "trip").isDirectory());
        assertFalse(new File(ConstantsVar.MY_DIRECTORY, "album").exists());

        // The row is found by name because the list is sorted, not kept in the order folders were
        // made.
        View trip = folders.getChildAt(folderNames().indexOf("trip"));
        trip.performLongClick();
        latestDialog().findViewById(R.id.delete).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        refresh();
        assertFalse(new File(ConstantsVar.MY_DIRECTORY, "trip").exists());
        assertEquals(Arrays.asList("Documents", "Musics", "Pictures", "Videos"), folderNames());
    }

    /**
     * Answers the picker or camera the vault fragment started.
     */
    private void answer(Intent data) {
        // Takes the pending startActivityForResult request and answers it with RESULT_OK and the
        // given data.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }

    /**
     * Clicks every row of the folder-choice dialog whose item equals name; with no match nothing
     * is clicked.
     */
    private static void chooseFolder(String name) {
        ListView list = latestDialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    @Test
    public void importedPhotosAndACameraShotMoveIntoTheChosenFolderHidden() throws Exception {
        // The source photos lie beside the vault folder in external storage; file writes zeroed
        // bytes of the given size.
        File gallery = new File(ConstantsVar.MY_DIRECTORY.getParentFile(), "DCIM");
        File one = file(gallery, "one.jpg", 10), two = file(gallery, "two.png", 20);
        activity.findViewById(R.id.importPhotos).performClick();
        Intent picked = new Intent();
        // Both picks are put in ClipData, as a picker returns several chosen items.
        picked.setClipData(android.content.ClipData.newRawUri("", Uri.fromFile(one)));
        picked.getClipData().addItem(new android.content.ClipData.Item(Uri.fromFile(two)));
        answer(picked);
        chooseFolder("Pictures");

        File pictures = new File(ConstantsVar.MY_DIRECTORY, "Pictures");
        // Each moved file gets a leading dot in Pictures, its source is removed, and the dialog
        // reports 2 files.
        assertTrue(new File(pictures, ".one.jpg").isFile());
        assertTrue(new File(pictures, ".two.png").isFile());
        assertFalse(one.exists());
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("2 File(s) successfully hide"));

        activity.findViewById(R.id.camera).performClick();
        // peek leaves the request queued so it can still be taken once the activity is recreated.
        Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes 30 bytes through the content resolver to the EXTRA_OUTPUT uri, as the camera
        // would write its photo.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(new byte[30]);
        }
        // The app may be recreated while the camera is in front.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        activity = controller.recreate().get();
        // The result reaches the recreated activity with null data, and the shot is still found,
        // so the output location outlives the recreation.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        // "Create New Folder" opens the name dialog; "Pictures" is refused, and "Shots" is made
        // and receives the one shot.
        chooseFolder("Create New Folder");
        assertEquals("Folder already exists", enterName("Pictures"));
        assertNull(enterName("Shots"));
        idle();
        assertEquals(1, new File(ConstantsVar.MY_DIRECTORY, "Shots").listFiles().length);
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("1 File(s) successfully hide"));
    }

    @Test
    public void adsRunOnTheStandInAndTheBannerStaysHidden() {
        ViewGroup banner = activity.findViewById(R.id.bannerLayout);
        // The banner's first child is an AdView and it stays GONE.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
        activity.findViewById(R.id.importVideos).performClick();
        // With no interstitial loaded, importing videos goes straight to a chooser started for a
        // result.
        assertFalse(AdManager.interstitialAd.isLoaded());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
