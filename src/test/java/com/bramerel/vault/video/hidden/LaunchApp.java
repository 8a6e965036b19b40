/*
 * Looks up the app's launcher entry in the package manager, builds that entry's class with
 * Robolectric, and dumps the visible texts and a rendering of the window. Native graphics mode
 * lets drawing the decor view into a Bitmap produce real pixels for the PNG.
 */
package com.bramerel.vault.video.hidden;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: does the launcher's part and no more. It resolves the MAIN/LAUNCHER entry of the
 * manifest, starts that entry's activity, prints the texts the screen shows and writes a PNG of
 * the window to target/launch.png. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; with no match, get(0) throws and the run fails.
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        ActivityInfo entry = entries.get(0).activityInfo;
        // For an activity alias the entry's name is the alias and targetActivity is the class to
        // build; a plain activity has no target and is its own class.
        String target = entry.targetActivity != null ? entry.targetActivity : entry.name;
        System.out.println("Launcher entry: " + entry.name + " -> " + target);

        // The intent keeps the entry's own name as its component, so the activity receives the
        // intent a launcher would send.
        Activity activity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class),
                launcher.setClassName(entry.packageName, entry.name)).setup().get();
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // After setup() the decor view has a size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist for the stream to open.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children, so only texts a
        // user could see are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
