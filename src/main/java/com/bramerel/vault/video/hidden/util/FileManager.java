/*
 * Lists the subdirectories of a folder, by default the root of shared external storage, as
 * DirectoryOrFileInfo entries that hold a bare name. Plain files are never returned, so every
 * entry has isDirectory set to true. Names starting with a dot or with com. are left out.
 */
package com.bramerel.vault.video.hidden.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FileManager {
    Context context;

    /**
     * An inner class, so instances are made only through a FileManager, and
     * getFilesAndDirectoryStructure fills its fields directly.
     */
    public class DirectoryOrFileInfo {
        protected String directory;
        protected boolean isDirectory;

        public DirectoryOrFileInfo() {
        }

        public boolean isDirectory() {
            return this.isDirectory;
        }

        public String getDirectory() {
            return this.directory;
        }
    }

    public FileManager(Context context) {
        this.context = context;
    }

    public ArrayList<DirectoryOrFileInfo> getFilesAndDirectoryStructure() {
        return getFilesAndDirectoryStructure(Environment.getExternalStorageDirectory().getPath());
    }

    public ArrayList<DirectoryOrFileInfo> getFilesAndDirectoryStructure(String path) {
        ArrayList<DirectoryOrFileInfo> result = new ArrayList<>();
        String[] fileNames = new File(path).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return new File(dir, name).isDirectory();
            }
        });
        // list() returns null when the path is not a readable directory
        if (fileNames == null) {
            return result;
        }
        for (int i = 0; i < fileNames.length; i++) {
            DirectoryOrFileInfo info = new DirectoryOrFileInfo();
            info.isDirectory = true;
            info.directory = fileNames[i];
            // For example, DCIM, .thumbnails and com.example.app yield only DCIM, and the entry
            // holds the name, not the full path.
            if (!fileNames[i].startsWith(".")) {
                if (!fileNames[i].startsWith("com.")) {
                    result.add(info);
                }
            }
        }
        return result;
    }
}
