/*
 * Builds the settings page: it loads two switch states from preferences, writes them back when
 * toggled, and routes taps on rows to their activities, to the store page or to a share chooser.
 * Turning the finger-lock switch on checks for a sensor and enrolled fingers, then opens a scan
 * dialog and starts a fingerprint helper whose results go to the callback held here. The dialog
 * and helper are kept in fields so onPause stops listening, onResume restarts it while the dialog
 * shows, and closing the dialog stops it. The callback comes from the constructor or, after a
 * no-arg construction, from MainActivity.
 */
package com.bramerel.vault.video.hidden.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.activity.ForgotPassActivity;
import com.bramerel.vault.video.hidden.activity.HackerSelfieActivity;
import com.bramerel.vault.video.hidden.activity.LauncherIconChangeActivity;
import com.bramerel.vault.video.hidden.activity.MainActivity;
import com.bramerel.vault.video.hidden.activity.PasswordInputActivity;
import com.bramerel.vault.video.hidden.activity.PrivacyPolicyActivity;
import com.bramerel.vault.video.hidden.fingerprintauth.FingerPrintAuthCallback;
import com.bramerel.vault.video.hidden.fingerprintauth.FingerPrintAuthHelper;
import com.bramerel.vault.video.hidden.fingerprintauth.FingerPrintUtils;
import com.bramerel.vault.video.hidden.toggle.interfaces.OnToggledListener;
import com.bramerel.vault.video.hidden.toggle.model.ToggleableView;
import com.bramerel.vault.video.hidden.toggle.widget.LabeledSwitch;
import com.bramerel.vault.video.hidden.util.MyUtility;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

public class SettingFragment extends Fragment implements View.OnClickListener {
    private Activity activity;
    private View view;

    /**
     * Scan dialog opened when the finger-lock switch is turned on; it stays null until that
     * happens, so onResume and dismissDialog test it before use.
     */
    private Dialog dialog;
    private LabeledSwitch fingerLockCheckBox, clockSoundCheckBox;
    /**
     * Helper that listens while the dialog is open; it is assigned in the same branch as dialog
     * and stays null until then.
     */
    private FingerPrintAuthHelper mFingerPrintAuthHelper;
    /**
     * Receives the results of the helpers created here; set by the constructor or fetched from
     * MainActivity in onCreateView.
     */
    private FingerPrintAuthCallback fingerPrintAuthCallback;

    public SettingFragment() {
    }

