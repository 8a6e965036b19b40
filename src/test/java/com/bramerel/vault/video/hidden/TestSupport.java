package com.bramerel.vault.video.hidden;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import com.bramerel.vault.video.hidden.activity.DirectoryPickerActivity;
import com.bramerel.vault.video.hidden.activity.FolderOpenActivity;
import com.bramerel.vault.video.hidden.activity.MainActivity;
import com.bramerel.vault.video.hidden.util.AdManager;
import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.FileManager;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers that stand for the user and the device: permissions, taps, drags, waiting for the main
 * thread and reading what the screen shows.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Grants the app's runtime permissions, runs AsyncTask work at once and starts with an empty
     * vault and the ads set up, as the lock screen leaves them.
     */
    public static void prepareDevice() throws Exception {
        new AdManager(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // The device plays any media: three seconds long, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        // Each test is a new process on a new device: the vault folder and the FileProvider's
        // roots are resolved again.
        ConstantsVar.MY_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "ClockVault");
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        FileUtils.deleteDirectory(ConstantsVar.MY_DIRECTORY);
        FileUtils.deleteDirectory(ConstantsVar.getHiddenCameraCaptureDirName());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets real time pass for the app's timers, then runs what they posted.
     */
    public static void waitFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Puts a finger on a clock hand and drags it clockwise round the dial, a few degrees a move,
     * to the given angle (degrees from 12). The touch goes through the dial, so the hand gets it
     * in its own turned frame, as on a device. The hour hand is held near the centre, the minute
     * hand near the rim.
     */
    public static void dragHand(ViewGroup dial, View hand, double degrees) {
        float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
        float r = dial.getWidth() * (hand.getWidth() < dial.getWidth() ? 0.23f : 0.47f);
        long t = SystemClock.uptimeMillis();
        double from = hand.getRotation() % 360, to = degrees < from ? degrees + 360 : degrees;
        int action = MotionEvent.ACTION_DOWN;
        for (double a = from; ; a = Math.min(a + 7, to)) {
            double rad = Math.toRadians(a);
            touch(dial, t, action, (float) (cx + r * Math.sin(rad)), (float) (cy - r * Math.cos(rad)));
            if (a == to) {
                touch(dial, t, MotionEvent.ACTION_UP, (float) (cx + r * Math.sin(rad)), (float) (cy - r * Math.cos(rad)));
                return;
            }
            action = MotionEvent.ACTION_MOVE;
        }
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Lays a list out at phone size so that its rows exist as views.
     */
    public static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 800);
    }

    /**
     * The texts of the given view in each row of a list.
     */
    public static java.util.List<String> rowTexts(ViewGroup list, int id) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Opens the main screen, taps the folder's row on the vault tab and opens the screen it asks
     * for.
     */
    public static FolderOpenActivity openFolder(String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RecyclerView folders = main.findViewById(R.id.recyclerView);
        layout(folders);
        folders.getChildAt(rowTexts(folders, R.id.folderName).indexOf(name)).performClick();
        FolderOpenActivity activity = Robolectric.buildActivity(FolderOpenActivity.class, nextStarted(main)).setup().get();
        idle();
        return activity;
    }

    /**
     * The list of a screen, laid out.
     */
    public static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        layout(list);
        return list;
    }

    /**
     * Opens the directory picker a screen asked for, lets the user act in it, and hands its
     * answer back.
     */
    public static void pickDirectory(Activity activity, String folder) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DirectoryPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        DirectoryPickerActivity picker = Robolectric.buildActivity(DirectoryPickerActivity.class, request.intent).setup().get();
        if (folder == null) {
            picker.onBackPressed();
        } else {
            ListView folders = picker.findViewById(R.id.listView);
            for (int i = 0; i < folders.getCount(); i++) {
                if (folder.equals(((FileManager.DirectoryOrFileInfo) folders.getItemAtPosition(i)).getDirectory())) {
                    folders.performItemClick(null, i, i);
                }
            }
            click(picker, R.id.tvChoose);
        }
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * All texts a view tree shows, one after another.
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static File file(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        FileUtils.writeByteArrayToFile(file, new byte[size]);
        return file;
    }
}
