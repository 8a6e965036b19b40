/*
 * Shows a dialog that lets the user pick a folder under ConstantsVar.MY_DIRECTORY as a
 * destination, with "Create New Folder" always in the first row. Subfolders are filtered by
 * comparing the top-level MIME type of their first entry with the type of the files being placed.
 * Depending on noContent, that type comes from the caller or is derived. The result goes to the
 * caller's Handler as a Message whose obj is the folder name, either for an existing folder or for
 * one just created, so the handler deals with both cases alike.
 */
package com.bramerel.vault.video.hidden.fileoperations;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.MyFileUtils;
import com.bramerel.vault.video.hidden.util.MyUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFolderChoose {

    /**
     * When noContent is true, mMime and mFile are not used, and uriList must hold at least one
     * entry unless isImage is true. When noContent is false, uriList, isImage and the shown folder
     * checks are unused, and mMime must be only the part before "/" (for example "video") to match
     * anything.
     */
    public static void chooseImportFolderMultiFiles(final Activity activity, final List<Uri> uriList, final Handler handler, final File mFile, String mMime, boolean isImage, boolean noContent){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose_target_folder);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Index 0 is the create entry. The adapter styles it, and the click handler branches on it
        // by position, so real folders start at index 1.
        final ArrayList<String> folderList = new ArrayList<>();
        folderList.add("Create New Folder");

        String mime = mMime;
        for(File f:ConstantsVar.MY_DIRECTORY.listFiles()){
            File[] fList = f.listFiles();
            // A plain file in the vault folder is no folder to choose.
            if (fList == null)
                continue;
            if(noContent){
                // The type is worked out again for each folder. For example, a first Uri resolving
                // to a file of type "video/mp4" gives "video", and a Uri that does not resolve
                // falls back to ConstantsVar.FILE_MIME.
                if(isImage){
                    mime = ConstantsVar.IMAGE_MIME;
                }else{
                    File firstFile = MyFileUtils.getFile(activity, uriList.get(0));
                    if(firstFile!=null){
                        mime = MyFileUtils.getMimeType(firstFile).split("/")[0];
                    }else{
                        mime = ConstantsVar.FILE_MIME;
                    }
                }
                // In this mode an empty folder is always offered, including the one named by
                // mFile.
                if (fList.length == 0) {
                    folderList.add(f.getName());
                } else {
                    try {
                        // Only the first listed entry decides the folder's type. Any exception
                        // while reading it prints a stack trace and leaves the folder out.
                        String mimeNow = MyFileUtils.getMimeType(fList[0]).split("/")[0];
                        if(mime.equalsIgnoreCase(mimeNow)) {
                            folderList.add(f.getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else {
                // The current folder (mFile) is never offered. Any other empty folder is, and a
                // non-empty one only when its first file has the same type.
                if (fList.length == 0) {
                    if (!mFile.getName().equalsIgnoreCase(f.getName())) {
                        folderList.add(f.getName());
                    }
                } else {
                    try {
                        String mimeNow = MyFileUtils.getMimeType(fList[0]).split("/")[0];
                        // The comparison ignores case for both the type and the folder name.
                        if(mime.equalsIgnoreCase(mimeNow) && !mFile.getName().equalsIgnoreCase(f.getName())) {
                            folderList.add(f.getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        ListView list = dialog.findViewById(R.id.listView);
        ChooseImportFolder adapter = new ChooseImportFolder(activity, folderList);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 opens a second dialog, and the chooser itself is dismissed right after in
                // both branches. So the chooser is already gone while the user types the new name.
                if(position==0){
                    final Dialog newFolderDialog = new Dialog(activity);
                    newFolderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    newFolderDialog.setContentView(R.layout.dialog_new_rename_folder);
                    newFolderDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    newFolderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    TextView title = newFolderDialog.findViewById(R.id.title);
                    title.setText("Create New Folder");

                    final EditText inputBox = newFolderDialog.findViewById(R.id.inoutBox);
                    inputBox.setHint("enter folder name");

                    TextView cancel = newFolderDialog.findViewById(R.id.cancelBtn);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            newFolderDialog.dismiss();
                        }
                    });

                    TextView ok = newFolderDialog.findViewById(R.id.okBtn);
                    ok.setText("Create");
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A name that is blank after trimming sets an error and returns, which
                            // keeps the dialog open for another try.
                            String name = inputBox.getText().toString().trim();
                            if (name.equalsIgnoreCase("")) {
                                inputBox.setError("Enter folder name");
                                return;
                            }
                            File dir = new File(ConstantsVar.MY_DIRECTORY, name);
                            // An existing folder with that name also keeps the dialog open, so an
                            // existing folder is never sent as if it were new.
                            if (dir.exists()) {
                                inputBox.setError("Folder already exists");
                                return;
                            }
                            // On success, the new folder's name goes to the handler in the same
                            // form as a picked folder. If mkdir fails, only a toast is shown and
                            // no message is sent. The dialog closes in both cases.
                            if (dir.mkdir()) {
                                Message message = new Message();
                                message.obj = dir.getName();
                                handler.sendMessage(message);
                            } else {
                                MyUtility.toastMassage("Error while make new folder !!!");
                            }
                            newFolderDialog.dismiss();
                        }
                    });
                    newFolderDialog.show();
                }else{
                    Message message = new Message();
                    // The position indexes folderList directly, which is also the list the adapter
                    // shows.
                    message.obj = folderList.get(position);
                    handler.sendMessage(message);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * List adapter over the folder names. Row 0 gets the new-folder icon and blue text, and other
     * rows get the folder icon and black text.
     */
    private static class ChooseImportFolder extends BaseAdapter {

        private Activity activity;
        private ArrayList<String> folderList;

        ChooseImportFolder(Activity activity, ArrayList<String> folderList){
            this.activity = activity;
            this.folderList = folderList;
        }

        @Override
        public int getCount() {
            return folderList.size();
        }

        @Override
        public String getItem(int position) {
            return folderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so both branches below set the icon and the colour. This stops a
            // reused row from keeping row 0's look.
            if(convertView == null){
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_folder_chooser, parent, false);
            }
            String name = getItem(position);
            ImageView icon = convertView.findViewById(R.id.icon);
            TextView title = convertView.findViewById(R.id.name);
            if(position ==0){
                icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.new_folder));
                title.setTextColor(Color.BLUE);
            }else{
                icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.folder_icon));
                title.setTextColor(Color.BLACK);
            }
            title.setText(name);
            return convertView;
        }
    }



}
