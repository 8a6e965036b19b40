package com.bramerel.vault.video.hidden.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.adapter.DirectoryAdapter;
import com.bramerel.vault.video.hidden.util.FileManager;

import java.io.File;

/**
 * Browses folders from the root of shared storage. Choose returns RESULT_OK with the shown
 * folder's path in "ChosenDirectory"; going back past the root returns RESULT_OK without data,
 * which the callers read as a cancelled selection.
 */
public class DirectoryPickerActivity extends AppCompatActivity {

    private FileManager fileManager;
    private File root, current;
    private ListView listView;
    private TextView tvPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_picker);
        fileManager = new FileManager(this);
        root = Environment.getExternalStorageDirectory();
        tvPath = findViewById(R.id.tvPath);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(new File(current, DirectoryAdapter.directoryStructureArray.get(position).getDirectory()));
            }
        });
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tvChoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("ChosenDirectory", current.getPath()));
                finish();
            }
        });
        showFolder(root);
    }

    private void showFolder(File folder) {
        current = folder;
        tvPath.setText(folder.getPath());
        listView.setAdapter(new DirectoryAdapter(this, fileManager.getFilesAndDirectoryStructure(folder.getPath())));
    }

    @Override
    public void onBackPressed() {
        if (current.equals(root)) {
            setResult(RESULT_OK);
            finish();
        } else {
            showFolder(current.getParentFile());
        }
    }
}