    /**
     * After recreation through the no-arg constructor, the activity and the callback are
     * recovered in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public SettingFragment(Activity activity, FingerPrintAuthCallback fingerPrintAuthCallback) {
        this.activity = activity;
        this.fingerPrintAuthCallback = fingerPrintAuthCallback;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView, while view is still null; the check leaves the first
        // refresh to onCreateView.
        if (view != null) {
            settingSwitches();
        }
    }

    /**
     * Finds both switches again and sets them from saved preferences, so each refresh shows the
     * stored values; it needs view to be inflated first.
     */
    private void settingSwitches() {
        fingerLockCheckBox = view.findViewById(R.id.fingerLockCheckBox);
        fingerLockCheckBox.setTextSize(0);
        fingerLockCheckBox.setOn(PreferenceUtil.getBoolean(activity, PreferenceUtil.FINGER_LOCKED));

        clockSoundCheckBox = view.findViewById(R.id.clockSoundCheckBox);
        clockSoundCheckBox.setTextSize(0);
        clockSoundCheckBox.setOn(PreferenceUtil.getBooleanTrue(activity, PreferenceUtil.CLOCK_SOUND));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the switches each time the page resumes, in case the stored values changed
        // while it was hidden.
        if (view != null) {
            settingSwitches();
        }
        // A scan dialog still open when the screen comes back listens again.
        if (dialog != null && dialog.isShowing()) {
            mFingerPrintAuthHelper.startAuth();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The helper exists only after the finger-lock switch was turned on with enrolled fingers,
        // hence the null check; stopping here ends listening while the page is paused.
        if (mFingerPrintAuthHelper != null) {
            mFingerPrintAuthHelper.stopAuth();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        if (activity == null) {
            activity = getActivity();
        }
        // Only a MainActivity host can supply the callback; under any other host it stays null and
        // is handed to the helpers as null.
        if (fingerPrintAuthCallback == null && activity instanceof MainActivity) {
            fingerPrintAuthCallback = ((MainActivity) activity).restoredSettingFragment(this);
        }
        // Runs before the toggle listeners below are attached, so restoring the saved states here
        // cannot trigger them.
        settingSwitches();
        // Each block is wrapped so a missing view or failed setup is printed and the rest of the
        // page is still wired.
        try {
            LinearLayout clockSoundLayout = view.findViewById(R.id.clockSoundLayout);
            clockSoundLayout.setOnClickListener(this);
            clockSoundCheckBox.setOnToggledListener(new OnToggledListener() {
                @Override
                public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                    // Every toggle writes the new state at once, whether on or off.
                    PreferenceUtil.setBoolean(activity, PreferenceUtil.CLOCK_SOUND, isOn);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LinearLayout fingerLockLayout = view.findViewById(R.id.fingerLockLayout);
            fingerLockLayout.setOnClickListener(this);
            fingerLockCheckBox.setOnToggledListener(new OnToggledListener() {
                @Override
                public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                    if (isOn) {
                        // Three outcomes: no sensor sets the switch back to off; a sensor with no
                        // enrolled fingers opens security settings; otherwise the scan dialog
                        // opens.
                        if (FingerPrintUtils.isSupportedHardware(activity)) {
                            // This helper serves only the availability check; the dialog works
                            // with the one obtained from getHelper.
                            FingerPrintAuthHelper helper = new FingerPrintAuthHelper(activity, fingerPrintAuthCallback);
                            boolean hasFinger = helper.checkFingerPrintAvailability(activity);
                            if (hasFinger) {
                                dialog = new Dialog(activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.activity_finger_setting);
                                // Stretches the dialog to the full screen width while its height
                                // follows its layout.
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(activity, fingerPrintAuthCallback);
                                // Closing the dialog in any way ends the listening.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        mFingerPrintAuthHelper.stopAuth();
                                    }
                                });
                                // Listening starts before the dialog is shown; no preference is
                                // written in this branch, the outcome goes to
                                // fingerPrintAuthCallback.
                                mFingerPrintAuthHelper.startAuth();
                                dialog.show();
                            } else {
                                MyUtility.toastMassage("There are no finger prints registered on this device. Please register your finger from settings !!!");
                                FingerPrintUtils.openSecuritySettings(activity);
                            }
                        } else {
                            MyUtility.toastMassage("Your device does not have finger print scanner !!!");
                            fingerLockCheckBox.setOn(false);
                        }
                    } else {
                        // Turning off only clears the stored flag; the dialog and helper are left
                        // as they are.
                        PreferenceUtil.setBoolean(activity, PreferenceUtil.FINGER_LOCKED, false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout changeSecurityLock = view.findViewById(R.id.changeSecurityLock);
        changeSecurityLock.setOnClickListener(this);
        LinearLayout forgotSecurityLock = view.findViewById(R.id.forgotSecurityLock);
        forgotSecurityLock.setOnClickListener(this);
        LinearLayout captureHacker = view.findViewById(R.id.captureHacker);
        captureHacker.setOnClickListener(this);
        LinearLayout changeAppIcon = view.findViewById(R.id.changeAppIcon);
        changeAppIcon.setOnClickListener(this);
        TextView rateUs = view.findViewById(R.id.rateUs);
        rateUs.setOnClickListener(this);
        TextView share = view.findViewById(R.id.share);
        share.setOnClickListener(this);
        TextView privacyPolicy = view.findViewById(R.id.privacyPolicy);
        privacyPolicy.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // One handler serves every row and link registered in onCreateView; an id with no case is
        // ignored.
        switch (v.getId()) {
            case R.id.rateUs: {
                // Example: for package name a.b the page opened is the store details page ending
                // in id=a.b.
                final String appPackageName = activity.getPackageName();
                String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            break;
            case R.id.share: {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                share.putExtra(Intent.EXTRA_SUBJECT,
                        "Download " + getResources().getString(R.string.app_name) + " Application");
                share.putExtra(Intent.EXTRA_TEXT,
                        "Please Download Amazing Application :" + "\n"
                                + "http://play.google.com/store/apps/details?id="
                                + activity.getPackageName());
                // The link goes through a chooser so the user picks the app that receives the
                // text.
                startActivity(Intent.createChooser(share, "Share link!"));
            }
            break;
            case R.id.clockSoundLayout: {
                // A tap on the row acts as a tap on its switch: it flips, saves and notifies.
                clockSoundCheckBox.performClick();
            }
            break;
            case R.id.fingerLockLayout: {
                // Handled the same way as the clock row, routing the tap into the finger-lock
                // switch and its listener.
                fingerLockCheckBox.performClick();
            }
            break;
            case R.id.changeSecurityLock: {
                startActivity(new Intent(activity, PasswordInputActivity.class)
                        .putExtra("isChangePwd", true));
            }
            break;
            case R.id.forgotSecurityLock:
                startActivity(new Intent(activity, ForgotPassActivity.class));
                break;
            case R.id.captureHacker:
                startActivity(new Intent(activity, HackerSelfieActivity.class));
                break;
            case R.id.changeAppIcon:
                startActivity(new Intent(activity, LauncherIconChangeActivity.class));
                break;
            case R.id.privacyPolicy:
                startActivity(new Intent(activity, PrivacyPolicyActivity.class));
                break;
        }
    }

    /**
     * Does nothing unless a dialog exists and is showing; dismissing fires the dismiss listener
     * set above, which stops the helper's listening.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

}
