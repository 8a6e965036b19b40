/*
 * Feeds a list view with rows that each show one entry's directory text in bold beside a folder
 * icon. The list is kept in a public static field, so constructing a new adapter replaces the list
 * for every instance and for any code that reads DirectoryAdapter.directoryStructureArray. getView
 * inflates a fresh row on each call, and if building the row throws, it logs the error and returns
 * null.
 */
package com.bramerel.vault.video.hidden.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.util.FileManager;

import java.util.ArrayList;

public class DirectoryAdapter extends BaseAdapter {
    /**
     * Static and shared across all instances; each constructor call overwrites it.
     */
    public static ArrayList<FileManager.DirectoryOrFileInfo> directoryStructureArray;

    private Context context;

    public DirectoryAdapter(Context context, ArrayList<FileManager.DirectoryOrFileInfo> directoryStructureArray) {
        this.context = context;
        DirectoryAdapter.directoryStructureArray = directoryStructureArray;
    }

    @Override
    public int getCount() {
        return directoryStructureArray.size();
    }

    @Override
    public FileManager.DirectoryOrFileInfo getItem(int position) {
        return directoryStructureArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id, 0.
        return 0;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View view, ViewGroup viewgroup) {
        try {
            // The passed-in view is not reused; a new row is inflated for every position.
            view = LayoutInflater.from(context).inflate(R.layout.directory_file_picker, null);

            FileManager.DirectoryOrFileInfo entry = getItem(position);

            TextView textView = view.findViewById(R.id.textview);
            ImageView imageView = view.findViewById(R.id.imageView);

            textView.setTypeface(null, Typeface.BOLD);

            textView.setText(entry.getDirectory());
            imageView.setBackgroundResource(R.drawable.folder_icon);

        } catch (Exception e) {
            Log.e("GetView", e.toString());
            return null;
        }
        return view;
    }
}
