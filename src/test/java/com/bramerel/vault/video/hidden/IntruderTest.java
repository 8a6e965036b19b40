/*
 * Checks the intruder photo screens: HackerSelfieActivity's grid of captured photos and
 * HackerImageOpenActivity's pager over the same folder. setUp writes three photos into the capture
 * folder, dated three days ago, one day ago and now, which fixes the grid's order and its Today
 * and Yesterday labels. A delete in the full view must also update the grid that is open behind
 * it. Deleting the last photo closes the full view and brings up the grid's empty state.
 */
package com.bramerel.vault.video.hidden;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bramerel.vault.video.hidden.activity.HackerImageOpenActivity;
import com.bramerel.vault.video.hidden.activity.HackerSelfieActivity;
import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.MyUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static com.bramerel.vault.video.hidden.TestSupport.*;
import static org.junit.Assert.*;

/**
 * The intruder photos: the grid and the full view.
 */
@RunWith(RobolectricTestRunner.class)
public class IntruderTest {

    /**
     * Kept so the tests can check which files a delete removes.
     */
    private File old, middle, newest;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        File dir = ConstantsVar.getHiddenCameraCaptureDirName();
        // Times are set relative to now so the day labels hold whenever the test runs; 86400000 ms
        // is one day.
        long now = System.currentTimeMillis();
        old = file(dir, "IMG_1.jpg", 10);
        old.setLastModified(now - 3 * 86400000L);
        middle = file(dir, "IMG_2.jpg", 10);
        middle.setLastModified(now - 86400000L);
        newest = file(dir, "IMG_3.jpg", 10);
        newest.setLastModified(now);
    }

    private static HackerSelfieActivity openGrid() {
        HackerSelfieActivity grid = Robolectric.buildActivity(HackerSelfieActivity.class).setup().get();
        idle();
        return grid;
    }

    private static void confirm() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void gridShowsNewestFirstWithTimesAndDeletesTheSelection() throws Exception {
        HackerSelfieActivity grid = openGrid();
        RecyclerView list = list(grid);
        // Each row label is MyUtility.lastModified of its file, in newest-first order.
        assertEquals(Arrays.asList(MyUtility.lastModified(newest), MyUtility.lastModified(middle), MyUtility.lastModified(old)),
                rowTexts(list, R.id.name));
        // The file modified now reads Today and the one a day back reads Yesterday; the
        // three-day-old label is only compared as a whole.
        assertTrue(rowTexts(list, R.id.name).get(0).startsWith("Today, "));
        assertTrue(rowTexts(list, R.id.name).get(1).startsWith("Yesterday, "));

        // The long press is taken, so no click follows on release to undo it.
        assertTrue(list.getChildAt(0).findViewById(R.id.imageview).performLongClick());
        assertEquals("1/3 selected", text(grid, R.id.title));
        // The selection button toggles. From one selected it selects all three, and a second press
        // clears to 0/3.
        click(grid, R.id.selection);
        assertEquals("3/3 selected", text(grid, R.id.title));
        click(grid, R.id.selection);
        assertEquals("0/3 selected", text(grid, R.id.title));

        // Row 2 is the oldest photo. Deleting it after confirmation leaves two rows.
        list.getChildAt(2).findViewById(R.id.imageview).performLongClick();
        click(grid, R.id.delete);
        confirm();
        assertFalse(old.exists());
        assertEquals(2, list(grid).getChildCount());

        // A reload shows the grid as it was until its new list is complete.
        file(ConstantsVar.getHiddenCameraCaptureDirName(), "IMG_4.jpg", 10);
        // The adapter keeps the old two items until the reload completes.
        grid.hackerDataChangeEventFire();
        assertEquals(2, list(grid).getAdapter().getItemCount());
        idle();
        assertEquals(3, list(grid).getChildCount());
    }

    @Test
    public void tapOpensTheFullViewWhereDeleteAlsoUpdatesTheGrid() {
        HackerSelfieActivity grid = openGrid();
        // Tapping the middle photo, row 1, starts the full view with the folder path as an extra.
        // Building the full view from that same intent opens the pager on page 1.
        list(grid).getChildAt(1).findViewById(R.id.imageview).performClick();
        Intent open = nextStarted(grid);
        assertEquals(ConstantsVar.getHiddenCameraCaptureDirName().toString(), open.getStringExtra("FolderPath"));
        HackerImageOpenActivity full = Robolectric.buildActivity(HackerImageOpenActivity.class, open).setup().get();
        ViewPager pager = full.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());

        // Deleting the shown photo removes only middle, and both the pager and the open grid drop
        // to two items.
        click(full, R.id.delete);
        confirm();
        assertFalse(middle.exists());
        assertTrue(newest.exists() && old.exists());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, list(grid).getChildCount());

        // Two more deletes empty the folder. The full view then finishes, and the grid shows its
        // noFiles view.
        click(full, R.id.delete);
        confirm();
        click(full, R.id.delete);
        confirm();
        assertTrue(full.isFinishing());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.noFiles).getVisibility());
    }
}
