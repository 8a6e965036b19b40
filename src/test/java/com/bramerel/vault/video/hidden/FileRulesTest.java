/*
 * Checks the file helpers the vault uses: mime types read from a name's extension, hiding and
 * unhiding by a leading dot with numbering when a name is taken, readable sizes and clock-style
 * durations, and turning picker Uris into File objects. The first three tests call static helpers
 * directly. The Uri test registers the nested Gallery provider and a resolve entry for the
 * document provider interface so that content and document Uris have something to answer them.
 */
package com.bramerel.vault.video.hidden;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.MyFileUtils;
import com.bramerel.vault.video.hidden.util.MyUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.bramerel.vault.video.hidden.TestSupport.file;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The file rules the vault rests on: types, hidden names, sizes, durations and picker Uris.
 */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    @Test
    public void mimeTypeComesFromTheExtensionAfterTheHidingDot() {
        // The leading dot that hides a file is not taken as the start of the extension, and the
        // match ignores case, so .a.JPG still maps to image/jpeg.
        assertEquals("image/jpeg", MyFileUtils.getMimeType(new File(".a.JPG")));
        assertEquals("video/mp4", MyFileUtils.getMimeType(new File("dir/clip.mp4")));
        assertEquals("audio/mpeg", MyFileUtils.getMimeType(new File(".song.mp3")));
        // A name that is only a dot and an extension counts as having no extension, so it falls
        // back to the generic binary type. So do a name with no dot and an extension the map does
        // not know.
        assertEquals("application/octet-stream", MyFileUtils.getMimeType(new File(".jpg")));
        assertEquals("application/octet-stream", MyFileUtils.getMimeType(new File("notes")));
        assertEquals("application/octet-stream", MyFileUtils.getMimeType(new File("a.unknownext")));
    }

    @Test
    public void hidingAddsOneDotAndNumbersATakenNameUnhidingTakesItOff() throws Exception {
        File dir = ConstantsVar.getHiddenCameraCaptureDirName();
        assertEquals(new File(dir, ".a.jpg"), MyUtility.appendDot(new File(dir, "a.jpg")));
        // With .a.JPG on disk the hidden name counts as taken, so hiding a.JPG must pick
        // .a(1).jpg. This also shows that the extension comes out lower-cased.
        file(dir, ".a.JPG", 1);
        assertEquals(new File(dir, ".a(1).jpg"), MyUtility.appendDot(new File(dir, "a.JPG")));
        // A name that already starts with a dot comes back unchanged and does not get a second
        // dot.
        assertEquals(new File(dir, ".b.png"), MyUtility.appendDot(new File(dir, ".b.png")));
        assertEquals(new File(dir, "a.jpg"), MyUtility.removeDot(new File(dir, ".a.jpg")));
        // removeDot strips exactly one leading dot, so a doubly dotted name keeps one.
        assertEquals(new File(dir, ".a.jpg"), MyUtility.removeDot(new File(dir, "..a.jpg")));
    }

    @Test
    public void sizesAndDurationsReadAsShown() throws Exception {
        File dir = ConstantsVar.getHiddenCameraCaptureDirName();
        // Exactly 1024 bytes still prints as bytes, with no space before the unit. 1536 is
        // 1536/1024 = 1.5KB, and a whole number of megabytes prints with no decimal part.
        assertEquals("1024Bytes", MyUtility.getFileSize(file(dir, "k", 1024)));
        assertEquals("1.5KB", MyUtility.getFileSize(file(dir, "k", 1536)));
        assertEquals("3MB", MyUtility.getFileSize(file(dir, "m", 3 * 1024 * 1024)));
        // Durations are in milliseconds: 65000 is 1 min 5 s, shown as 01:05. 3725000 is 3600 + 120
        // + 5 seconds, which puts an hour field in front.
        assertEquals("01:05", MyUtility.setDuration(65000));
        assertEquals("01:02:05", MyUtility.setDuration(3725000));
    }

    @Test
    public void pickerUrisResolveToTheirFiles() {
        // A file Uri maps to its own path before any provider is registered.
        assertEquals(new File("/sdcard/DCIM/a.jpg"), MyFileUtils.getFile(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/DCIM/a.jpg")));
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // Gallery answers /sdcard/DCIM/b.jpg, built from the last path segment, and the helper
        // returns that path as the file.
        assertEquals(new File("/sdcard/DCIM/b.jpg"),
                MyFileUtils.getFile(RuntimeEnvironment.getApplication(), Uri.parse("content://gallery/images/b")));
        // A path outside /images/ gives an empty cursor, and an unknown authority has no provider
        // at all; both must give null rather than throw.
        assertNull(MyFileUtils.getFile(RuntimeEnvironment.getApplication(), Uri.parse("content://gallery/none")));
        assertNull(MyFileUtils.getFile(RuntimeEnvironment.getApplication(), Uri.parse("content://nobody/x")));

        // The system's document picker answers with documents of shared storage.
        ResolveInfo documents = new ResolveInfo();
        // DocumentsContract treats a Uri as a document only when a provider answering
        // PROVIDER_INTERFACE holds its authority, so this entry is registered first.
        documents.providerInfo = new ProviderInfo();
        documents.providerInfo.authority = "com.android.externalstorage.documents";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        // The document id splits at the colon into a volume and a path, and the primary volume
        // maps to external storage, giving that root plus Download/c.pdf.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/c.pdf"), MyFileUtils.getFile(RuntimeEnvironment.getApplication(),
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/c.pdf")));
        // A volume id other than primary resolves to null.
        assertNull(MyFileUtils.getFile(RuntimeEnvironment.getApplication(),
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "1234-5678:c.pdf")));
    }

    /**
     * Another app's media provider: it answers the file path of its images.
     */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // There is a single DATA column, the one a media provider uses for a file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // Rows are added only for /images/ paths; any other path leaves the cursor empty,
            // which the helper must treat as no file.
            if (uri.getPath().startsWith("/images/")) {
                cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The rest of the provider contract answers null or zero; only query carries data.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
