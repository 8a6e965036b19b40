/*
 * Tests PasswordInputActivity, a lock screen whose password is a time set by dragging hour and
 * minute hands and then pressing the center button. Each test starts from prepareDevice() and
 * either leaves the password unset or stores one with savePassword. waitFor advances the clock to
 * check the ticking second hand and the lockout countdown. PictureCamera takes the camera's place
 * so that an intruder photo can be checked on disk. setTime turns a time into hand angles of 30
 * degrees per hour and 6 per minute.
 */
package com.bramerel.vault.video.hidden;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bramerel.vault.video.hidden.activity.InfoActivity;
import com.bramerel.vault.video.hidden.activity.MainActivity;
import com.bramerel.vault.video.hidden.activity.PasswordInputActivity;
import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.bramerel.vault.video.hidden.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The clock password screen: start, first password, unlock, lockout, intruder photo and finger.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LockScreenTest.PictureCamera.class)
public class LockScreenTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prepareDevice();
    }

    private PasswordInputActivity open() {
        return Robolectric.buildActivity(PasswordInputActivity.class).setup().get();
    }

    private static void setTime(PasswordInputActivity activity, int hour, int minute) {
        // A little past the mark, as a finger would leave it.
        ViewGroup dial = activity.findViewById(R.id.clockDial);
        // For 10:45 the angles are 305 and 273 degrees, and the screen must still read 10 and 45
        // from them.
        dragHand(dial, activity.findViewById(R.id.clockHourView), hour * 30 + 5);
        dragHand(dial, activity.findViewById(R.id.clockMinuteView), minute * 6 + 3);
        click(activity, R.id.clockCenterButton);
    }

    private void savePassword(String pwd) {
        // The password is stored as an HHMM string, so 10:45 is 1045, together with the two flags
        // that mark a password and security as set.
        PreferenceUtil.setBoolean(app, PreferenceUtil.PWD_SET, true);
        PreferenceUtil.setString(app, PreferenceUtil.USER_PASSWORD, pwd);
        PreferenceUtil.setBoolean(app, PreferenceUtil.SECURITY_SET, true);
    }

    @Test
    public void launcherEntryOpensTickingClockAndAsksPermissions() throws Exception {
        // With camera permission denied, the screen has to ask for permissions when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        savePassword("0520");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
        // There is exactly one launcher entry: an alias named after the activity with _clock
        // appended, whose target is PasswordInputActivity.
        assertEquals(1, entries.size());
        ActivityInfo entry = entries.get(0).activityInfo;
        assertEquals(PasswordInputActivity.class.getName() + "_clock", entry.name);
        assertEquals(PasswordInputActivity.class.getName(), entry.targetActivity);

        ActivityController<PasswordInputActivity> controller = Robolectric.buildActivity(PasswordInputActivity.class).setup();
        PasswordInputActivity activity = controller.get();
        // The day name is checked in US English, while the date uses the default locale.
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(new Date()), text(activity, R.id.dayTextView));
        assertEquals(new SimpleDateFormat("MMMM dd").format(new Date()), text(activity, R.id.dateTextView));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 1202 and asks for storage read, storage write and camera together,
        // in that order.
        assertEquals(1202, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, request.requestedPermissions);

        View second = activity.findViewById(R.id.clockSecondView);
        assertEquals(View.VISIBLE, second.getVisibility());
        float before = second.getRotation();
        // After 2.2 s of simulated time the second hand must have turned.
        waitFor(2200);
        assertNotEquals(before, second.getRotation(), 0.01f);

        // The clock stops with the screen.
        controller.pause().stop().destroy();
        idle();
        float stopped = second.getRotation();
        waitFor(1100);
        // Zero tolerance means even a single late tick would fail the check.
        assertEquals(stopped, second.getRotation(), 0f);
    }

    @Test
    public void firstPasswordIsSetTwiceThenIntroOpens() {
        PasswordInputActivity activity = open();
        // With no password stored yet, a message line guides the first setting.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msgTextView).getVisibility());

        // 05:05 is refused with a toast, and nothing is stored.
        setTime(activity, 5, 5);
        assertEquals("You can't set '0505' as password !!!", latestToast());
        assertEquals("", PreferenceUtil.getString(app, PreferenceUtil.USER_PASSWORD));

        // 05:20 is stored at once as 0520. The message moves to step two, and the hands go back to
        // 00:00 for the repeat.
        setTime(activity, 5, 20);
        assertEquals("0520", PreferenceUtil.getString(app, PreferenceUtil.USER_PASSWORD));
        assertEquals(app.getString(R.string.bottom_step_two), text(activity, R.id.msgTextView));
        assertEquals(0f, activity.findViewById(R.id.clockHourView).getRotation(), 0f);

        // A repeat that differs is refused and PWD_SET stays false. The first value is still kept,
        // because the next matching repeat succeeds.
        setTime(activity, 6, 20);
        assertEquals("Please select recent password with first attempt !!!", latestToast());
        assertFalse(PreferenceUtil.getBoolean(app, PreferenceUtil.PWD_SET));

        // A matching repeat sets PWD_SET, starts InfoActivity and finishes the lock screen.
        setTime(activity, 5, 20);
        assertTrue(PreferenceUtil.getBoolean(app, PreferenceUtil.PWD_SET));
        assertEquals(InfoActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightTimeUnlocksAfterStoppingTheClock() throws Exception {
        savePassword("1045");
        PasswordInputActivity activity = open();
        // The clock ticks until the center button is pressed once; that press hides the second
        // hand before a time is set.
        waitFor(300);
        click(activity, R.id.clockCenterButton);
        assertEquals(View.GONE, activity.findViewById(R.id.clockSecondView).getVisibility());
        setTime(activity, 10, 30);
        // Each wrong time counts down from three tries, using the singular try at one.
        assertEquals("You have 2 tries left !!!", latestToast());
        // The hands are back at 00:00; turning only the minute hand gives 00:45.
        ViewGroup dial = activity.findViewById(R.id.clockDial);
        dragHand(dial, activity.findViewById(R.id.clockMinuteView), 45 * 6 + 3);
        click(activity, R.id.clockCenterButton);
        assertEquals("You have 1 try left !!!", latestToast());
        assertNull(nextStarted(activity));
        setTime(activity, 10, 45);
        // The right time on the last try still unlocks to MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void threeWrongTimesLockOutTakeAnIntruderPhotoAndSurviveARestart() throws Exception {
        // A front camera is registered so that the lockout can take the intruder photo.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        savePassword("1045");
        ActivityController<PasswordInputActivity> controller = Robolectric.buildActivity(PasswordInputActivity.class).setup();
        PasswordInputActivity activity = controller.get();
        waitFor(300);
        click(activity, R.id.clockCenterButton);

        setTime(activity, 3, 10);
        assertEquals("You have 2 tries left !!!", latestToast());
        setTime(activity, 3, 10);
        assertEquals("You have 1 try left !!!", latestToast());
        // Leaving the screen and coming back keeps the count.
        controller.pause().resume();
        // After resuming, the clock runs again and must be stopped before the third time can be
        // set.
        waitFor(300);
        click(activity, R.id.clockCenterButton);
        setTime(activity, 3, 10);

        // The third wrong time opens a 30 second wait dialog, shows forgot password and disables
        // the center button.
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("You have to wait for 30 seconds"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.forgotPassword).getVisibility());
        assertFalse(activity.findViewById(R.id.clockCenterButton).isEnabled());
        // The lockout saves one JPEG in the capture folder. PictureCamera hands over a picture 4
        // wide, yet the saved one is 2 wide, so the saved picture is not the camera's bytes
        // unchanged.
        File[] photos = ConstantsVar.getHiddenCameraCaptureDirName().listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        assertEquals(2, decodeFile(photos[0]).getWidth());
        waitFor(1100);
        // After 1.1 s the countdown text is a number strictly between 0 and 30.
        int left = Integer.parseInt(text(activity, R.id.hackerCountDown));
        assertTrue(left > 0 && left < 30);

        controller.pause().stop().destroy();
        // A new screen opened after destroy still shows the countdown and a disabled button, so
        // the lockout outlasts the activity.
        PasswordInputActivity again = open();
        waitFor(1100);
        assertEquals(View.VISIBLE, again.findViewById(R.id.hackerCountDown).getVisibility());
        assertFalse(again.findViewById(R.id.clockCenterButton).isEnabled());
    }

    @Test
    public void missingFrontCameraIsSaid() {
        // With no camera info at all, the screen reports the missing front camera when it opens.
        ShadowCamera.clearCameraInfo();
        open();
        assertEquals("Your device does not have front camera.", latestToast());
    }

    @Test
    public void recognisedFingerUnlocksAndThreeFailuresStopListening() {
        savePassword("1045");
        // FINGER_LOCKED, detected hardware and one enrolled finger together make the fingerprint
        // icon show.
        PreferenceUtil.setBoolean(app, PreferenceUtil.FINGER_LOCKED, true);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);

        PasswordInputActivity activity = open();
        ImageView fingerAuth = activity.findViewById(R.id.fingerAuth);
        assertEquals(View.VISIBLE, fingerAuth.getVisibility());
        finger.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        PasswordInputActivity second = open();
        // Three failures turn the icon red and end listening. A further success then throws
        // IllegalStateException from the shadow, because no authentication is pending, and nothing
        // is started.
        for (int i = 0; i < 3; i++) {
            finger.authenticationFails();
        }
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.colorRed), PorterDuff.Mode.SRC_IN),
                ((ImageView) second.findViewById(R.id.fingerAuth)).getColorFilter());
        try {
            finger.authenticationSucceeds();
            fail("still listening");
        } catch (IllegalStateException expected) {
            assertNull(nextStarted(second));
        }
    }

    private static Bitmap decodeFile(File file) throws java.io.IOException {
        // Reads the whole file into memory and decodes it; the result is null when the bytes are
        // not an image.
        byte[] data = org.apache.commons.io.FileUtils.readFileToByteArray(file);
        return android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * The device's camera: hands the app a small JPEG, 4 wide and 2 high, for each picture.
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Ignores the shutter and raw callbacks and calls only the jpeg callback,
            // synchronously, with a blue 4 by 2 image at quality 90.
            Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }
}
