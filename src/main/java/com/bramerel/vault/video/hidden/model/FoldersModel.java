package com.bramerel.vault.video.hidden.model;

import java.io.File;

/**
 * A vault folder and the top-level MIME type of what it holds ("" when not known).
 */
public class FoldersModel {

    private File file;
    private String mimeType;

    public FoldersModel(File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
    }

    public File getFile() {
        return file;
    }

    public String getMimeType() {
        return mimeType;
    }
}
