/*
 * Lets the user pick one of six launcher icons, each tied to an entry in a fixed list of alias
 * component names. onCreate ticks the icon whose index is stored in preferences and remembers that
 * alias as the current one. onClick moves the tick and maps the tapped frame to an index; when the
 * chosen alias differs from the current one, it passes that alias and all the others to
 * setAppIcon. setAppIcon enables the chosen alias, disables the rest, shows a toast and saves the
 * index.
 */
package com.bramerel.vault.video.hidden.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.util.AppIconNameChanger;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class LauncherIconChangeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Six alias names in index order; position i matches flIcon i, ivTick i and the stored
     * ICON_INDEX value.
     */
    private List<String> disableAllNames;
    private ImageView ivTick0, ivTick1, ivTick2, ivTick3, ivTick4, ivTick5;
    /**
     * Alias currently enabled. onCreate replaces this default using the stored index, and onClick
     * updates it after each change, so tapping the same icon twice changes nothing the second
     * time.
     */
    private String oldPackageName = "com.bramerel.vault.video.hidden.activity.PasswordInputActivity_clock";
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_icon);

        activity = this;
        findViewById(R.id.ivBack).setOnClickListener(this);

        disableAllNames = new ArrayList<>();
        disableAllNames.add("com.bramerel.vault.video.hidden.activity.PasswordInputActivity_clock");
        disableAllNames.add("com.bramerel.vault.video.hidden.activity.PasswordInputActivity_calc1");
        disableAllNames.add("com.bramerel.vault.video.hidden.activity.PasswordInputActivity_calc2");
        disableAllNames.add("com.bramerel.vault.video.hidden.activity.PasswordInputActivity_virus");
        disableAllNames.add("com.bramerel.vault.video.hidden.activity.PasswordInputActivity_weather");
        disableAllNames.add("com.bramerel.vault.video.hidden.activity.PasswordInputActivity_music");

        findViewById(R.id.flIcon0).setOnClickListener(this);
        findViewById(R.id.flIcon1).setOnClickListener(this);
        findViewById(R.id.flIcon2).setOnClickListener(this);
        findViewById(R.id.flIcon3).setOnClickListener(this);
        findViewById(R.id.flIcon4).setOnClickListener(this);
        findViewById(R.id.flIcon5).setOnClickListener(this);

        // Every tick starts hidden, so only the one chosen by the stored index below ends up
        // shown.
        ivTick0 = findViewById(R.id.ivTick0);
        ivTick0.setVisibility(View.GONE);
        ivTick1 = findViewById(R.id.ivTick1);
        ivTick1.setVisibility(View.GONE);
        ivTick2 = findViewById(R.id.ivTick2);
        ivTick2.setVisibility(View.GONE);
        ivTick3 = findViewById(R.id.ivTick3);
        ivTick3.setVisibility(View.GONE);
        ivTick4 = findViewById(R.id.ivTick4);
        ivTick4.setVisibility(View.GONE);
        ivTick5 = findViewById(R.id.ivTick5);
        ivTick5.setVisibility(View.GONE);

        // The stored index picks both the current alias and the visible tick; 0 to 4 have their
        // own branches and the else branch covers index 5.
        int iconIndex = PreferenceUtil.getInt(activity, PreferenceUtil.ICON_INDEX);
        oldPackageName = disableAllNames.get(iconIndex);
        if (iconIndex == 0) {
            ivTick0.setVisibility(View.VISIBLE);
        } else if (iconIndex == 1) {
            ivTick1.setVisibility(View.VISIBLE);
        } else if (iconIndex == 2) {
            ivTick2.setVisibility(View.VISIBLE);
        } else if (iconIndex == 3) {
            ivTick3.setVisibility(View.VISIBLE);
        } else if (iconIndex == 4) {
            ivTick4.setVisibility(View.VISIBLE);
        } else {
            ivTick5.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {
        // Starts at 0. Only the six icon cases set it, and the back case returns before it is
        // read.
        int index = 0;
        switch (v.getId()) {
            case R.id.flIcon0:
                ivTick0.setVisibility(View.VISIBLE);
                ivTick1.setVisibility(View.GONE);
                ivTick2.setVisibility(View.GONE);
                ivTick3.setVisibility(View.GONE);
                ivTick4.setVisibility(View.GONE);
                ivTick5.setVisibility(View.GONE);
                index = 0;
                break;
            case R.id.flIcon1:
                ivTick0.setVisibility(View.GONE);
                ivTick1.setVisibility(View.VISIBLE);
                ivTick2.setVisibility(View.GONE);
                ivTick3.setVisibility(View.GONE);
                ivTick4.setVisibility(View.GONE);
                ivTick5.setVisibility(View.GONE);
                index = 1;
                break;
            case R.id.flIcon2:
                ivTick0.setVisibility(View.GONE);
                ivTick1.setVisibility(View.GONE);
                ivTick2.setVisibility(View.VISIBLE);
                ivTick3.setVisibility(View.GONE);
                ivTick4.setVisibility(View.GONE);
                ivTick5.setVisibility(View.GONE);
                index = 2;
                break;
            case R.id.flIcon3:
                ivTick0.setVisibility(View.GONE);
                ivTick1.setVisibility(View.GONE);
                ivTick2.setVisibility(View.GONE);
                ivTick3.setVisibility(View.VISIBLE);
                ivTick4.setVisibility(View.GONE);
                ivTick5.setVisibility(View.GONE);
                index = 3;
                break;
            case R.id.flIcon4:
                ivTick0.setVisibility(View.GONE);
                ivTick1.setVisibility(View.GONE);
                ivTick2.setVisibility(View.GONE);
                ivTick3.setVisibility(View.GONE);
                ivTick4.setVisibility(View.VISIBLE);
                ivTick5.setVisibility(View.GONE);
                index = 4;
                break;
            case R.id.flIcon5:
                ivTick0.setVisibility(View.GONE);
                ivTick1.setVisibility(View.GONE);
                ivTick2.setVisibility(View.GONE);
                ivTick3.setVisibility(View.GONE);
                ivTick4.setVisibility(View.GONE);
                ivTick5.setVisibility(View.VISIBLE);
                index = 5;
                break;

            case R.id.ivBack:
                finish();
                return;
        }

        // For example, tapping flIcon3 sets index 3, and get(3) returns the fourth alias, the one
        // ending in _virus.
        String enableName = disableAllNames.get(index);

        // Leaves the components alone when the chosen alias is already enabled, as when the ticked
        // icon is tapped again. The tick views were already updated above either way.
        if (enableName.equalsIgnoreCase("")
                || enableName.equalsIgnoreCase(oldPackageName))
            return;

        // Copies the full list and drops the chosen name, leaving the five aliases to disable
        // while the field keeps all six for later clicks.
        List<String> disableList = new ArrayList<String>(disableAllNames);
        disableList.remove(enableName);
        setAppIcon(enableName, disableList, index);
        // Set only after setAppIcon runs, so the next click compares against the alias just
        // enabled.
        oldPackageName = enableName;

    }

    /**
     * Passes the chosen alias and the others to AppIconNameChanger, built for this package, and
     * applies the change at once with setNow. It then tells the user and stores the index so
     * onCreate restores the tick next time.
     */
    public void setAppIcon(String enableName, List<String> disableList, int index) {
        new AppIconNameChanger.Builder(activity)
                .activeName(enableName) // String: Your active activity name
                .disableNames(disableList) // List:   Your other alias activity name
                .packageName("com.bramerel.vault.video.hidden") // String
                .build()
                .setNow();
        Toast.makeText(activity, "App Icon Changed. Please read 'Note'", Toast.LENGTH_LONG).show();
        // Saving the index keeps the stored value, the enabled alias and oldPackageName in step
        // across launches.
        PreferenceUtil.setInt(activity, PreferenceUtil.ICON_INDEX, index);

    }
}
