/*
 * Runs a lock screen whose password is a clock time: the user drags the hour and minute hands and
 * taps the centre button, and the hand positions become a four-digit string such as "0715" that is
 * checked against the stored password. With no password stored, the same screen runs a two-step
 * setup (enter, then confirm). With the change flag, it checks the old password first, then clears
 * it and falls into setup. A non-null `timer` means the live clock is running; null means the
 * hands are editable. Lockout times and attempt counts live in PreferenceUtil, so a lockout
 * carries over when the screen is reopened.
 */
package com.bramerel.vault.video.hidden.activity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.fingerprintauth.FingerPrintAuthCallback;
import com.bramerel.vault.video.hidden.fingerprintauth.FingerPrintAuthHelper;
import com.bramerel.vault.video.hidden.hiddencamera.CameraConfig;
import com.bramerel.vault.video.hidden.hiddencamera.HiddenCameraActivity;
import com.bramerel.vault.video.hidden.hiddencamera.HiddenCameraUtils;
import com.bramerel.vault.video.hidden.util.AdManager;
import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.MyUtility;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A lock screen that also drives the front camera through HiddenCameraActivity and receives
 * fingerprint results through FingerPrintAuthCallback. Clicks on the centre button,
 * forgot-password link and privacy-policy link all go to onClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class PasswordInputActivity extends HiddenCameraActivity implements View.OnClickListener, FingerPrintAuthCallback {

    /**
     * Tags a permission request whose grant should retry startMainActivity. STARTS, on the next
     * line, tags one whose grant should start the camera instead.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE_REDIRECT = 1201;
    private static final int MY_PERMISSIONS_REQUEST_CODE_STARTS = 1202;
    /**
     * hackerCounter is the number of seconds left in the lockout countdown. oldEnterCounter counts
     * wrong old passwords in change mode, and resets when it reaches ATTEMPT_LIMIT.
     * fingerAuthCount counts failed fingerprint reads for this instance only, because it is never
     * persisted.
     */
    private int hackerCounter = 30, oldEnterCounter = 0, fingerAuthCount = 0;
    private Activity activity;
    /**
     * isWakeUp makes back press end the process and makes startMainActivity finish without opening
     * another screen. isChangePwd routes the centre button through the old-password check.
     */
    private boolean isWakeUp = false, isChangePwd = false;
    /**
     * The order here is relied on: onRequestPermissionsResult reads grantResults[0], [1] and [2]
     * as read, write and camera.
     */
    private String[] perms = {permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA};
    private TextView hackerCountDown, msgTextView, forgotPassword;
    private ImageView clockHourView, clockMinuteView, clockSecondView, clockCenterButton,
            clockHour0, clockHour1, clockSeparator, clockMinute0, clockMinute1, fingerAuth, fingerHandChange;
    private MediaPlayer mediaPlayer;
    private Calendar calendar;
    /**
     * hours and minutes hold the selected hand values unpadded, for example "7", until the centre
     * tap pads them to two digits. oldPassword is set only after the old password matched in
     * change mode.
     */
    private String hours = "00", minutes = "00", oldPassword;
    /**
     * Finger angles in degrees, measured clockwise from twelve o'clock: the angle at touch-down,
     * then the latest angle during a drag.
     */
    private double minuteFingerRotation = 0, minuteNewFingerRotation = 0, hourFingerRotation = 0, hourNewFingerRotation = 0;
    private CameraConfig mCameraConfig;
    /**
     * Digit images looked up by index. Index 0 to 9 gives that digit, as used by `% 10` for units
     * and `/ 10` for tens.
     */
    private List<Drawable> digitalMap;
    /**
     * timer ticks the live clock, hackerTimer ticks the lockout countdown, and animationTimer
     * re-applies the hint animation every four seconds.
     */
    private Timer timer, hackerTimer, animationTimer;
    private RelativeLayout rootView;
    private String TAG = "PasswordInputActivity ";
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    /**
     * Indexed by DAY_OF_WEEK - 1, because Calendar numbers Sunday as 1.
     */
    private String[] days = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /**
     * The hand rotation captured at touch-down. A drag adds the change in finger angle to this
     * value, so the hand does not jump to the finger.
     */
    private float hourHandRotation;
    private float minuteHandRotation;

    @Override
    public void onResume() {
        super.onResume();
        PreferenceUtil.setInt(activity, PreferenceUtil.STEP_FOR_PWD, 1);

        if (PreferenceUtil.getBoolean(activity, PreferenceUtil.PWD_SET)) {
            // Order matters. clockStart(false) cancels any running timer and installs the hand
            // listeners, then clockStart(true) starts a fresh ticking timer. Calling true alone
            // again would add a second task to an existing timer.
            clockStart(false);
            clockStart(true);
            clockMinuteView.setEnabled(false);
            clockHourView.setEnabled(false);
            // mFingerPrintAuthHelper is only created in onCreate under this same condition, so the
            // helper exists whenever this branch runs.
            if (PreferenceUtil.getBoolean(activity, PreferenceUtil.FINGER_LOCKED) && !isChangePwd) {
                mFingerPrintAuthHelper.startAuth();
            }
        } else {
            // No password stored yet, so the clock stays in edit mode for setup.
            clockStart(false);
        }
    }

    /**
     * The result arrives in onRequestPermissionsResult with this requestCode, which selects what
     * happens on grant.
     */
    private void requestPermission(int requestCode) {
        ActivityCompat.requestPermissions(this, perms, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Change mode returns to the previous screen. A wake-up launch ends the whole process
        // rather than only this activity.
        if (isChangePwd)
            super.onBackPressed();
        else {
            if (isWakeUp)
                System.exit(0);
            else
                finish();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below. `activity` is used as the context
        // by every PreferenceUtil call in the class.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_input);
        activity = PasswordInputActivity.this;
        // The AdManager instance is not kept. startMainActivity later calls its static
        // interstitialShow.
        new AdManager(activity);
        mediaPlayer = new MediaPlayer();

        digitalMap = MyUtility.getDigitalClockMap(activity);
        calendar = Calendar.getInstance();

        try {
            isWakeUp = getIntent().getBooleanExtra("isWakeUp", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            isChangePwd = getIntent().getBooleanExtra("isChangePwd", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Front camera, medium resolution, JPEG, rotated 270 degrees. takePicture uses this setup
        // after a run of wrong passwords.
        mCameraConfig = new CameraConfig()
                .getBuilder(this)
                .setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setCameraResolution(CameraConfig.RESOLUTION_MEDIUM)
                .setImageFormat(CameraConfig.FORMAT_JPEG)
                .setImageRotation(270)
                .build();
        // The camera only starts once read, write and camera are all granted. Otherwise the STARTS
        // request's grant handler starts it.
        if (checkPermission())
            startCamera(mCameraConfig);
        else
            requestPermission(MY_PERMISSIONS_REQUEST_CODE_STARTS);


        TextView dayTextView = findViewById(R.id.dayTextView);
        dayTextView.setText(days[calendar.get(Calendar.DAY_OF_WEEK) - 1]);

        Date date = new Date();
        // Gives the full month name followed by a two-digit day.
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd");
        TextView dateTextView = findViewById(R.id.dateTextView);
        dateTextView.setText(format.format(date));

        hackerCountDown = findViewById(R.id.hackerCountDown);


        fingerHandChange = findViewById(R.id.fingerHandChange);
        fingerHandChange.setVisibility(View.GONE);

        msgTextView = findViewById(R.id.msgTextView);
        msgTextView.setVisibility(View.GONE);

        forgotPassword = findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(this);

        TextView privacyPolicy = findViewById(R.id.privacyPolicy);
        privacyPolicy.setOnClickListener(this);

        clockCenterButton = findViewById(R.id.clockCenterButton);
        clockCenterButton.setOnClickListener(this);

        clockSecondView = findViewById(R.id.clockSecondView);
        clockMinuteView = findViewById(R.id.clockMinuteView);
        clockHourView = findViewById(R.id.clockHourView);

        clockHour0 = findViewById(R.id.clockHour0);
        clockHour1 = findViewById(R.id.clockHour1);

        clockSeparator = findViewById(R.id.clockSeparator);

        clockMinute0 = findViewById(R.id.clockMinute0);
        clockMinute1 = findViewById(R.id.clockMinute1);
        rootView = findViewById(R.id.rootView);

        // Resuming a lockout: hackerDialog stores HACKER_TIME_END. If it is still ahead, the
        // remaining whole seconds restart the countdown; for example, 45 500 ms left gives 45. An
        // end of 0, meaning never set or already cleared, is always in the past, so the stop
        // branch clears the times and enables the centre button.
        PreferenceUtil.setValueLong(activity, PreferenceUtil.HACKER_TIME_START, System.currentTimeMillis());
        long nowApp = System.currentTimeMillis();
        long endApp = PreferenceUtil.getValueLong(activity, PreferenceUtil.HACKER_TIME_END);
        if (nowApp >= endApp) {
            startHackerTimer(false);
        } else {
            hackerCounter = (int) ((endApp - nowApp) / 1000);
            startHackerTimer(true);
        }

        fingerAuth = findViewById(R.id.fingerAuth);
        // Tinted white at start. onAuthSuccess turns it green and repeated failure turns it red.
        fingerAuth.setColorFilter(ContextCompat.getColor(activity, R.color.colorWhite), android.graphics.PorterDuff.Mode.SRC_IN);
        // The helper exists only when the fingerprint lock is on and this is not the change
        // screen. onPause checks for null because of this.
        if (PreferenceUtil.getBoolean(activity, PreferenceUtil.FINGER_LOCKED) && !isChangePwd) {
            fingerAuth.setVisibility(View.VISIBLE);
            mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(this, this);
        }
    }


    /**
     * Makes both hands draggable. Each drag maps the hand's rotation to an hour (30 degrees each)
     * or a minute (6 degrees each), updates the digital digits while moving, then snaps the hand
     * and stores the value on release. clockStart(true) disables the hands again on each tick.
     */
    private void settingTouchEvent() {
        clockMinuteView.setEnabled(true);
        clockHourView.setEnabled(true);
        clockHourView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // atan2(x - centerX, centerY - y) gives degrees clockwise from straight up, from
                // -180 to 180. A touch right of centre gives 90, and a touch straight below gives
                // 180.
                float centerX = clockHourView.getWidth() / 2.0f;
                float centerY = clockHourView.getHeight() / 2.0f;
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fingerHandChange.clearAnimation();
                        fingerHandChange.setVisibility(View.GONE);
                        hourHandRotation = clockHourView.getRotation();
                        // The touch comes in the turned hand's own frame; adding its turn gives the dial angle.
                        hourFingerRotation = Math.toDegrees(Math.atan2(x - centerX, centerY - y)) + clockHourView.getRotation();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        hourNewFingerRotation = Math.toDegrees(Math.atan2(x - centerX, centerY - y)) + clockHourView.getRotation();
                        // The new rotation is the touch-down rotation plus the change in finger
                        // angle. A finger moving from 10 to 40 degrees turns the hand 30 degrees
                        // further.
                        clockHourView.setRotation((int) (hourHandRotation + (hourNewFingerRotation - hourFingerRotation)));
                        // The cast truncates toward zero, and a negative result wraps by 12. A
                        // rotation of -45 gives -1, then 11; a rotation of 400 gives 13, then 1.
                        int hour = (int) (clockHourView.getRotation() / 30);
                        if (hour < 0)
                            hour += 12;
                        else {
                            if (hour >= 12)
                                hour -= 12;
                        }
                        clockHour1.setImageDrawable(digitalMap.get(hour % 10));
                        // The tens digit is hour / 10, so 11 shows as "1" and "1", and 7 shows as
                        // "0" and "7".
                        clockHour0.setImageDrawable(digitalMap.get(hour / 10));
                        break;
                    case MotionEvent.ACTION_UP:
                        // Snapping to hour * 30 means the next drag starts from an exact hour
                        // mark. The stored string is unpadded, for example "7"; onClick pads it to
                        // "07".
                        hourFingerRotation = hourNewFingerRotation = 0;
                        hour = (int) clockHourView.getRotation() / 30;
                        if (hour < 0)
                            hour += 12;
                        else {
                            if (hour >= 12)
                                hour -= 12;
                        }

                        clockHourView.setRotation((hour * 30));
                        hours = String.valueOf(hour);
                        soundOfDragHands();
                        break;

                }
                // Returning true consumes ACTION_DOWN, which is needed for the MOVE and UP events
                // of the same gesture to reach this listener.
                return true;
            }
        });
        clockMinuteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                float centerX = clockMinuteView.getWidth() / 2.0f;
                float centerY = clockMinuteView.getHeight() / 2.0f;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fingerHandChange.clearAnimation();
                        fingerHandChange.setVisibility(View.GONE);
                        minuteHandRotation = clockMinuteView.getRotation();
                        minuteFingerRotation = Math.toDegrees(Math.atan2(x - centerX, centerY - y)) + clockMinuteView.getRotation();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        minuteNewFingerRotation = Math.toDegrees(Math.atan2(x - centerX, centerY - y)) + clockMinuteView.getRotation();
                        float rotate = (float) (minuteHandRotation + (minuteNewFingerRotation - minuteFingerRotation));
                        clockMinuteView.setRotation(rotate);
                        // Six degrees per minute. A rotation of 93.7 gives 15, and -12 gives -2,
                        // then 58.
                        int minute = (int) (rotate / 6);
                        if (minute < 0)
                            minute += 60;
                        else {
                            if (minute >= 60)
                                minute -= 60;
                        }
                        clockMinute1.setImageDrawable(digitalMap.get(minute % 10));
                        clockMinute0.setImageDrawable(digitalMap.get(minute / 10));
                        break;
                    case MotionEvent.ACTION_UP:
                        minuteFingerRotation = minuteNewFingerRotation = 0;
                        minute = (int) clockMinuteView.getRotation() / 6;
                        if (minute < 0)
                            minute += 60;
                        else {
                            if (minute >= 60)
                                minute -= 60;
                        }
                        minute = Math.abs(minute);
                        // Snaps the hand to the whole minute so that it matches the stored
                        // `minutes` string.
                        clockMinuteView.setRotation((minute * 6));
                        minutes = String.valueOf(minute);
                        soundOfDragHands();
                        break;
                }
                return true;
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Cancelling the timers stops ticks that would otherwise call runOnUiThread on a destroyed
        // activity.
        super.onDestroy();
        for (Timer t : new Timer[]{timer, hackerTimer, animationTimer}) {
            if (t != null)
                t.cancel();
        }
        // Leaving the change screen after the old password matched, before a new one is confirmed,
        // puts the old password back.
        if (oldPassword != null && !PreferenceUtil.getBoolean(activity, PreferenceUtil.PWD_SET)) {
            PreferenceUtil.setString(activity, PreferenceUtil.USER_PASSWORD, oldPassword);
            PreferenceUtil.setBoolean(activity, PreferenceUtil.PWD_SET, true);
        }
        try {
            // Wrapped in try because soundOfDragHands may have replaced the player.
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the tap sound when CLOCK_SOUND allows it. The previous player is released before a new
     * one is created, so only one is held at a time.
     */
    private void soundOfDragHands() {
        if (PreferenceUtil.getBooleanTrue(activity, PreferenceUtil.CLOCK_SOUND)) {
            try {
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, R.raw.tap2);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared exit for a correct password, a confirmed new password and a fingerprint match.
     * Without all three permissions it requests them with the REDIRECT code, whose grant calls
     * this method again.
     */
    private void startMainActivity() {
        if (!checkPermission())
            requestPermission(MY_PERMISSIONS_REQUEST_CODE_REDIRECT);
        else {
            // Success clears the lockout times and both attempt counters, so the next lockout
            // starts again at 30 seconds.
            PreferenceUtil.setValueLong(activity, PreferenceUtil.HACKER_TIME_START, 0L);
            PreferenceUtil.setValueLong(activity, PreferenceUtil.HACKER_TIME_END, 0L);
            PreferenceUtil.setInt(activity, PreferenceUtil.HACKER_ATTEMPT, 0);
            PreferenceUtil.setInt(activity, PreferenceUtil.PASSWORD_ATTEMPT, 0);
            hours = "00";
            minutes = "00";

            // A wake-up launch only finishes. If security is not set up yet, it goes to
            // InfoActivity; the change flow reports success; otherwise MainActivity opens with an
            // interstitial.
            if (!isWakeUp) {
                if (PreferenceUtil.getBoolean(activity, PreferenceUtil.SECURITY_SET)) {
                    if (isChangePwd) {
                        MyUtility.toastMassage("Password successfully change.");
                        finish();
                    } else {
                        startActivity(new Intent(activity, MainActivity.class));
                        AdManager.interstitialShow(1);
                    }
                } else {
                    startActivity(new Intent(activity, InfoActivity.class));
                }
            }
            finish();
        }
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Snackbar snackbar;
        boolean readGranted;
        boolean writeGranted;
        boolean cameraGranted;
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CODE_REDIRECT:
                // Indices follow the order of `perms`: read, write, camera.
                if (grantResults.length > 0) {
                    readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    writeGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    cameraGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (readGranted && writeGranted && cameraGranted) {
                        // All granted: retry the whole unlock exit.
                        startMainActivity();
                    } else {
                        // The GRANT action calls Activity.requestPermissions, which exists from
                        // API 23 on. Below that, nothing is shown.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            snackbar = Snackbar
                                    .make(rootView, "Permission Denied, You cannot access without permission grant.", Snackbar.LENGTH_LONG)
                                    .setAction("GRANT", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Uses the same request code, so a later grant returns
                                            // to this branch.
                                            requestPermissions(perms, MY_PERMISSIONS_REQUEST_CODE_REDIRECT);
                                        }
                                    });

                            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimaryDark));
                            View sbView = snackbar.getView();
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            snackbar.show();
                        }
                    }
                }
                break;
            case MY_PERMISSIONS_REQUEST_CODE_STARTS:
                if (grantResults.length > 0) {
                    readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    writeGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    cameraGranted = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (readGranted && writeGranted && cameraGranted) {
                        Snackbar.make(rootView, "Permission Granted, Now you can access data and camera.", Snackbar.LENGTH_SHORT).show();
                        // Starts the camera that onCreate could not start without permissions.
                        startCamera(mCameraConfig);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            snackbar = Snackbar
                                    .make(rootView, "Permission Denied, You cannot access without permission grant.", Snackbar.LENGTH_LONG)
                                    .setAction("GRANT", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            requestPermissions(perms, MY_PERMISSIONS_REQUEST_CODE_STARTS);
                                        }
                                    });

                            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimaryDark));
                            View sbView = snackbar.getView();
                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            snackbar.show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * true starts the live clock in read-only mode. false stops it, zeros the hands and makes them
     * draggable, and when no password is stored it also shows the setup hint.
     */
    private void clockStart(boolean start) {
        if (start) {
            // Reuses an existing timer. onResume cancels first via clockStart(false), so only one
            // ticking task exists.
            if (timer == null)
                timer = new Timer();

            fingerHandChange.setVisibility(View.GONE);

            clockSecondView.setVisibility(View.VISIBLE);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The shown time is the calendar read in onCreate, advanced one second
                            // per tick, not a fresh system read. HOUR is 0 to 11, and the
                            // milliseconds stay at their starting value.
                            calendar.add(Calendar.SECOND, 1);
                            int millis = calendar.get(Calendar.MILLISECOND);
                            int second = calendar.get(Calendar.SECOND);
                            int minute = calendar.get(Calendar.MINUTE);
                            int hour = calendar.get(Calendar.HOUR);
                            setAnalogTime(hour, minute, second, millis);

                            // Re-disabled on every tick so the hands cannot be dragged while the
                            // clock is live.
                            clockMinuteView.setEnabled(false);
                            clockHourView.setEnabled(false);
                        }
                    });
                }
            }, 0, 1000);
        } else {

            // Setting `timer` to null marks edit mode; onClick tests this to decide between
            // checking a password and entering edit mode.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // This runs on the UI thread, so the runnable inside setAnalogTime runs at once. The
            // clearAnimation on the separator below then stops the blink it starts.
            setAnalogTime(0, 0, 0, 0);
            hours = "00";
            minutes = "00";

            settingTouchEvent();
            clockSeparator.clearAnimation();
            forgotPassword.setVisibility(View.GONE);
            clockSecondView.setVisibility(View.GONE);
            if (PreferenceUtil.getBoolean(activity, PreferenceUtil.PWD_SET))
                fingerHandChange.setVisibility(View.GONE);
            else {
                fingerHandChange.setVisibility(View.VISIBLE);
                msgTextView.setVisibility(View.VISIBLE);
                // The hint hand slides 100 px right and 50 px down, once per second, with no end.
                // The timer re-attaches the animation every four seconds, and any earlier timer is
                // cancelled first.
                final TranslateAnimation translateAnimation = new TranslateAnimation(0, 100, 0, 50);
                translateAnimation.setDuration(1000);
                translateAnimation.setRepeatCount(Animation.INFINITE);
                if (animationTimer != null)
                    animationTimer.cancel();
                animationTimer = new Timer();
                animationTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        fingerHandChange.setAnimation(translateAnimation);
                    }
                }, 0, 4000);
            }
        }
    }

    /**
     * True only when all three permissions are granted. Both camera start-up and the unlock exit
     * test this.
     */
    private boolean checkPermission() {
        int permissionReadData = ContextCompat.checkSelfPermission(activity, permission.READ_EXTERNAL_STORAGE);
        int permissionWriteData = ContextCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE);
        int permissionCamera = ContextCompat.checkSelfPermission(activity, permission.CAMERA);
        return permissionReadData == PackageManager.PERMISSION_GRANTED && permissionWriteData == PackageManager.PERMISSION_GRANTED
                && permissionCamera == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Converts a time to hand angles using degrees per millisecond. The hour hand turns 360
     * degrees in 43 200 000 ms, about 8.3e-06 per ms, so 3:00 gives 10 800 000 × 8.3e-06 = 89.64,
     * shown as 89. The digital digits use the raw hour and min.
     */
    public void setAnalogTime(int hour, int min, int sec, int mili) {
        double totalMili = hour * 60 * 60 * 1000 + min * 60 * 1000 + sec * 1000 + mili;
        double totalM = min * 60 * 1000 + sec * 1000 + mili;
        double totalS = sec * 1000 + mili;
        // About 1e-4 degrees per ms. For 15 min 30 s, 930 000 ms gives 93, which is then snapped
        // down to the 6-degree mark 90, the 15-minute position.
        int totalMinute = (int) (totalM * 0.0001);
        totalMinute = totalMinute - totalMinute % 6;
        final int trueHour = (int) (totalMili * 8.3e-06);
        clockHourView.setRotation(trueHour);
        clockMinuteView.setRotation(totalMinute);
        // 0.006 degrees per ms. For 30 s, 30 000 ms gives 180.
        clockSecondView.setRotation((int) (totalS * 0.006));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clockHour1.setImageDrawable(digitalMap.get(hour % 10));
                clockHour0.setImageDrawable(digitalMap.get(hour / 10));
                clockMinute1.setImageDrawable(digitalMap.get(min % 10));
                clockMinute0.setImageDrawable(digitalMap.get(min / 10));
                Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
                animation.setDuration(400); // 400 ms per fade
                clockSeparator.startAnimation(animation); // Start animating the image
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {
        String pwd;
        switch (v.getId()) {
            case R.id.clockCenterButton:
                // Change mode. The first tap on a running clock only enters edit mode. A later tap
                // pads the hands and checks them against the stored password.
                if (isChangePwd) {
                    msgTextView.setText(getResources().getString(R.string.bottom_step_old_pwd));
                    msgTextView.setVisibility(View.VISIBLE);

                    if (timer == null) {
                        if (PreferenceUtil.getBoolean(activity, PreferenceUtil.PWD_SET)) {
                            // Padding keeps the last two characters. "7" becomes "007" and then
                            // "07", so 7:15 gives "0715".
                            hours = "00" + hours;
                            hours = hours.substring(hours.length() - 2);
                            minutes = "00" + minutes;
                            minutes = minutes.substring(minutes.length() - 2);
                            pwd = hours + minutes;
                            if (PreferenceUtil.getString(activity, PreferenceUtil.USER_PASSWORD).equalsIgnoreCase(pwd)) {
                                // A match clears the stored password and PWD_SET and leaves change
                                // mode. Later taps take the setup path. onDestroy restores
                                // oldPassword if setup is abandoned.
                                oldPassword = pwd;
                                PreferenceUtil.setBoolean(activity, PreferenceUtil.PWD_SET, false);
                                PreferenceUtil.setString(activity, PreferenceUtil.USER_PASSWORD, "");

                                isChangePwd = false;
                                clockStart(false);
                                msgTextView.setText(getResources().getString(R.string.bottom_step_one));
                                forgotPassword.setVisibility(View.GONE);
                            } else {
                                MyUtility.toastMassage("Old Password Wrong !!!");
                                oldEnterCounter++;
                                // After ATTEMPT_LIMIT wrong old passwords, only the
                                // forgot-password link stays usable, because the centre button is
                                // disabled.
                                if (oldEnterCounter == ConstantsVar.ATTEMPT_LIMIT) {
                                    forgotPassword.setVisibility(View.VISIBLE);
                                    msgTextView.setVisibility(View.GONE);
                                    clockCenterButton.setEnabled(false);
                                    oldEnterCounter = 0;
                                }
                            }
                        } else {
                            clockStart(false);
                        }
                    } else {
                        timer.cancel();
                        timer = null;
                        clockStart(false);
                    }
                } else {
                    fingerHandChange.clearAnimation();
                    fingerHandChange.setVisibility(View.GONE);
                    hours = "00" + hours;
                    hours = hours.substring(hours.length() - 2);
                    minutes = "00" + minutes;
                    minutes = minutes.substring(minutes.length() - 2);
                    pwd = hours + minutes;
                    // A null timer means the hands were set by the user. A running clock means
                    // this tap only switches to edit mode.
                    if (timer == null) {
                        if (PreferenceUtil.getBoolean(activity, PreferenceUtil.PWD_SET)) {
                            // The attempt count is saved before the comparison so that wrong tries
                            // add up across restarts of the screen. startMainActivity resets it.
                            int passwordAttempt = PreferenceUtil.getInt(activity, PreferenceUtil.PASSWORD_ATTEMPT) + 1;
                            PreferenceUtil.setInt(activity, PreferenceUtil.PASSWORD_ATTEMPT, passwordAttempt);
                            if (PreferenceUtil.getString(activity, PreferenceUtil.USER_PASSWORD).equalsIgnoreCase(pwd)) {
                                startMainActivity();
                            } else {
                                // A wrong password zeros the hands. Each time the total reaches a
                                // multiple of ATTEMPT_LIMIT, the live clock restarts, the front
                                // camera takes a picture, and the lockout begins.
                                clockStart(false);
                                switch (passwordAttempt % ConstantsVar.ATTEMPT_LIMIT) {
                                    case 0:
                                        clockStart(true);
                                        takePicture();
                                        hackerDialog();
                                        break;
                                    case 1:
                                        MyUtility.toastMassage("You have 2 tries left !!!");
                                        break;
                                    default:
                                        MyUtility.toastMassage("You have 1 try left !!!");
                                }
                            }
                        } else {
                            // Rejects times whose hours equal their minutes, such as "0505". This
                            // includes the untouched "0000".
                            if (hours.equalsIgnoreCase(minutes)) {
                                MyUtility.toastMassage("You can't set '" + pwd + "' as password !!!");
                                MyUtility.vibrate(activity);
                                if (PreferenceUtil.getBoolean(activity, PreferenceUtil.CLOCK_SOUND)) {
                                    try {
                                        mediaPlayer.release();
                                        mediaPlayer = MediaPlayer.create(this, R.raw.beep_one);
                                        mediaPlayer.start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                return;
                            }
                            // Setup step one stores the candidate and moves to step two. Step two
                            // must match it, or the hands reset and step two repeats.
                            if (PreferenceUtil.getInt(activity, PreferenceUtil.STEP_FOR_PWD) == 1) {
                                PreferenceUtil.setString(activity, PreferenceUtil.USER_PASSWORD, pwd);
                                PreferenceUtil.setInt(activity, PreferenceUtil.STEP_FOR_PWD, 2);
                                hours = "00";
                                minutes = "00";
                                msgTextView.setText(R.string.bottom_step_two);
                                clockStart(false);
                            } else {
                                if (!PreferenceUtil.getString(activity, PreferenceUtil.USER_PASSWORD).equalsIgnoreCase(pwd)) {
                                    MyUtility.toastMassage("Please select recent password with first attempt !!!");
                                    clockStart(false);
                                } else {
                                    // Confirmed. PWD_SET is saved, so onDestroy will not restore
                                    // an old password.
                                    PreferenceUtil.setBoolean(activity, PreferenceUtil.PWD_SET, true);
                                    msgTextView.setVisibility(View.GONE);
                                    calendar = Calendar.getInstance();
                                    startMainActivity();
                                }
                            }
                        }
                    } else {
                        timer.cancel();
                        timer = null;
                        clockStart(false);
                    }
                }
                break;
            case R.id.forgotPassword:
                startActivity(new Intent(activity, ForgotPassActivity.class));
                break;
            case R.id.privacyPolicy:
                startActivity(new Intent(activity, PrivacyPolicyActivity.class));
                break;
        }
    }

    /**
     * true counts down once a second, starting one second from now. Each tick saves the current
     * time, shows the count and keeps the centre button disabled. At zero it calls the stop
     * branch, which clears the stored times, hides the count and enables the button.
     */
    private void startHackerTimer(boolean start) {
        if (start) {
            if (hackerTimer == null)
                hackerTimer = new Timer();
            // If a countdown is already scheduled on this timer, a second task would make it count
            // twice per second.
            hackerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hackerCounter--;
                            PreferenceUtil.setValueLong(activity, PreferenceUtil.HACKER_TIME_START, System.currentTimeMillis());
                            hackerCountDown.setVisibility(View.VISIBLE);
                            hackerCountDown.setText("" + hackerCounter);
                            clockCenterButton.setEnabled(false);
                            if (hackerCounter <= 0)
                                startHackerTimer(false);
                        }
                    });
                }
            }, 1000, 1000);
        } else {
            if (hackerTimer != null) {
                hackerTimer.cancel();
                hackerTimer = null;
            }
            PreferenceUtil.setValueLong(activity, PreferenceUtil.HACKER_TIME_START, 0L);
            PreferenceUtil.setValueLong(activity, PreferenceUtil.HACKER_TIME_END, 0L);
            hackerCountDown.setVisibility(View.GONE);
            clockCenterButton.setEnabled(true);
        }
    }

    @SuppressLint("SetTextI18n")
    private void hackerDialog() {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hacker_protect_enabled);
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

        TextView text = dialog.findViewById(R.id.text_hacker);
        // The wait grows with each lockout: (HACKER_ATTEMPT + 1) × 30 seconds, so 30, then 60,
        // then 90, until a successful unlock resets the count.
        int hackerAttempt = PreferenceUtil.getInt(activity, PreferenceUtil.HACKER_ATTEMPT) + 1;
        hackerCounter = hackerAttempt * 30;
        Calendar futureDate = Calendar.getInstance();
        futureDate.add(Calendar.SECOND, hackerCounter);
        text.setText(Html.fromHtml("You have to wait for <b><font size='4' color='red'>" + hackerCounter + "</b> seconds</font>"));

        // Closing the dialog only dismisses it. The countdown and the disabled button stay in
        // force.
        dialog.findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Saving the end time lets onCreate resume the remaining countdown after the screen is
        // reopened.
        PreferenceUtil.setInt(activity, PreferenceUtil.HACKER_ATTEMPT, hackerAttempt);
        PreferenceUtil.setValueLong(activity, PreferenceUtil.HACKER_TIME_START, System.currentTimeMillis());
        PreferenceUtil.setValueLong(activity, PreferenceUtil.HACKER_TIME_END, futureDate.getTimeInMillis());
        startHackerTimer(true);

        forgotPassword.setVisibility(View.VISIBLE);
        msgTextView.setVisibility(View.GONE);
        clockCenterButton.setEnabled(false);
        oldEnterCounter = 0;

        dialog.show();
    }

    @Override
    public void onImageCapture(@NonNull File file) {
        Log.e(TAG, "onImageCapture: " + file.getAbsolutePath());
    }

    @Override
    public void onPause() {
        // Stops fingerprint listening while in the background. onResume starts it again.
        super.onPause();
        if (mFingerPrintAuthHelper != null)
            mFingerPrintAuthHelper.stopAuth();
    }

    @Override
    public void onCameraError(int errorCode) {
        // Other error codes are ignored.
        switch (errorCode) {
            case 3136:
                // Missing "draw over other apps" permission: open its settings screen
                HiddenCameraUtils.openDrawOverPermissionSetting(this);
                break;
            case ERROR_DOES_NOT_HAVE_CAMERA:
                MyUtility.toastMassage("Your device does not have front camera.");
                break;
        }
    }

    @Override
    public void onBelowMarshmallow() {

    }

    @Override
    public void onNoFingerPrintHardwareFound() {

    }

    @Override
    public void onNoFingerPrintRegistered() {
        // Turning FINGER_LOCKED off makes later onCreate and onResume calls skip fingerprint setup
        // entirely.
        fingerAuth.setVisibility(View.GONE);
        PreferenceUtil.setBoolean(activity, PreferenceUtil.FINGER_LOCKED, false);
    }

    @Override
    public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
        // Goes through the same exit as a correct password, including the permission check and the
        // counter reset.
        fingerAuth.setColorFilter(ContextCompat.getColor(activity, R.color.colorGreen), android.graphics.PorterDuff.Mode.SRC_IN);
        startMainActivity();
    }

    @Override
    public void onAuthFailed(int errorCode, String errorMessage) {
        // After ATTEMPT_LIMIT failures, listening stops for this instance and the icon turns red.
        // The clock password still works.
        fingerAuthCount++;
        if (fingerAuthCount >= ConstantsVar.ATTEMPT_LIMIT) {
            fingerAuth.setColorFilter(ContextCompat.getColor(activity, R.color.colorRed), android.graphics.PorterDuff.Mode.SRC_IN);
            mFingerPrintAuthHelper.stopAuth();
        }
    }

}
