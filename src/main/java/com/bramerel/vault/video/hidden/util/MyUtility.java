/*
 * Static helpers used across the vault: formatting durations, dates and sizes, showing toasts and
 * dialogs, and moving files in and out of hiding. A file is hidden by giving its name a leading
 * dot with appendDot and shown again with removeDot. moveFile copies bytes to a target and then
 * removes the source through deleteFileWithMedia, which also drops its image MediaStore row. Most
 * helpers read resources or services from the Activity passed in, while toastMassage uses App's
 * context.
 */
package com.bramerel.vault.video.hidden.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.model.MultiFilesModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class MyUtility {
    /**
     * Takes milliseconds and returns mm:ss, prefixed with hh: only when hours are not zero, and
     * hours of ten or more are not padded. For 3,725,000 ms the hours are 1, minutes 2 and seconds
     * 5, giving 01:02:05. For 65,000 ms the result is 01:05.
     */
    public static String setDuration(long mCurrentDuration) {
        String finalTimerString;
        String minutesString;
        String hourString = "";

        int hours = (int) (mCurrentDuration / (1000 * 60 * 60));
        int minutes = (int) (mCurrentDuration % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((mCurrentDuration % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours < 10 && hours != 0)
            hourString = "0" + hours + ":";
        else if (hours >= 10) {
            hourString = hours + ":";
        }

        if (minutes < 10)
            minutesString = "0" + minutes;
        else
            minutesString = "" + minutes;


        finalTimerString = hourString + minutesString + ":";


        if (seconds < 10) {
            finalTimerString += "0" + seconds;
        } else {
            finalTimerString += "" + seconds;
        }

        return finalTimerString;
    }

    public static List<MultiFilesModel> getMultiList(File file) {

        List<MultiFilesModel> filesModels = new ArrayList<>();
        MultiFilesModel multiFilesModel = new MultiFilesModel();
        multiFilesModel.setFile(file);
        multiFilesModel.setChecked(true);
        filesModels.add(multiFilesModel);
        return filesModels;
    }

    /**
     * Compares calendar days as dd/MMM/yyyy strings in the default time zone. A file from today or
     * the day before gets Today or Yesterday plus its time, and anything else gets the full date
     * and time.
     */
    @SuppressLint("SimpleDateFormat")
    public static String lastModified(File mFile) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm");
        SimpleDateFormat dayFormatter = new SimpleDateFormat("dd/MMM/yyyy");
        Calendar cal = Calendar.getInstance();
        Date date = new Date(mFile.lastModified());
        String todayDate = dayFormatter.format(new Date());
        cal.setTime(new Date());
        cal.add(Calendar.DAY_OF_MONTH, -1);
        String yest = dayFormatter.format(cal.getTime());
        String cDate = dayFormatter.format(date);
        if (todayDate.equalsIgnoreCase(cDate)) {
            SimpleDateFormat hrsDay = new SimpleDateFormat(" HH:mm");
            return "Today, " + hrsDay.format(date);
        } else if (yest.equalsIgnoreCase(cDate)) {
            SimpleDateFormat hrsDay = new SimpleDateFormat(" HH:mm");
            return "Yesterday, " + hrsDay.format(date);
        } else {
            return formatter.format(date);
        }
    }

    public static String getFileSize(File file) {

        DecimalFormat formatter = new DecimalFormat("#.##");
        int unitIndex;

        // Directories and missing paths throw here instead of reporting a size.
        if (!file.isFile()) {
            throw new IllegalArgumentException("Expected a file");
        }
        final double len = file.length();

        // Thresholds are strict, so exactly 1024 bytes stays in Bytes and exactly 1 MB prints as
        // 1024KB.
        if (len > 1024 * 1024) {
            unitIndex = 1;
        } else if (len > 1024) {
            unitIndex = 0;
        } else {
            unitIndex = -1;

        }

        // With unitIndex -1 the divisor is 1024 / 1024 = 1, so 500 bytes gives 500Bytes. For 1536
        // bytes unitIndex is 0 and size is 1.5, giving 1.5KB.
        double size = len / (1024 * Math.pow(1024, unitIndex));

        if (unitIndex == 0) {
            return formatter.format(size) + "KB";
        } else if (unitIndex == 1) {
            return formatter.format(size) + "MB";
        } else {
            return formatter.format(size) + "Bytes";
        }
    }

    public static void toastMassage(String msg) {
        WindowManager wm = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        // Lifts the toast a fifth of the screen height above the bottom edge, for example 384 px
        // on a display 1920 px tall.
        int px = heightPixels / 5;
        Toast toast = Toast.makeText(App.getContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, px);
        toast.show();
    }

    public static List<Drawable> getDigitalClockMap(Activity activity) {
        // The list index matches the digit, so get(7) is the drawable for 7.
        List<Drawable> imgList = new ArrayList<>();
        imgList.add(activity.getResources().getDrawable(R.drawable.zero));
        imgList.add(activity.getResources().getDrawable(R.drawable.one));
        imgList.add(activity.getResources().getDrawable(R.drawable.two));
        imgList.add(activity.getResources().getDrawable(R.drawable.three));
        imgList.add(activity.getResources().getDrawable(R.drawable.four));
        imgList.add(activity.getResources().getDrawable(R.drawable.five));
        imgList.add(activity.getResources().getDrawable(R.drawable.six));
        imgList.add(activity.getResources().getDrawable(R.drawable.seven));
        imgList.add(activity.getResources().getDrawable(R.drawable.eight));
        imgList.add(activity.getResources().getDrawable(R.drawable.nine));
        return imgList;
    }

    /**
     * Returns a target path and creates nothing. The base name gains a leading dot unless it has
     * one, and a counter is added on collision. With photo.JPG, if .photo.JPG exists the next
     * tries are .photo(1).jpg, .photo(2).jpg and so on. The extension is lowercased only in these
     * retries.
     */
    public static File appendDot(File fileName) {
        String ext = FilenameUtils.getExtension(fileName.toString());
        String name = FilenameUtils.getBaseName(fileName.toString());
        if (!name.startsWith(".")) {
            name = "." + name;
        }
        File file = new File(fileName.getParentFile(), name + "." + ext);
        int count = 0;
        while (file.exists()) {
            count++;
            file = new File(file.getParentFile(), name + "(" + count + ")" + "." + ext.toLowerCase());
        }
        return file;
    }

    public static File removeDot(File fileName) {
        String name = fileName.getName();
        // Removes one leading dot only and does not check whether the resulting path already
        // exists.
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        return new File(fileName.getParentFile(), name);
    }

    public static File cameraImageGenerate(Activity activity) {
        // Named from the app name without spaces and the current time in seconds, then passed
        // through appendDot so the result is hidden.
        File file = new File(ConstantsVar.getCameraCaptureDirName(), activity.getResources().getString(R.string.app_name).replace(" ", "") + "_" + (System.currentTimeMillis() / 1000) + ".jpg");
        // An existing camera folder is deleted with all its contents and then recreated, so
        // earlier captures there do not survive.
        if (file.getParentFile().exists()) {
            try {
                FileUtils.deleteDirectory(file.getParentFile());
                file.getParentFile().mkdirs();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return appendDot(file);
    }

    public static void deleteFileWithMedia(Activity activity, File file) {
        Uri mediaStorageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mediaContentResolver = activity.getContentResolver();
        // Looks up only the images table, matching the stored file path to the absolute path.
        // Other media types keep their rows, and the file itself is deleted afterwards whether or
        // not a row was found.
        Cursor cur = mediaContentResolver.query(mediaStorageUri, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);
        if (cur != null && cur.moveToFirst()) {
            mediaContentResolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID))), null, null);
        }
        if (cur != null)
            cur.close();
        file.delete();
    }

    public static void alertDialogOpen(Activity activity, String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title is fixed, and the title argument is shown as the message body.
        builder.setTitle("Task Done");
        builder.setMessage(title);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public static boolean moveFile(Activity activity, File fromFile, File toFile) {

        try {
            // Creates missing parent folders so the output stream can open.
            if (!toFile.getParentFile().exists()) {
                toFile.getParentFile().mkdirs();
            }
            // The streams close even when the copy fails.
            try (InputStream in = new FileInputStream(fromFile);
                 OutputStream out = new FileOutputStream(toFile)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
            // The source is deleted only after the whole copy has succeeded. Any exception before
            // this returns false and leaves the source in place.
            MyUtility.deleteFileWithMedia(activity, fromFile);
            return true;
        } catch (FileNotFoundException fnfe1) {
            fnfe1.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    public static String getFileName(File file) {

        String fullfilename = file.getName();

        // Cuts at the last dot, so clip.final.mp4 gives clip.final and a hidden name such as
        // .notes gives an empty string.
        if (fullfilename.contains(".")) {
            return fullfilename.substring(0, fullfilename.lastIndexOf("."));
        } else {
            return fullfilename;
        }
    }

    public static void vibrate(Activity activity) {
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(400);
    }

}
