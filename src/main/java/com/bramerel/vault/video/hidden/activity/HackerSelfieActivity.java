/*
 * Shows the pictures in the hidden-camera capture folder as a three-column grid sorted newest
 * first, with tap to open, long-press or overlay selection, a select-all toggle and delete.
 * MakeAdapter lists the folder off the UI thread and swaps in a fresh multiFilesModelList on the
 * UI thread. It runs at creation, when HackerImageOpenActivity fires its change callback, and
 * whenever the delete handler gets a message. Selection lives in each model's checked flag plus
 * the isMultiSelection and selectAll fields, and selectionSetting and selectionAll keep the
 * toolbar icons and the "n/m selected" title in step with those flags.
 */
package com.bramerel.vault.video.hidden.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdSize;
import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.fileoperations.DeleteFilesTask;
import com.bramerel.vault.video.hidden.model.MultiFilesModel;
import com.bramerel.vault.video.hidden.util.AdManager;
import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.MyUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements the change callback so that HackerImageOpenActivity, once this instance is registered
 * with it in onCreate, can ask for the grid to be rebuilt.
 */
public class HackerSelfieActivity extends AppCompatActivity implements View.OnClickListener,
        HackerImageOpenActivity.HackerDataChangeEvent {
    private RecyclerView recyclerView;
    private LinearLayout noFiles;
    private Activity activity;
    private File folderPath;
    private ImageView iv_backpress,  deleteMenu, selectionMenu;
    private FileMultipleAdapter fileMultipleAdapter;
    private TextView title;
    /**
     * Written by doInBackground and read in onPostExecute to choose between the grid and the empty
     * view.
     */
    private File[] fileArr;
    /**
     * Stays null until the user confirms a delete, because initDeleteFiles creates it only then.
     */
    private Handler deleteHandler;
    /**
     * When isMultiSelection is true, a tap toggles selection instead of opening the viewer;
     * selectAll tracks whether every item is checked and is flipped by the selection button.
     */
    private boolean isMultiSelection = false,selectAll=false;

    /**
     * Replaced as a whole by each MakeAdapter run; the adapter reads it by position, so it must
     * only change on the UI thread.
     */
    private List<MultiFilesModel> multiFilesModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hacker_selfie);
        activity=this;
        RelativeLayout bannerLayout = findViewById(R.id.bannerLayout);
        AdManager.bannerAds(bannerLayout, AdSize.BANNER);
        HackerImageOpenActivity.setHackerDataChangeEvent(this);
        multiFilesModelList =new ArrayList<>();
        folderPath= ConstantsVar.getHiddenCameraCaptureDirName();  //Directory

        iv_backpress=findViewById(R.id.iv_backpress) ;
        iv_backpress.setOnClickListener(this);
        title=findViewById(R.id.title);
        deleteMenu=findViewById(R.id.delete);
        deleteMenu.setOnClickListener(this);
        deleteMenu.setVisibility(View.GONE);
        selectionMenu=findViewById(R.id.selection);
        selectionMenu.setOnClickListener(this);
        selectionMenu.setVisibility(View.GONE);
        noFiles=findViewById(R.id.noFiles);

        recyclerView=findViewById(R.id.recyclerView);
        // The adapter stays null until this load finishes, which is why selectionAll checks it
        // before notifying.
        new MakeAdapter().execute();

    }

    @Override
    public void onBackPressed()
    {
        // The selection button is visible only in selection mode, so back first leaves that mode
        // and only closes the screen when no selection is shown.
        if(selectionMenu.getVisibility()==View.VISIBLE)
        {
            deleteMenu.setVisibility(View.GONE);
            selectionMenu.setVisibility(View.GONE);
            iv_backpress.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
            // Unchecks every model and refreshes the grid; the title it writes is replaced on the
            // next line.
            selectionAll(false);
            title.setText("Hackers Selfie");
            isMultiSelection = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.iv_backpress:
                onBackPressed();
                break;
            case R.id.selection:
                // With 5 items and selectAll false, one tap checks all five and shows "5/5
                // selected"; the next tap clears them and shows "0/5 selected".
                selectAll=!selectAll;
                selectionAll(selectAll);
                break;
            case R.id.delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Warning !");
                builder.setMessage(activity.getResources().getString(R.string.delete_msg));
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The handler must exist before the task is built, so it is assigned here
                        // and the task receives a handler whose message triggers a reload.
                        initDeleteFiles();
                        // The whole model list is passed, checked flags included.
                        new DeleteFilesTask(activity, deleteHandler, multiFilesModelList).execute();
                    }
                });
                // Declining only closes the dialog.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void selectionAll(boolean selectAll){
        // Every item gets the same flag, so the title can count as all or none without looping
        // again.
        for (int i=0; i<multiFilesModelList.size(); i++) {
            multiFilesModelList.get(i).setChecked(selectAll);
        }
        if(selectAll) {
            title.setText(multiFilesModelList.size()+"/"+multiFilesModelList.size() + " selected");
            selectionMenu.setImageDrawable(getResources().getDrawable(R.drawable.select_all));
        }
        else {
            title.setText(0+"/"+multiFilesModelList.size() + " selected");
            selectionMenu.setImageDrawable(getResources().getDrawable(R.drawable.unselect));
        }
        // The adapter is null before the first load finishes and after a load that found an empty
        // folder.
        if(fileMultipleAdapter!=null)
            fileMultipleAdapter.notifyDataSetChanged();
    }

    private void initDeleteFiles() {
        // Any message reloads the folder; returning false lets the Handler also run its own
        // handleMessage.
        deleteHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                new MakeAdapter().execute();
                return false;
            }
        });
    }

    @Override
    public void hackerDataChangeEventFire() {
        // Rebuilds the grid from disk after the viewer reports that its data changed.
        new MakeAdapter().execute();
    }


    /**
     * Reads the outer multiFilesModelList on every call, so counts and positions always refer to
     * the list currently in place.
     */
    private class FileMultipleAdapter extends RecyclerView.Adapter<FileMultipleAdapter.SubHolder> {

        class SubHolder extends RecyclerView.ViewHolder
        {
            TextView filename;
            ImageView imageView;
            RelativeLayout checkRelativeLayout;

            SubHolder(@NonNull View vi) {
                super(vi);
                imageView =vi.findViewById(R.id.imageview);
                filename=vi.findViewById(R.id.name);
                checkRelativeLayout=vi.findViewById(R.id.checkRelativeLayout);
            }
        }

        @NonNull
        @Override
        public SubHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_images_grid, parent, false);
            return new SubHolder(vi);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull final FileMultipleAdapter.SubHolder subHolder, @SuppressLint("RecyclerView") final int position) {
            final MultiFilesModel multiFilesModel=multiFilesModelList.get(position);
            // Disk caching is off, so each bind decodes straight from the file, and the same
            // drawable serves as placeholder and error image.
            Glide.with(activity)
                    .load(multiFilesModel.getFile())
                    .placeholder(R.drawable.empty_folder)
                    .error(R.drawable.empty_folder)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.HIGH)
                    .into(subHolder.imageView);
            // The caption is the file's last-modified text from MyUtility, not its name.
            subHolder.filename.setText(MyUtility.lastModified(multiFilesModel.getFile()));

            subHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In selection mode a tap toggles the item; otherwise the viewer gets the
                    // folder path and this position in the newest-first list.
                    if(isMultiSelection) {
                        selectionSetting(position);
                    }
                    else {
                        Intent intent = new Intent(activity,HackerImageOpenActivity.class);
                        intent.putExtra("FolderPath",folderPath.toString());
                        intent.putExtra("Index",position);
                        startActivity(intent);
                    }
                }
            });

            subHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press toggles the item and so starts selection mode; returning true
                    // consumes the event so the click listener does not also fire.
                    selectionSetting(position);
                    return true;
                }
            });

            subHolder.checkRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the check overlay toggles the item just as a tap does in selection
                    // mode.
                    selectionSetting(position);
                }
            });
            // Both branches are needed because recycled holders keep the visibility left over from
            // an earlier item.
            if(multiFilesModel.isChecked())
                subHolder.checkRelativeLayout.setVisibility(View.VISIBLE);
            else
                subHolder.checkRelativeLayout.setVisibility(View.GONE);
        }

        @SuppressLint("SetTextI18n")
        private void selectionSetting(int position){
            // Toggles the item, redraws only that cell, then recounts all checked models; with 4
            // items and none checked, checking one gives count 1, shows the menus and "1/4
            // selected".
            multiFilesModelList.get(position).setChecked(!multiFilesModelList.get(position).isChecked());
            notifyItemChanged(position);

            int selectCount=0;
            for(MultiFilesModel model:multiFilesModelList){
                if(model.isChecked())
                    selectCount++;
            }
            // When the count falls back to 0, selection mode ends and the normal title and back
            // icon return.
            if(selectCount>0){
                deleteMenu.setVisibility(View.VISIBLE);
                selectionMenu.setVisibility(View.VISIBLE);
                iv_backpress.setImageDrawable(getResources().getDrawable(R.drawable.close));
                title.setText(selectCount+"/"+multiFilesModelList.size() + " selected");
                isMultiSelection=true;
            }else {
                title.setText("Hackers Selfie");
                deleteMenu.setVisibility(View.GONE);
                selectionMenu.setVisibility(View.GONE);
                iv_backpress.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
                isMultiSelection=false;
            }

            // Keeps selectAll in step with manual toggles; checking the last of 4 items gives 4/4,
            // so the next select-all tap clears them all.
            if(selectCount==multiFilesModelList.size()){
                selectAll=true;
                selectionMenu.setImageDrawable(getResources().getDrawable(R.drawable.select_all));
            }
            else {
                selectAll=false;
                selectionMenu.setImageDrawable(getResources().getDrawable(R.drawable.unselect));
            }

        }

        @Override
        public int getItemCount() {
            // Follows the current list, so a new list swapped in by MakeAdapter changes the count
            // as soon as the adapter is notified or replaced.
            return multiFilesModelList.size();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class MakeAdapter extends AsyncTask<Void, Void, Void> {

        // Filled in the background and put in place in onPostExecute, so the list the adapter
        // reads changes only on the UI thread.
        private List<MultiFilesModel> newModelList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Leaves selection mode before reloading so the menus never point at items from the
            // old list.
            deleteMenu.setVisibility(View.GONE);
            selectionMenu.setVisibility(View.GONE);
            iv_backpress.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
            isMultiSelection = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Each entry found becomes an unchecked model in folder order; sorting happens later
            // on the UI thread.
            fileArr=folderPath.listFiles();

            for (File file : fileArr)
            {
                  MultiFilesModel multiFilesModel=new MultiFilesModel();
                  multiFilesModel.setChecked(false);
                  multiFilesModel.setFile(file);
                  newModelList.add(multiFilesModel);

            }

            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The swap happens here, on the UI thread, so the adapter never sees a list that is
            // half filled.
            multiFilesModelList = newModelList;

            if(fileArr.length>0) {
                // newest files first
                Collections.sort(multiFilesModelList, new Comparator<MultiFilesModel>() {
                    @Override
                    public int compare(MultiFilesModel lhs, MultiFilesModel rhs) {
                        // Comparing rhs to lhs makes larger timestamps come first; files modified
                        // at 200 and 100 end up in that order.
                        return Long.compare(rhs.getFile().lastModified(), lhs.getFile().lastModified());
                    }
                });
                // A new adapter and a 3-column grid layout manager are installed on every reload.
                fileMultipleAdapter = new FileMultipleAdapter();
                recyclerView.setAdapter(fileMultipleAdapter);
                GridLayoutManager manager = new GridLayoutManager(activity, 3);
                recyclerView.setLayoutManager(manager);
                recyclerView.setVisibility(View.VISIBLE);
                noFiles.setVisibility(View.GONE);
                // Clears every flag and sets the selection icon to unselect; the count it writes
                // to the title is replaced at the end of this method.
                selectionAll(false);
            }
            else{
                // An empty folder shows the empty view and leaves any earlier adapter in place but
                // hidden.
                noFiles.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            // Runs last in both branches, so after any reload the title is the plain screen title.
            title.setText("Hackers Selfie");
        }
    }
}
