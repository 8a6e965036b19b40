package com.bramerel.vault.video.hidden.model;

import java.io.File;

/**
 * A file of a list together with whether it is selected.
 */
public class MultiFilesModel {

    private File file;
    private boolean checked;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
