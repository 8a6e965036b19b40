package com.bramerel.vault.video.hidden.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.adapter.FullImageViewPagerAdapter;
import com.bramerel.vault.video.hidden.fileoperations.DeleteFilesTask;
import com.bramerel.vault.video.hidden.util.MyUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Full view of the intruder photos, newest first as in HackerSelfieActivity, opened at the tapped
 * one. Deleting the shown photo tells the grid to reload.
 */
public class HackerImageOpenActivity extends AppCompatActivity {

    public static HackerDataChangeEvent hackerDataChangeEvent;

    private Activity activity;
    private File folderPath;
    private List<File> imageFiles;
    private ViewPager viewPager;

    public static void setHackerDataChangeEvent(HackerDataChangeEvent hackerDataChangeEvent) {
        HackerImageOpenActivity.hackerDataChangeEvent = hackerDataChangeEvent;
    }

    public interface HackerDataChangeEvent {
        void hackerDataChangeEventFire();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hacker_image_open);
        activity = this;
        folderPath = new File(getIntent().getStringExtra("FolderPath"));
        viewPager = findViewById(R.id.viewPager);
        findViewById(R.id.iv_backpress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        showPhotos(getIntent().getIntExtra("Index", 0));
    }

    private void showPhotos(int index) {
        imageFiles = new ArrayList<>(Arrays.asList(folderPath.listFiles()));
        if (imageFiles.isEmpty()) {
            finish();
            return;
        }
        Collections.sort(imageFiles, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });
        viewPager.setAdapter(new FullImageViewPagerAdapter(activity, imageFiles, null));
        viewPager.setCurrentItem(Math.min(index, imageFiles.size() - 1));
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Warning !");
        builder.setMessage(getResources().getString(R.string.delete_msg));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final int index = viewPager.getCurrentItem();
                Handler deleteHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        hackerDataChangeEvent.hackerDataChangeEventFire();
                        showPhotos(index);
                        return false;
                    }
                });
                new DeleteFilesTask(activity, deleteHandler, MyUtility.getMultiList(imageFiles.get(index))).execute();
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }
}
