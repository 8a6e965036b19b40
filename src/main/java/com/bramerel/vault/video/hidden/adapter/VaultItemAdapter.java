/*
 * Shows each vault folder in a RecyclerView as a grid cell or a list row, chooses a thumbnail from
 * the folder's contents, and handles opening, deleting and renaming folders. The layout comes from
 * the stored LIST_VIEW_MANAGER preference: getItemViewType returns it, onCreateViewHolder inflates
 * the grid layout for 1 and the linear one otherwise, and onBindViewHolder reads it again to cast
 * the holder, so all three must see the same value. Each bind lists the folder from disk, sorts it
 * by name, and lets the first file's mime type choose between a Glide thumbnail, embedded album
 * art or a fixed icon. A tap starts FolderOpenActivity; a long press opens a dialog whose delete
 * and rename actions change foldersModelList in place and then notify the adapter.
 */
package com.bramerel.vault.video.hidden.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.activity.FolderOpenActivity;
import com.bramerel.vault.video.hidden.model.FoldersModel;
import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.MyFileUtils;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class VaultItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Stored by reference from the constructor, so the caller's list and this adapter share it;
     * delete and rename change it in place, and getItemCount and every bind read it, so each
     * change must be followed by the matching notify call.
     */
    private List<FoldersModel> foldersModelList;

    public VaultItemAdapter(Activity activity, List<FoldersModel> foldersModelList) {
        this.activity = activity;
        this.foldersModelList = foldersModelList;
    }

    /**
     * Every position gets the same type, the stored layout preference, so all rows share one
     * layout at a time; RecyclerView keeps recycled holders per type, which is what lets
     * onCreateViewHolder branch on this value.
     */
    @Override
    public int getItemViewType(int position) {
        return PreferenceUtil.getInt(activity, PreferenceUtil.LIST_VIEW_MANAGER);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // Only 1 selects the grid layout; any other stored value falls through to the linear
        // layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_category_main_gride, parent, false);
            return new GridViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_category_main_linear, parent, false);
            return new LinearViewHolder(view);
        }


    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        FoldersModel foldersModel = foldersModelList.get(position);

        // The folder is listed again on every bind, so the count and thumbnail reflect the disk at
        // bind time rather than the moment the model was built.
        List<File> files = Arrays.asList(foldersModel.getFile().listFiles());

        String mimetype = "";

        // Only the first entry of the listing, sorted by name, decides the folder's type; an empty
        // folder keeps "" and matches no type check below.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file, File t1) {
                return file.getName().compareTo(t1.getName());
            }
        });
        // Needed because get(0) on an empty listing would throw IndexOutOfBoundsException.
        if (files.size() > 0) {
            mimetype = MyFileUtils.getMimeType(files.get(0));
        }

        Bitmap albumArt = null;

        // Use the first available album art, falling back to the music icon
        if (mimetype.contains(ConstantsVar.AUDIO_MIME)) {
            // One retriever is reused for every track and released once after the loop ends.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            for (File track : files) {
                try {
                    mediaMetadataRetriever.setDataSource(track.toString());
                } catch (RuntimeException e) {
                    // A track that cannot be read has no art to give; the next one is tried.
                    continue;
                }
                // getEmbeddedPicture gives null for a track without an embedded image, and
                // decodeByteArray can also give null for bytes it cannot decode, so both results
                // are checked before the loop stops.
                byte[] art = mediaMetadataRetriever.getEmbeddedPicture();
                if (art != null) {
                    albumArt = BitmapFactory.decodeByteArray(art, 0, art.length);
                }
                if (albumArt != null) {
                    break;
                }
            }
            // Release frees the native resources the retriever holds; the catch handles the
            // IOException this call declares.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (albumArt == null) {
                albumArt = BitmapFactory.decodeResource(activity.getResources(), R.drawable.music);
            }

        }

        // Reads the preference again instead of checking the holder's class, so it must still
        // equal the value getItemViewType gave when this holder was created or the cast below
        // throws ClassCastException.
        if (PreferenceUtil.getInt(activity, PreferenceUtil.LIST_VIEW_MANAGER) == 1) {

            GridViewHolder gridViewHolder = (GridViewHolder) holder;
            // One formatted string carries both values; a folder named Trip with 12 entries passes
            // Trip and 12, and the count includes subfolders since listFiles returns every entry.
            gridViewHolder.folderNameSize.setText(String.format(activity.getResources().getString(R.string.folder_size_grid), foldersModel.getFile().getName(), files.size()));
            if (files.size() > 0) {
                try {
                    // The first file in name order is the one loaded; placeholder and error both
                    // show the empty-folder icon, and DiskCacheStrategy.NONE keeps Glide from
                    // writing a cached copy to disk.
                    if (mimetype.contains(ConstantsVar.IMAGE_MIME) || mimetype.contains(ConstantsVar.VIDEO_MIME)) {
                        Glide.with(activity).load(files.get(0)).placeholder(R.drawable.empty_folder)
                                .error(R.drawable.empty_folder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .priority(Priority.HIGH)
                                .into(gridViewHolder.imageView);
                    } else {
                        if (mimetype.contains(ConstantsVar.AUDIO_MIME)) {
                            // albumArt already holds the music bitmap when no track had art, so
                            // the else branch runs only if that resource decode also returned
                            // null.
                            if (albumArt != null)
                                gridViewHolder.imageView.setImageBitmap(albumArt);
                            else
                                gridViewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.music));
                        } else {
                            // A type matching none of the constants shows the empty-folder icon
                            // even though the folder has files.
                            if (mimetype.contains(ConstantsVar.FILE_MIME))
                                gridViewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.documents));
                            else
                                gridViewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.empty_folder));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                gridViewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.empty_folder));
            }
            // The listener captures the position given at bind time; openFolder reads
            // foldersModelList at that index when the tap happens.
            gridViewHolder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFolder(position);
                }
            });
            gridViewHolder.mainView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longPressOnRoot(position);
                    // Returning true consumes the long press so the click listener does not fire
                    // for the same gesture.
                    return true;
                }
            });

        } else {

            // Same flow as the grid branch, except the name and the count go into two separate
            // text views.
            LinearViewHolder linearViewHolder = (LinearViewHolder) holder;
            linearViewHolder.folderName.setText(foldersModel.getFile().getName());
            linearViewHolder.folderSize.setText(String.format(activity.getResources().getString(R.string.folder_size_linear), files.size()));
            if (files.size() > 0) {
                try {
                    if (mimetype.contains(ConstantsVar.IMAGE_MIME) || mimetype.contains(ConstantsVar.VIDEO_MIME)) {
                        Glide.with(activity).load(files.get(0)).placeholder(R.drawable.empty_folder)
                                .error(R.drawable.empty_folder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .priority(Priority.HIGH)
                                .into(linearViewHolder.imageView);
                    } else {
                        if (mimetype.contains(ConstantsVar.AUDIO_MIME)) {
                            if (albumArt != null)
                                linearViewHolder.imageView.setImageBitmap(albumArt);
                            else
                                linearViewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.music));
                        } else {

                            if (mimetype.contains(ConstantsVar.FILE_MIME))
                                linearViewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.documents));
                            else
                                linearViewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.empty_folder));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                linearViewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.empty_folder));
            }
            linearViewHolder.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFolder(position);
                }
            });
            linearViewHolder.mainView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    longPressOnRoot(position);
                    return true;
                }
            });

        }


    }

    /**
     * Shows the folder's action dialog with close, delete and rename; delete opens a second
     * confirmation dialog and nothing on disk changes until Yes is pressed.
     */
    private void longPressOnRoot(final int position) {

        Dialog dialog = new Dialog(activity);
        // Must be requested before setContentView, which is why it comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_folder_long_press);
        // Set after the content view so the dialog spans the full screen width and only as tall as
        // its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ImageView close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        TextView delete = dialog.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action dialog is closed first so only the confirmation remains on screen.
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Warning !");
                builder.setMessage(activity.getResources().getString(R.string.delete_msg));
                // Not cancelable: Back or a tap outside does nothing, so the user has to choose
                // Yes or No.
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Deletes the folder and all it contains; if this throws IOException
                            // the catch skips the list update, so the row stays.
                            FileUtils.deleteDirectory(foldersModelList.get(position).getFile());
                            foldersModelList.remove(position);
                            notifyItemRemoved(position);
                            // Rows after the removed one shift down an index, e.g. removing 2 of 5
                            // moves rows 3 and 4 to 2 and 3; rebinding them replaces listeners
                            // that captured their old positions.
                            notifyItemRangeChanged(position, foldersModelList.size());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();
            }
        });

        TextView rename = dialog.findViewById(R.id.rename);
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is read from the list at click time and its index is passed on so the
                // rename can replace that exact entry.
                File file = foldersModelList.get(position).getFile();
                renameNewFolder(file, position);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Passes the path and the model's stored mime type under the keys FolderPath and MimeType,
     * which FolderOpenActivity has to read by the same names.
     */
    private void openFolder(int position) {
        Intent intent = new Intent(activity, FolderOpenActivity.class);
        intent.putExtra("FolderPath", foldersModelList.get(position).getFile().toString());
        intent.putExtra("MimeType", foldersModelList.get(position).getMimeType());
        activity.startActivity(intent);
    }

    /**
     * Shows an input prefilled with the current name; Rename validates it, renames the folder on
     * disk, and swaps a new model in at the same index.
     */
    private void renameNewFolder(File file, int position) {

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_rename_folder);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Asks for the soft keyboard to appear as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        TextView title = dialog.findViewById(R.id.title);
        title.setText("Rename Folder");


        final EditText inputBox = dialog.findViewById(R.id.inoutBox);
        inputBox.setHint("enter folder name");

        inputBox.setText(file.getName());
        // Puts the cursor after the prefilled name, e.g. at 5 for Trips.
        inputBox.setSelection(file.getName().length());

        TextView cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView okBtn = dialog.findViewById(R.id.okBtn);
        okBtn.setText("Rename");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = inputBox.getText().toString().trim();

                // The input is trimmed first, so a name of only spaces is also rejected and the
                // dialog stays open showing the error.
                if (newName.equalsIgnoreCase("")) {
                    inputBox.setError("Enter folder name");
                    return;
                }

                // The new path is ConstantsVar.MY_DIRECTORY joined with the typed name, e.g. Trips
                // becomes MY_DIRECTORY/Trips.
                File newFile = new File(ConstantsVar.MY_DIRECTORY, newName);

                // Checked before renameTo so a clash gets its own message; re-entering the
                // unchanged name also ends here when the folder already sits in that directory.
                if (newFile.exists()) {
                    inputBox.setError("Folder already exists");
                    return;
                }

                // renameTo reports failure by returning false rather than throwing; the list is
                // changed only after it succeeds.
                if (!file.renameTo(newFile)) {
                    inputBox.setError("Folder can't be renamed");
                    return;
                }
                // The new model keeps the old mime type, since a rename leaves the folder's
                // contents unchanged.
                FoldersModel model = new FoldersModel(newFile, foldersModelList.get(position).getMimeType());
                foldersModelList.set(position, model);
                notifyItemChanged(position);

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public int getItemCount() {
        return foldersModelList.size();
    }

    /**
     * Holds one list row: the icon, and the name and the file count in separate text views.
     */
    class LinearViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainView;
        ImageView imageView;
        TextView folderName, folderSize;

        public LinearViewHolder(@NonNull View view) {
            super(view);

            mainView = view.findViewById(R.id.mainView);
            imageView = view.findViewById(R.id.imageView);
            folderName = view.findViewById(R.id.folderName);
            folderSize = view.findViewById(R.id.folderSize);

        }
    }

    /**
     * Holds one grid cell, whose single text view shows the name and count together from
     * folder_size_grid.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainView;
        ImageView imageView;
        TextView folderNameSize;

        public GridViewHolder(@NonNull View view) {
            super(view);
            mainView = view.findViewById(R.id.mainView);
            imageView = view.findViewById(R.id.imageView);
            folderNameSize = view.findViewById(R.id.folderNameSize);
        }
    }

}
