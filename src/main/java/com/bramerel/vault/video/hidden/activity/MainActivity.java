/*
 * Hosts the main screen: a tabbed pager with a vault page and a settings page, a menu button that
 * leaves for the password screen, and a button that asks a registered listener to switch the vault
 * list's layout. The layout button is visible only on the first tab. The settings page gets a
 * fingerprint callback that records the result in preferences, closes that page's dialog and shows
 * a toast. Because of this, settingFragment must refer to the page actually shown, which
 * restoredSettingFragment maintains. Back opens a rating dialog.
 */
package com.bramerel.vault.video.hidden.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.adapter.VaultListPageAdapter;
import com.bramerel.vault.video.hidden.fingerprintauth.FingerPrintAuthCallback;
import com.bramerel.vault.video.hidden.fragment.SettingFragment;
import com.bramerel.vault.video.hidden.fragment.VaultFragment;
import com.bramerel.vault.video.hidden.util.MyUtility;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static slot filled from outside through setListLayoutManager; onClick calls it when the
     * layout button is tapped, so a listener must be set before then.
     */
    public static ListLayoutListener listLayoutListener;
    private Activity activity;
    private SettingFragment settingFragment;
    /**
     * Kept so restoredSettingFragment can hand the same callback to a settings page that the
     * system recreates.
     */
    private FingerPrintAuthCallback fingerPrintAuthCallback;

    private ImageView listLayoutManager;

    public static void setListLayoutManager(ListLayoutListener listLayoutListener) {
        MainActivity.listLayoutListener = listLayoutListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;
        ImageView clockMenu = findViewById(R.id.clockMenu);
        clockMenu.setOnClickListener(this);

        listLayoutManager = findViewById(R.id.listLayoutManager);
        listLayoutManager.setOnClickListener(this);

        final ViewPager viewpager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tab 0 is the vault page added first below, so the layout button shows only
                // there. On the settings tab it is INVISIBLE, which keeps its space in the layout.
                if (position == 0) {
                    listLayoutManager.setVisibility(View.VISIBLE);
                } else {
                    listLayoutManager.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        VaultListPageAdapter vaultListPageAdapter = new VaultListPageAdapter(getSupportFragmentManager());
        // The vault page also receives the layout button view.
        vaultListPageAdapter.addFragment("VAULT", new VaultFragment(activity, listLayoutManager));

        // The assignment inside the argument stores the callback in the field while passing it to
        // the page. Its methods read settingFragment when they run, not at this point.
        settingFragment = new SettingFragment(activity, fingerPrintAuthCallback = new FingerPrintAuthCallback() {
            @Override
            public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
                // FINGER_LOCKED records whether finger unlock is on: true after a successful scan,
                // and false in onAuthFailed.
                PreferenceUtil.setBoolean(activity, PreferenceUtil.FINGER_LOCKED, true);
                settingFragment.dismissDialog();
                MyUtility.toastMassage("Now you can unlock using register finger.");
            }

            @Override
            public void onAuthFailed(int errorCode, String errorMessage) {
                PreferenceUtil.setBoolean(activity, PreferenceUtil.FINGER_LOCKED, false);
                settingFragment.dismissDialog();
                MyUtility.toastMassage("Unlock by finger not register !!!");
            }

            @Override
            public void onBelowMarshmallow() {
            }

            @Override
            public void onNoFingerPrintHardwareFound() {

            }

            @Override
            public void onNoFingerPrintRegistered() {

            }
        });
        // Added second, so settings is position 1, where the layout button is hidden.
        vaultListPageAdapter.addFragment("SETTING", settingFragment);

        viewpager.setAdapter(vaultListPageAdapter);
        // Tabs are taken from the pager's adapter, so this call comes after setAdapter.
        tabLayout.setupWithViewPager(viewpager);
    }

    /**
     * Back does not close the screen directly. It shows a dialog whose positive button opens the
     * app's store page and whose negative button ends the process.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate this app");
        builder.setMessage("I hope you enjoying this app, please take a moment to rate it on Google Play. Thanks for your support!");
        builder.setPositiveButton("Rate us", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Built from getPackageName, so the store page matches the installed package.
                String uri = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse(uri));
                startActivity(goToMarket);
            }


        });
        builder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        builder.show();
    }


    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.clockMenu:
                // Starts the password screen and finishes this one, so this screen does not stay
                // behind it on the back stack.
                startActivity(new Intent(activity, PasswordInputActivity.class));
                finish();
                break;

            case R.id.listLayoutManager:
                // Delegates to whatever listener was last set through setListLayoutManager.
                listLayoutListener.listLayoutSetting();
                break;
        }
    }

    /**
     * The setting page that the system brings back after a recreation is made through its no-arg
     * constructor, and it is the one shown. It takes the finger callback here and becomes the page
     * whose dialog the callback closes.
     */
    public FingerPrintAuthCallback restoredSettingFragment(SettingFragment fragment) {
        settingFragment = fragment;
        return fingerPrintAuthCallback;
    }

    public interface ListLayoutListener {
        void listLayoutSetting();
    }
}
