/*
 * Robolectric tests of the main screen's setting tab and the screens its rows open. setUp stores
 * the password "0310" with PWD_SET and SECURITY_SET true before building MainActivity, so the main
 * screen opens as for a user who has finished onboarding. Tests tap rows with click, read the
 * intent each starts, and check the preferences each switch writes; the clock-sound and password
 * tests also build a PasswordInputActivity and turn its hands with dragHand. The fingerprint cases
 * drive Robolectric's ShadowFingerprintManager, and the icon test reads component states from the
 * package manager.
 */
package com.bramerel.vault.video.hidden;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.vault.video.hidden.activity.ForgotPassActivity;
import com.bramerel.vault.video.hidden.activity.HackerSelfieActivity;
import com.bramerel.vault.video.hidden.activity.LauncherIconChangeActivity;
import com.bramerel.vault.video.hidden.activity.MainActivity;
import com.bramerel.vault.video.hidden.activity.PasswordInputActivity;
import com.bramerel.vault.video.hidden.activity.PrivacyPolicyActivity;
import com.bramerel.vault.video.hidden.toggle.widget.LabeledSwitch;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static com.bramerel.vault.video.hidden.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The setting tab and the screens it opens: switches, password change, launcher icon.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context app;
    /**
     * Built once in setUp and shared by every test and by the opened helper.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prepareDevice();
        // The flags are written before MainActivity is built, so it starts with a password and a
        // security question already set.
        PreferenceUtil.setBoolean(app, PreferenceUtil.PWD_SET, true);
        PreferenceUtil.setString(app, PreferenceUtil.USER_PASSWORD, "0310");
        PreferenceUtil.setBoolean(app, PreferenceUtil.SECURITY_SET, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle lets work the main screen posted while starting finish before views are looked up.
        idle();
    }

    /**
     * Taps a row and names the screen it launched: the component class for an explicit intent,
     * otherwise the intent action. The tap must start an activity; if nothing was started
     * nextStarted is null and the next line throws NullPointerException.
     */
    private String opened(int row) {
        click(main, row);
        Intent intent = nextStarted(main);
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void clockSoundIsKeptAndTheTapSoundFollowsIt() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener records every MediaPlayer made from here on, so tapSounds can count
        // the players made for the tap sound.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        LabeledSwitch sound = main.findViewById(R.id.clockSoundCheckBox);
        // The switch starts on with no CLOCK_SOUND written; one click turns it off and stores
        // false.
        assertTrue(sound.isOn());
        sound.performClick();
        assertFalse(PreferenceUtil.getBooleanTrue(app, PreferenceUtil.CLOCK_SOUND));

        PasswordInputActivity lock = Robolectric.buildActivity(PasswordInputActivity.class).setup().get();
        // waitFor sleeps 300 real milliseconds so the lock screen's timers fire before the centre
        // button is tapped.
        waitFor(300);
        click(lock, R.id.clockCenterButton);
        ViewGroup dial = lock.findViewById(R.id.clockDial);
        // The drag sweeps the hour hand round to 95 degrees; with the sound switched off no tap2
        // player is made, so the count stays 0.
        dragHand(dial, lock.findViewById(R.id.clockHourView), 95);
        assertEquals(0, tapSounds(players));

        // A tap on the row acts as a tap on its switch.
        click(main, R.id.clockSoundLayout);
        // The row tap turned the switch back on and stored true.
        assertTrue(sound.isOn());
        assertTrue(PreferenceUtil.getBooleanTrue(app, PreferenceUtil.CLOCK_SOUND));
        // The hand left at 95 is dragged on to 125: dragHand starts at its rotation and steps 7
        // degrees, 95, 102, 109, 116, 123, then clamps to 125, and with sound on exactly one tap2
        // player is made.
        dragHand(dial, lock.findViewById(R.id.clockHourView), 125);
        assertEquals(1, tapSounds(players));
    }

    /**
     * Counts the recorded players whose source is the raw tap2 resource; players for any other
     * sound are ignored.
     */
    private static int tapSounds(List<ShadowMediaPlayer> players) {
        int count = 0;
        for (ShadowMediaPlayer player : players) {
            if (player.getSourceResId() == R.raw.tap2) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void fingerLockChecksTheSensorAndAFingerBeforeItStaysOn() {
        LabeledSwitch finger = main.findViewById(R.id.fingerLockCheckBox);
        // Without the fingerprint feature the row tap toasts and the switch stays off.
        click(main, R.id.fingerLockLayout);
        assertEquals("Your device does not have finger print scanner !!!", latestToast());
        assertFalse(finger.isOn());

        // Declaring the feature and detected hardware but no enrolled finger makes the tap toast
        // and open the system security settings, while FINGER_LOCKED stays false.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        click(main, R.id.fingerLockLayout);
        assertTrue(latestToast().startsWith("There are no finger prints registered"));
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, nextStarted(main).getAction());
        assertFalse(PreferenceUtil.getBoolean(app, PreferenceUtil.FINGER_LOCKED));

        // The switch is set off by hand so the next row tap is again an attempt to turn it on.
        finger.setOn(false);
        // With one enrolled finger the tap opens a dialog; a successful authentication closes it,
        // stores FINGER_LOCKED true and turns the switch on.
        sensor.setDefaultFingerprints(1);
        click(main, R.id.fingerLockLayout);
        assertTrue(latestDialog().isShowing());
        sensor.authenticationSucceeds();
        assertFalse(latestDialog().isShowing());
        assertTrue(PreferenceUtil.getBoolean(app, PreferenceUtil.FINGER_LOCKED));
        assertTrue(finger.isOn());

        // Turning the lock off needs no finger: one click clears FINGER_LOCKED.
        finger.performClick();
        assertFalse(PreferenceUtil.getBoolean(app, PreferenceUtil.FINGER_LOCKED));

        // After a recreation the page shown is the one the system brought back.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        idle();
        click(again, R.id.fingerLockLayout);
        assertTrue(latestDialog().isShowing());
        sensor.authenticationSucceeds();
        assertFalse(latestDialog().isShowing());
        assertTrue(PreferenceUtil.getBoolean(app, PreferenceUtil.FINGER_LOCKED));
    }

    @Test
    public void changePasswordAsksTheOldOneFirstAndThreeWrongShowForgot() throws Exception {
        click(main, R.id.changeSecurityLock);
        Intent change = nextStarted(main);
        assertEquals(PasswordInputActivity.class.getName(), change.getComponent().getClassName());
        // The change flow is marked by the boolean extra isChangePwd on the intent that starts
        // PasswordInputActivity.
        assertTrue(change.getBooleanExtra("isChangePwd", false));

        // The same intent is passed in so the lock screen runs in change mode; the controller is
        // kept to drive pause, stop and destroy later.
        ActivityController<PasswordInputActivity> controller = Robolectric.buildActivity(PasswordInputActivity.class, change).setup();
        PasswordInputActivity lock = controller.get();
        waitFor(300);
        click(lock, R.id.clockCenterButton);
        // In change mode the first message asks for the old password.
        assertEquals(app.getString(R.string.bottom_step_old_pwd), text(lock, R.id.msgTextView));
        ViewGroup dial = lock.findViewById(R.id.clockDial);
        dragHand(dial, lock.findViewById(R.id.clockHourView), 95);
        dragHand(dial, lock.findViewById(R.id.clockMinuteView), 62);
        // The hands are set to the stored password and submitted; it is accepted, so PWD_SET is
        // cleared and the message moves to the first step of a new password.
        click(lock, R.id.clockCenterButton);
        assertFalse(PreferenceUtil.getBoolean(app, PreferenceUtil.PWD_SET));
        assertEquals(app.getString(R.string.bottom_step_one), text(lock, R.id.msgTextView));
        // Back before a new password is set keeps the old one.
        lock.onBackPressed();
        // After back and the full teardown PWD_SET is true again and USER_PASSWORD is still
        // "0310", so the half-finished change left the old password in place.
        controller.pause().stop().destroy();
        assertTrue(PreferenceUtil.getBoolean(app, PreferenceUtil.PWD_SET));
        assertEquals("0310", PreferenceUtil.getString(app, PreferenceUtil.USER_PASSWORD));

        // The change screen asks for the old password even when a finger unlocks the clock.
        PreferenceUtil.setBoolean(app, PreferenceUtil.FINGER_LOCKED, true);
        // The sensor gets hardware and one enrolled finger so a fingerprint unlock would be
        // possible.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        PasswordInputActivity other = Robolectric.buildActivity(PasswordInputActivity.class, change).setup().get();
        waitFor(300);
        // The first centre tap starts entry; each of the next three taps, with the hands unmoved,
        // submits a wrong old password, and the forgot link is still hidden before each of them.
        click(other, R.id.clockCenterButton);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, other.findViewById(R.id.forgotPassword).getVisibility());
            click(other, R.id.clockCenterButton);
            assertEquals("Old Password Wrong !!!", latestToast());
        }
        // After the third wrong try the forgot link shows and the centre button is disabled.
        assertEquals(View.VISIBLE, other.findViewById(R.id.forgotPassword).getVisibility());
        assertFalse(other.findViewById(R.id.clockCenterButton).isEnabled());
        try {
            // The shadow throws IllegalStateException when no authentication request is pending,
            // so catching it shows the change screen never listened for a finger, and the screen
            // stays open.
            sensor.authenticationSucceeds();
            fail("a finger changed the password");
        } catch (IllegalStateException expected) {
            assertFalse(other.isFinishing());
        }
    }

    @Test
    public void otherRowsOpenTheirScreens() {
        // Each of these rows starts an app screen; rate and share are checked apart because they
        // start a store link and a chooser.
        assertEquals(ForgotPassActivity.class.getName(), opened(R.id.forgotSecurityLock));
        assertEquals(HackerSelfieActivity.class.getName(), opened(R.id.captureHacker));
        assertEquals(LauncherIconChangeActivity.class.getName(), opened(R.id.changeAppIcon));
        assertEquals(PrivacyPolicyActivity.class.getName(), opened(R.id.privacyPolicy));
        click(main, R.id.rateUs);
        // Rate opens the store page whose address ends with this app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), nextStarted(main).getDataString());
        click(main, R.id.share);
        Intent chooser = nextStarted(main);
        // Share starts a chooser, and the ACTION_SEND intent it offers rides in the chooser's
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    /**
     * Returns the enabled state of the alias named PasswordInputActivity's class name, "_" and the
     * alias, e.g. the class name followed by "_weather"; a state never set reads as
     * COMPONENT_ENABLED_STATE_DEFAULT.
     */
    private int aliasState(String alias) {
        return app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app.getPackageName(), PasswordInputActivity.class.getName() + "_" + alias));
    }

    @Test
    public void launcherIconPickEnablesOneAliasAndIsKept() {
        LauncherIconChangeActivity icons = Robolectric.buildActivity(LauncherIconChangeActivity.class).setup().get();
        // On first open the tick is on icon 0.
        assertEquals(View.VISIBLE, icons.findViewById(R.id.ivTick0).getVisibility());
        // Picking icon 4 moves the tick, enables the weather alias, disables the five others and
        // stores ICON_INDEX 4.
        click(icons, R.id.flIcon4);
        assertEquals(View.VISIBLE, icons.findViewById(R.id.ivTick4).getVisibility());
        assertEquals(View.GONE, icons.findViewById(R.id.ivTick0).getVisibility());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState("weather"));
        for (String alias : new String[]{"clock", "calc1", "calc2", "virus", "music"}) {
            assertEquals(alias, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState(alias));
        }
        assertEquals(4, PreferenceUtil.getInt(app, PreferenceUtil.ICON_INDEX));
        // The first launcher entry of the package is now the weather alias.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(PasswordInputActivity.class.getName() + "_weather",
                app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);

        // A new picker reads ICON_INDEX back and ticks icon 4 again.
        LauncherIconChangeActivity again = Robolectric.buildActivity(LauncherIconChangeActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ivTick4).getVisibility());
        // Picking the icon already chosen changes nothing: the clock alias reset to DEFAULT stays
        // DEFAULT and no new toast replaces the saved text.
        String toast = latestToast();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app.getPackageName(),
                PasswordInputActivity.class.getName() + "_clock"), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        click(again, R.id.flIcon4);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, aliasState("clock"));
        assertEquals(toast, latestToast());
    }
}
