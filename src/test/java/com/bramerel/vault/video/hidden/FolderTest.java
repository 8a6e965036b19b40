/*
 * Drives FolderOpenActivity through Robolectric against real files under the vault root. Each test
 * seeds folders, opens one, acts through clicks, dialogs and simulated activity results, and then
 * checks both the rows on screen and the files on disk. setUp gives Pictures three hidden images
 * whose sizes and modification times each give a different order, so every sort shows in the row
 * order. sortBy and offeredFolders read latestDialog() right after the click that opens the sort
 * or move dialog. Rows show names without the hiding dot.
 */
package com.bramerel.vault.video.hidden;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bramerel.vault.video.hidden.activity.FolderOpenActivity;
import com.bramerel.vault.video.hidden.util.ConstantsVar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bramerel.vault.video.hidden.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A vault folder: listing, sorting, selection, unhide, move, delete, share and opening files.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    /**
     * setUp fills Pictures; Videos starts empty and only the tests that need it add files.
     */
    private File pictures, videos;

    @Before
    public void setUp() throws Exception {
        prepareDevice();
        pictures = new File(ConstantsVar.MY_DIRECTORY, "Pictures");
        videos = new File(ConstantsVar.MY_DIRECTORY, "Videos");
        // Pictures is not in this list; the images written below fill it. Album stays empty for
        // the camera case.
        for (String folder : new String[]{"Album", "Documents", "Musics", "Videos"}) {
            new File(ConstantsVar.MY_DIRECTORY, folder).mkdirs();
        }
        // Sizes 30, 10 and 20 with times 1000000, 3000000 and 2000000 ms give three distinct
        // orders: by time a, c, b; by name a, b, c; by size descending b, c, a.
        file(pictures, ".b.jpg", 30).setLastModified(1000000);
        file(pictures, ".a.jpg", 10).setLastModified(3000000);
        file(pictures, ".c.jpg", 20).setLastModified(2000000);
    }

    private static void sortBy(Activity activity, int type, int order) {
        // The radio buttons are looked up only after the click that opens the dialog: one sets the
        // field and one the direction, and OK applies both.
        click(activity, R.id.sortMenu);
        ((RadioButton) latestDialog().findViewById(type)).setChecked(true);
        ((RadioButton) latestDialog().findViewById(order)).setChecked(true);
        latestDialog().findViewById(R.id.okBtn).performClick();
        // Runs pending work so the re-sorted rows are laid out before the caller reads them.
        idle();
    }

    @Test
    public void imagesShowAsAGridSortedByTheKeptChoiceAndSelectionCounts() {
        FolderOpenActivity activity = openFolder("Pictures");
        RecyclerView list = list(activity);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("Pictures", text(activity, R.id.title));
        // Newest first until a sort is chosen.
        assertEquals(Arrays.asList("a.jpg", "c.jpg", "b.jpg"), rowTexts(list, R.id.name));

        // Name ascending gives a, b, c. Size descending then ranks 30, 20 and 10 bytes, giving b,
        // c, a.
        sortBy(activity, R.id.nameButton, R.id.ascButton);
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), rowTexts(list(activity), R.id.name));
        sortBy(activity, R.id.sizeButton, R.id.descButton);
        assertEquals(Arrays.asList("b.jpg", "c.jpg", "a.jpg"), rowTexts(list(activity), R.id.name));

        // A fresh activity on the same folder still shows size-descending order, so the sort
        // choice outlives the activity.
        FolderOpenActivity again = openFolder("Pictures");
        assertEquals(Arrays.asList("b.jpg", "c.jpg", "a.jpg"), rowTexts(list(again), R.id.name));
        // The long press is taken, so no click follows on release to undo it.
        assertTrue(list(again).getChildAt(1).findViewById(R.id.imageview).performLongClick());
        // The long press starts selection with that one item, and the title becomes selected over
        // total.
        assertEquals("1/3 selected", text(again, R.id.title));
        // The selection button then selects all three.
        click(again, R.id.selection);
        assertEquals("3/3 selected", text(again, R.id.title));
        // Back leaves selection mode and brings back the folder name as the title.
        again.onBackPressed();
        assertEquals("Pictures", text(again, R.id.title));
    }

    @Test
    public void otherFilesShowAsAListWithSizesAndOpenInAnOutsideApp() throws Exception {
        File documents = new File(ConstantsVar.MY_DIRECTORY, "Documents");
        // 1536 bytes shows as 1.5KB, by the same rule FileRulesTest checks.
        file(documents, ".report.pdf", 1536);
        file(videos, ".clip.mp4", 2048);
        FolderOpenActivity docs = openFolder("Documents");
        RecyclerView list = list(docs);
        assertEquals(Arrays.asList("report.pdf"), rowTexts(list, R.id.name));
        assertEquals(Arrays.asList("1.5KB"), rowTexts(list, R.id.fileSize));
        // Tapping a document's detail area opens a chooser around a VIEW intent with a generic
        // application type and a content Uri with a read grant, which is how an outside app gets
        // to read the hidden file.
        list.getChildAt(0).findViewById(R.id.detailLayout).performClick();
        Intent chooser = nextStarted(docs);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        FolderOpenActivity clips = openFolder("Videos");
        list(clips).getChildAt(0).findViewById(R.id.imageview).performClick();
        Intent play = nextStarted(clips);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().toString().endsWith(".clip.mp4"));
        assertEquals("content", play.getData().getScheme());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void importedPhotosGoIntoThisFolder() throws Exception {
        // The import source is a visible file in DCIM on shared storage.
        File shot = file(new File(Environment.getExternalStorageDirectory(), "DCIM"), "d.jpg", 5);
        FolderOpenActivity activity = openFolder("Pictures");
        click(activity, R.id.importPhotos);
        // The import starts an activity for result; the test answers it with RESULT_OK and the
        // shot's file Uri, as a picker would.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        idle();
        // The imported copy gets the hiding dot, and the grid grows from 3 rows to 4.
        assertTrue(new File(pictures, ".d.jpg").isFile());
        RecyclerView list = list(activity);
        assertEquals(4, list.getChildCount());

        // A reload shows the folder as it was until its new list is complete.
        file(pictures, ".e.jpg", 5);
        // Straight after the event the adapter still reports the old 4 items. idle() lets the
        // reload finish, and then 5 rows appear.
        activity.oneDataChangeEventFire();
        assertEquals(4, list.getAdapter().getItemCount());
        idle();
        assertEquals(5, list(activity).getChildCount());

        // A camera shot into a folder that was empty when opened.
        FolderOpenActivity album = openFolder("Album");
        click(album, R.id.camera);
        ShadowActivity.IntentForResult capture = shadowOf(album).getNextStartedActivityForResult();
        // The camera request carries an EXTRA_OUTPUT Uri. The test writes 30 bytes through it and
        // returns RESULT_OK with no data intent, so the app has to rely on the Uri it handed out.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = album.getContentResolver().openOutputStream(output)) {
            out.write(new byte[30]);
        }
        shadowOf(album).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        // Exactly one file lands in Album, and the list that was empty at opening now shows one
        // row.
        assertEquals(1, new File(ConstantsVar.MY_DIRECTORY, "Album").listFiles().length);
        assertEquals(1, list(album).getChildCount());
    }

    @Test
    public void unhideMovesTheSelectedFilesOutWithoutTheDotAndCancelIsSaid() {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        FolderOpenActivity activity = openFolder("Pictures");
        // Row 0 is a.jpg, the newest.
        list(activity).getChildAt(0).findViewById(R.id.imageview).performLongClick();
        click(activity, R.id.unlock);
        // Answering the directory pick with null cancels it, which must show the cancel toast.
        pickDirectory(activity, null);
        assertEquals("You have cancelled folder selection", latestToast());

        click(activity, R.id.unlock);
        pickDirectory(activity, "Download");
        // Unhiding moves .a.jpg out of the vault into Download under its visible name, leaving two
        // rows.
        assertTrue(new File(download, "a.jpg").isFile());
        assertFalse(new File(pictures, ".a.jpg").exists());
        assertEquals(2, list(activity).getChildCount());
    }

    private static List<String> offeredFolders() {
        // Reads the move dialog's item strings in adapter order, so an index here is the position
        // that performItemClick expects.
        ListView list = latestDialog().findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    @Test
    public void moveOffersFoldersOfTheSameKindAndEmptyOnes() throws Exception {
        // A plain file at the vault root, a Clips folder that already holds a video, and the empty
        // folders from setUp set up the cases for the move dialog.
        file(ConstantsVar.MY_DIRECTORY, "notes.txt", 3);
        file(videos, ".clip.mp4", 10);
        File clips = new File(ConstantsVar.MY_DIRECTORY, "Clips");
        file(clips, ".old.mp4", 10);
        FolderOpenActivity activity = openFolder("Videos");
        list(activity).getChildAt(0).findViewById(R.id.imageview).performLongClick();
        click(activity, R.id.moveToFolder);
        List<String> offered = offeredFolders();
        // The dialog offers Create New Folder, a folder holding videos and the empty folders, but
        // neither the current folder nor Pictures, which holds images.
        assertTrue(offered.containsAll(Arrays.asList("Create New Folder", "Clips", "Album", "Documents", "Musics")));
        assertFalse(offered.contains("Videos"));
        assertFalse(offered.contains("Pictures"));

        ListView list = latestDialog().findViewById(R.id.listView);
        // Choosing Clips moves the selected video there under its hidden name and leaves Videos
        // empty.
        list.performItemClick(null, offered.indexOf("Clips"), 0);
        idle();
        assertTrue(new File(clips, ".clip.mp4").isFile());
        assertEquals(0, videos.listFiles().length);
    }

    @Test
    public void deleteAsksFirstAndShareSendsTheSelectedFilesThroughTheFileProvider() {
        FolderOpenActivity activity = openFolder("Pictures");
        RecyclerView list = list(activity);
        // In newest-first order row 0 is a.jpg and row 2 is b.jpg. A tap during selection adds
        // b.jpg to the selection.
        list.getChildAt(0).findViewById(R.id.imageview).performLongClick();
        list.getChildAt(2).findViewById(R.id.imageview).performClick();
        click(activity, R.id.share);
        Intent share = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Share sends both files as SEND_MULTIPLE stream Uris from the app's FileProvider, in row
        // order. The vault path and the hidden names are kept in each Uri.
        assertEquals(Arrays.asList(Uri.parse("content://com.bramerel.vault.video.hidden.provider/vault/Pictures/.a.jpg"),
                Uri.parse("content://com.bramerel.vault.video.hidden.provider/vault/Pictures/.b.jpg")), streams);

        click(activity, R.id.delete);
        AlertDialog confirm = (AlertDialog) latestDialog();
        // Negative on the confirmation keeps all three files.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, pictures.listFiles().length);
        click(activity, R.id.delete);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(".c.jpg"), Arrays.asList(pictures.list()));
    }
}
