/*
 * Shows the files of one folder, taken from the "FolderPath" extra, either as a three-column grid
 * of image thumbnails or as a list of rows with icon, name and size. Files can be added with the
 * camera or the system pickers, and a selection can be unhidden to a chosen directory, moved to
 * another folder, deleted or shared. Every change ends in a MakeAdapter run, which lists the
 * folder off the UI thread, swaps in a new model list, sorts it by the saved preferences, and
 * picks the layout and the import buttons from the first file's MIME type. Background tasks report
 * back through Handlers that are created just before each task starts, and each callback starts
 * another reload. Selection lives in the checked flags of the shared model list plus
 * isMultiSelection and selectAll, and selectionSetting and selectionAll keep the toolbar in step
 * with those flags.
 */
package com.bramerel.vault.video.hidden.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdSize;
import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.fileoperations.DeleteFilesTask;
import com.bramerel.vault.video.hidden.fileoperations.ImportOrMoveFilesTask;
import com.bramerel.vault.video.hidden.fileoperations.MyFolderChoose;
import com.bramerel.vault.video.hidden.fileoperations.ShareIntent;
import com.bramerel.vault.video.hidden.fileoperations.UnHideFilesTask;
import com.bramerel.vault.video.hidden.model.MultiFilesModel;
import com.bramerel.vault.video.hidden.util.AdManager;
import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.MyFileUtils;
import com.bramerel.vault.video.hidden.util.MyUtility;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.bramerel.vault.video.hidden.util.ConstantsVar.ASC;
import static com.bramerel.vault.video.hidden.util.ConstantsVar.AUDIO_MIME;
import static com.bramerel.vault.video.hidden.util.ConstantsVar.DESC;
import static com.bramerel.vault.video.hidden.util.ConstantsVar.FILE_MIME;
import static com.bramerel.vault.video.hidden.util.ConstantsVar.IMAGE_MIME;
import static com.bramerel.vault.video.hidden.util.ConstantsVar.MODIFIED;
import static com.bramerel.vault.video.hidden.util.ConstantsVar.MY_DIRECTORY;
import static com.bramerel.vault.video.hidden.util.ConstantsVar.NAME;
import static com.bramerel.vault.video.hidden.util.ConstantsVar.SIZE;
import static com.bramerel.vault.video.hidden.util.ConstantsVar.VIDEO_MIME;

/**
 * Every toolbar icon, option-bar button and floating button routes to onClick below. The
 * ImageOpenActivity callback reloads the folder when the image viewer reports a change.
 */
public class FolderOpenActivity extends AppCompatActivity implements View.OnClickListener, ImageOpenActivity.OneDataChangeEvent {

    /**
     * Holds one entry per file in the folder, in sorted order. An entry's index is both its
     * adapter position and the "Index" extra passed to the viewers. Each MakeAdapter replaces the
     * whole list; only a camera capture appends to it in place.
     */
    private List<MultiFilesModel> multiFilesModelList;
    private ImageView iv_backpress;
    private FileMultipleAdapter fileMultipleAdapter;
    /**
     * folderPath is the folder on display and never changes after onCreate. pathImage is the
     * camera's output file: it is created before capture and moved into folderPath when the result
     * arrives.
     */
    private File folderPath, pathImage;
    private TextView title;
    private RecyclerView recyclerView;
    private LinearLayout noFiles, optionsLayout;
    /**
     * Raw listing from the latest reload; onPostExecute uses its length to choose between the list
     * and the empty view.
     */
    private File[] fileArr;
    FloatingActionButton cameraFloating, importPhotosFloating, importVideosFloating, importAudiosFloating;
    FloatingActionButton importOthersFloating;
    /**
     * Starts as the intent extra, then each reload overwrites it with the top-level type of the
     * first sorted file, FILE_MIME when that lookup fails, or "" for an empty folder. It drives
     * the view type, the layout manager and the set of import buttons.
     */
    private String MimeType;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionMenu floatingActionMainButton;
    private ImageView sortMenu, selectionMenu;
    private Activity activity;
    /**
     * While true, tapping an item toggles its check instead of opening it.
     */
    private boolean isMultiSelection = false;
    /**
     * Request codes that onActivityResult uses to tell the camera, the four pickers and the
     * directory picker apart.
     */
    private static final int CAMERA_CODE = 1201, GALLERY_CODE = 1202, VIDEO_CODE = 1203, AUDIO_CODE = 1204,
            OTHER_FILE_CODE = 1205, REQUEST_DIRECTORY = 1206;
    /**
     * Each handler is rebuilt right before the task that receives it, so a task always reports to
     * a callback created for that run.
     */
    private Handler moveHandler, deleteHandler, copyHandler, unhideHandler;
    /**
     * Mirrors whether every item is checked; the selection icon flips it, and selectionSetting
     * recomputes it after each single toggle.
     */
    private boolean selectAll = false;
    /**
     * Static, so another screen can register it through the setter. Every reload started with
     * isEventFire set calls it once the new list is in place.
     */
    public static DataChangeEvent dataChangeEvent;

    public static void setDataChangeEvent(DataChangeEvent dataChangeEvent) {
        FolderOpenActivity.dataChangeEvent = dataChangeEvent;
    }

    /**
     * Callback for other screens that need to refresh when this folder's contents change.
     */
    public interface DataChangeEvent {
        void dataChangeEventFire();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or picker leaves the folder and the
        // list untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CODE: {
                    // The captured file keeps its generated name but moves into the folder on
                    // display.
                    File file = new File(folderPath, pathImage.getName());
                    boolean isMove = MyUtility.moveFile(activity, pathImage, file);
                    if (isMove && multiFilesModelList.isEmpty()) {
                        // An empty folder shows no list yet, so it is read again to build one.
                        new MakeAdapter(false).execute();
                    } else if (isMove) {
                        // For a non-empty folder, the new file is appended without re-sorting and
                        // inserted at the last index. With 5 files the new one lands at position 4
                        // and stays at the end until the next reload.
                        MultiFilesModel multiFilesModel = new MultiFilesModel();
                        multiFilesModel.setChecked(false);
                        multiFilesModel.setFile(file);
                        multiFilesModelList.add(multiFilesModel);
                        fileMultipleAdapter.notifyItemInserted(multiFilesModelList.size() - 1);
                    } else {
                        // Reached when moveFile reports failure, so nothing is added to the list.
                        MyUtility.toastMassage("Your file is corrupted, It is not found in storage !!!");
                    }
                }
                break;
                case GALLERY_CODE:
                case VIDEO_CODE:
                case AUDIO_CODE:
                case OTHER_FILE_CODE: {
                    // Pickers can return OK with no data; in that case the user is asked to pick
                    // again and no task starts.
                    if (data == null) {
                        MyUtility.toastMassage("Please select again !!!");
                        return;
                    }
                    List<Uri> list = new ArrayList<>();
                    // A multi-pick arrives as ClipData with one Uri per item, while a single pick
                    // arrives only through getData. Both end up as the same Uri list.
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            list.add(clipData.getItemAt(i).getUri());
                        }
                    } else {
                        if (data.getData() != null) {
                            list.add(data.getData());
                        } else {
                            MyUtility.toastMassage("Please select again !!!");
                            return;
                        }
                    }
                    // copyHandler must exist before the task receives it; its callback reloads the
                    // folder when the import finishes.
                    initCopyFiles();
                    new ImportOrMoveFilesTask(activity, copyHandler, list, folderPath).execute();
                }
                break;
                case REQUEST_DIRECTORY: {
                    // The picker returns the target path in "ChosenDirectory". The task is handed
                    // the whole model list, checked flags included, and reports through
                    // unhideHandler.
                    if (data != null) {
                        String dirPath = data.getStringExtra("ChosenDirectory");
                        initUnhideFiles();
                        new UnHideFilesTask(activity, unhideHandler, dirPath, multiFilesModelList).execute();
                    } else {
                        MyUtility.toastMassage("You have cancelled folder selection");
                    }
                }
                break;
            }
        }
    }

    /**
     * Any message from the import task triggers a reload with the change event. Returning false
     * leaves the Handler free to also run its own handleMessage.
     */
    private void initCopyFiles() {
        copyHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                new MakeAdapter(true).execute();
                return false;
            }
        });
    }

    /**
     * Like initCopyFiles, but for the unhide task: any message reloads the folder and fires the
     * change event.
     */
    private void initUnhideFiles() {
        unhideHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                new MakeAdapter(true).execute();
                return false;
            }
        });
    }

    /**
     * Delete task completion is handled the same way: reload and notify.
     */
    private void initDeleteFiles() {
        deleteHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                new MakeAdapter(true).execute();
                return false;
            }
        });
    }

    /**
     * Captures the Uris chosen for moving. The message from the folder chooser carries the
     * destination folder name in obj, which is resolved under MY_DIRECTORY. The move itself runs
     * as an import to that folder, so the reload comes from copyHandler, which is created first
     * for that reason.
     */
    private void initMoveFiles(final List<Uri> uriList) {
        moveHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                initCopyFiles();
                String folderName = msg.obj.toString();
                new ImportOrMoveFilesTask(activity, copyHandler, uriList, new File(MY_DIRECTORY, folderName)).execute();
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_folder);
        // Kept as the context for the inner adapter, the dialogs and the tasks.
        activity = FolderOpenActivity.this;
        AdManager.bannerAds(findViewById(R.id.bannerLayout), AdSize.BANNER);
        LinearLayout linearLayout = findViewById(R.id.optionsUniversal);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Registers this activity so that changes made in the image viewer reload this list.
        ImageOpenActivity.setOneDataChangeEvent(this);
        multiFilesModelList = new ArrayList<>();
        // The camera may outlive this process; the file it writes is kept in the saved state.
        if (savedInstanceState != null)
            pathImage = (File) savedInstanceState.getSerializable("pathImage");
        // The "FolderPath" extra is required, because new File throws on a null path.
        folderPath = new File(getIntent().getStringExtra("FolderPath"));
        // This value is used only until the first reload derives the type from the folder's files.
        MimeType = getIntent().getStringExtra("MimeType");
        title = findViewById(R.id.title);
        title.setText(folderPath.getName());
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A pull to refresh re-reads the folder and also fires the change event.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new MakeAdapter(true).execute();
            }
        });
        iv_backpress = findViewById(R.id.iv_backpress);
        iv_backpress.setOnClickListener(this);
        sortMenu = findViewById(R.id.sortMenu);
        sortMenu.setOnClickListener(this);
        selectionMenu = findViewById(R.id.selection);
        selectionMenu.setOnClickListener(this);
        // Selection controls stay hidden until selectionSetting finds at least one checked item.
        selectionMenu.setVisibility(View.GONE);
        optionsLayout = findViewById(R.id.optionsLayout);
        optionsLayout.setVisibility(View.GONE);
        LinearLayout unhide = findViewById(R.id.unlock);
        unhide.setOnClickListener(this);
        LinearLayout moveToFolder = findViewById(R.id.moveToFolder);
        moveToFolder.setOnClickListener(this);
        LinearLayout delete = findViewById(R.id.delete);
        delete.setOnClickListener(this);
        LinearLayout share = findViewById(R.id.share);
        share.setOnClickListener(this);
        floatingActionMainButton = findViewById(R.id.floatingActionMenu);
        floatingActionMainButton.setClosedOnTouchOutside(true);
        FloatingActionButton newFolderFloating = findViewById(R.id.newFolder);
        // This screen never creates folders, so that button is hidden.
        newFolderFloating.setVisibility(View.GONE);
        cameraFloating = findViewById(R.id.camera);
        cameraFloating.setOnClickListener(this);
        importPhotosFloating = findViewById(R.id.importPhotos);
        importPhotosFloating.setOnClickListener(this);
        importVideosFloating = findViewById(R.id.importVideos);
        importVideosFloating.setOnClickListener(this);
        importAudiosFloating = findViewById(R.id.importAudios);
        importAudiosFloating.setOnClickListener(this);
        importOthersFloating = findViewById(R.id.importOthers);
        importOthersFloating.setOnClickListener(this);
        noFiles = findViewById(R.id.noFiles);
        recyclerView = findViewById(R.id.recyclerView);
        // The first load passes false, so opening the folder does not notify the listener.
        new MakeAdapter(false).execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, so a camera result can still find its file after the
        // activity is recreated.
        outState.putSerializable("pathImage", pathImage);
    }

    /**
     * In selection mode, back leaves the mode instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (selectionMenu.getVisibility() == View.VISIBLE) {
            sortMenu.setVisibility(View.VISIBLE);
            selectionMenu.setVisibility(View.GONE);
            iv_backpress.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
            // selectionAll clears every check and writes a "0/n selected" title, so the folder
            // name is set again right after it.
            selectionAll(false);
            title.setText(folderPath.getName());
            floatingActionMainButton.setVisibility(View.VISIBLE);
            optionsLayout.setVisibility(View.GONE);
            isMultiSelection = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sortMenu: {
                // Builds the sort dialog. Any stored order other than ASC shows descending, and
                // any stored type other than NAME or SIZE shows modified date.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_sorting);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                final RadioGroup ascOrDesc = dialog.findViewById(R.id.ascOrDescGroup);
                final RadioButton asc = dialog.findViewById(R.id.ascButton);
                RadioButton desc = dialog.findViewById(R.id.descButton);
                if (PreferenceUtil.getString(activity, PreferenceUtil.ASC_OR_DESC).equals(ASC)) {
                    asc.setChecked(true);
                } else {
                    desc.setChecked(true);
                }
                final RadioGroup type = dialog.findViewById(R.id.typeGroup);
                RadioButton nameButton = dialog.findViewById(R.id.nameButton);
                RadioButton dateButton = dialog.findViewById(R.id.modifiedButton);
                RadioButton sizeButton = dialog.findViewById(R.id.sizeButton);
                if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).equals(NAME)) {
                    nameButton.setChecked(true);
                } else if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).equals(SIZE)) {
                    sizeButton.setChecked(true);
                } else {
                    dateButton.setChecked(true);
                }
                TextView okBtn = dialog.findViewById(R.id.okBtn);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OK stores both choices and reloads without the event, since only the
                        // order changed and not the files.
                        int ascID = ascOrDesc.getCheckedRadioButtonId();
                        int typeID = type.getCheckedRadioButtonId();
                        if (ascID == R.id.ascButton) {
                            PreferenceUtil.setString(activity, PreferenceUtil.ASC_OR_DESC, ASC);
                        } else {
                            PreferenceUtil.setString(activity, PreferenceUtil.ASC_OR_DESC, DESC);
                        }
                        if (typeID == R.id.nameButton) {
                            PreferenceUtil.setString(activity, PreferenceUtil.SORT_TYPE, NAME);
                        } else if (typeID == R.id.sizeButton) {
                            PreferenceUtil.setString(activity, PreferenceUtil.SORT_TYPE, SIZE);
                        } else {
                            PreferenceUtil.setString(activity, PreferenceUtil.SORT_TYPE, MODIFIED);
                        }
                        new MakeAdapter(false).execute();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            break;
            case R.id.selection: {
                // Flips between all checked and none checked; selectionAll updates the flags, the
                // title and the icon.
                if (selectAll) {
                    selectAll = false;
                    selectionAll(false);
                } else {
                    selectAll = true;
                    selectionAll(true);
                }
            }
            break;
            case R.id.iv_backpress:
                onBackPressed();
                break;

            case R.id.unlock: {
                // Opens the directory picker; the unhide continues in onActivityResult under
                // REQUEST_DIRECTORY.
                Intent intent = new Intent(this, DirectoryPickerActivity.class);
                startActivityForResult(intent, REQUEST_DIRECTORY);
            }
            break;
            case R.id.share: {
                // Only checked files are shared. Each becomes a content Uri whose FileProvider
                // authority is the package name followed by the file_provider_name string.
                ArrayList<Uri> list = new ArrayList<>();
                for (MultiFilesModel multiFilesModel : multiFilesModelList) {
                    if (multiFilesModel.isChecked()) {
                        list.add(FileProvider.getUriForFile(activity, activity.getPackageName() + activity.getResources().getString(R.string.file_provider_name), multiFilesModel.getFile()));
                    }
                }
                ShareIntent.ShareFiles(activity, list);
            }
            break;
            case R.id.moveToFolder: {
                // Checked files are passed as file Uris. initMoveFiles runs before the chooser so
                // that moveHandler exists when a folder is picked.
                List<Uri> list = new ArrayList<>();
                for (MultiFilesModel multiFilesModel : multiFilesModelList) {
                    if (multiFilesModel.isChecked()) {
                        list.add(Uri.fromFile(multiFilesModel.getFile()));
                    }
                }
                initMoveFiles(list);
                MyFolderChoose.chooseImportFolderMultiFiles(activity, list, moveHandler, folderPath, MimeType, false, false);
            }
            break;
            case R.id.delete: {
                // Deleting asks for confirmation first; "No" only closes the dialog.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                alertDialog.setTitle("Warning !");
                alertDialog.setMessage(activity.getResources().getString(R.string.delete_msg));
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        initDeleteFiles();
                        // The task is given the whole model list, with its checked flags, and
                        // reloads through deleteHandler.
                        new DeleteFilesTask(activity, deleteHandler, multiFilesModelList).execute();
                    }
                });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
            break;
            case R.id.camera: {
                AdManager.interstitialShow(1);
                floatingActionMainButton.close(true);
                // The target file is created and stored before launching the camera, so
                // onActivityResult can move it once the capture completes.
                pathImage = MyUtility.cameraImageGenerate(activity);
                Uri outputFileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + activity.getResources().getString(R.string.file_provider_name), pathImage);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app needs a grant on the content Uri to write the photo into this
                // app's file.
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(cameraIntent, CAMERA_CODE);
            }
            break;
            case R.id.importPhotos: {
                AdManager.interstitialShow(1);
                floatingActionMainButton.close(true);
                // Each picker allows multiple selection; results are collected in
                // onActivityResult.
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(pickIntent, "Select Image"), GALLERY_CODE);
            }
            break;
            case R.id.importVideos: {
                AdManager.interstitialShow(1);
                floatingActionMainButton.close(true);
                Intent videos = new Intent(Intent.ACTION_PICK);
                videos.setType("video/*");
                videos.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(videos, "Select Video"), VIDEO_CODE);
            }
            break;
            case R.id.importAudios: {
                AdManager.interstitialShow(1);
                floatingActionMainButton.close(true);
                Intent audios = new Intent(Intent.ACTION_PICK);
                audios.setType("audio/*");
                audios.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(audios, "Select Audio"), AUDIO_CODE);
            }
            break;
            case R.id.importOthers: {
                AdManager.interstitialShow(1);
                floatingActionMainButton.close(true);
                Intent otherFiles = new Intent(Intent.ACTION_GET_CONTENT);
                otherFiles.setType("*/*");
                otherFiles.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(Intent.createChooser(otherFiles, "Select File"), OTHER_FILE_CODE);
            }
            break;
            default: {

            }
            break;
        }
    }

    /**
     * One view type applies to the whole list, taken from the folder's MimeType rather than from
     * each file. An image folder gets grid cells, and every other folder gets linear rows.
     */
    private class FileMultipleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // 0 selects the grid cell and 1 selects the linear row; onCreateViewHolder relies on
            // these two values.
            if (MimeType.equalsIgnoreCase(ConstantsVar.IMAGE_MIME)) {
                return 0;
            } else {
                return 1;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_images_grid, parent, false);
                viewHolder = new GridSubHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_images_linear, parent, false);
                viewHolder = new LinearSubHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // The listeners below capture this position, which indexes multiFilesModelList.
            final MultiFilesModel multiFilesModel = multiFilesModelList.get(position);
            if (MimeType.equalsIgnoreCase(IMAGE_MIME)) {
                final GridSubHolder gridSubHolder = (GridSubHolder) holder;
                Glide.with(activity)
                        .load(multiFilesModel.getFile())
                        .placeholder(R.drawable.empty_folder)
                        .error(R.drawable.empty_folder)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .priority(Priority.HIGH)
                        .into(gridSubHolder.imageView);
                // The name is shown after MyUtility.removeDot processes the file.
                gridSubHolder.filename.setText(MyUtility.removeDot(multiFilesModel.getFile()).getName());
                gridSubHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickImageView(position, multiFilesModel);
                    }
                });
                gridSubHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        selectionSetting(position);
                        return true;
                    }
                });
                // Tapping the check overlay toggles that item, just like a long press.
                gridSubHolder.checkRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectionSetting(position);
                    }
                });
                // The overlay is set on every bind, so recycled views show the current checked
                // flag.
                if (multiFilesModel.isChecked()) {
                    gridSubHolder.checkRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    gridSubHolder.checkRelativeLayout.setVisibility(View.GONE);
                }
            } else {
                //Videos, audio and other files
                final LinearSubHolder linearSubHolder = (LinearSubHolder) holder;
                // FILE_MIME is the fallback when the lookup throws or returns null. The branches
                // below match with contains, so a full type such as "video/mp4" selects the video
                // branch.
                String mime = FILE_MIME;
                try {
                    mime = MyFileUtils.getMimeType(multiFilesModel.getFile());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mime == null)
                    mime = FILE_MIME;
                if (mime.contains(VIDEO_MIME)) {
                    Glide.with(activity)
                            .load(multiFilesModel.getFile())
                            .placeholder(R.drawable.empty_folder)
                            .error(R.drawable.empty_folder)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .priority(Priority.HIGH)
                            .into(linearSubHolder.imageView);
                } else if (mime.contains(AUDIO_MIME)) {
                    // For audio, the embedded cover art is decoded if present; otherwise the music
                    // resource is used. If decoding gives no bitmap, the music drawable is set
                    // instead.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(multiFilesModelList.get(position).getFile().toString());
                    byte[] albumArt = retriever.getEmbeddedPicture();
                    try {
                        // release declares IOException here, so it needs its own try.
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Bitmap songImage;
                    if (albumArt != null) {
                        songImage = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length);
                    } else {
                        songImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.music);
                    }
                    if (songImage != null) {
                        linearSubHolder.imageView.setImageBitmap(songImage);
                    } else {
                        linearSubHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.music));
                    }
                } else if (mime.contains(FILE_MIME)) {
                    linearSubHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.documents));
                } else {
                    // A type that matches none of video, audio or FILE_MIME gets the empty-folder
                    // icon.
                    linearSubHolder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.empty_folder));
                }
                linearSubHolder.filename.setText(MyUtility.removeDot(multiFilesModel.getFile()).getName());
                // Only linear rows show a size; grid cells show just the thumbnail and name.
                linearSubHolder.fileSize.setText(MyUtility.getFileSize(multiFilesModel.getFile()));

                linearSubHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickImageView(position, multiFilesModel);
                    }
                });
                // The icon and the text area both open the file and both start selection on a long
                // press, so the whole row behaves as one target.
                linearSubHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onClickImageView(position, multiFilesModel);
                    }
                });
                linearSubHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        selectionSetting(position);
                        return true;
                    }
                });
                linearSubHolder.detailLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        selectionSetting(position);
                        return true;
                    }
                });
                linearSubHolder.checkRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectionSetting(position);
                    }
                });
                if (multiFilesModel.isChecked()) {
                    linearSubHolder.checkRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    linearSubHolder.checkRelativeLayout.setVisibility(View.GONE);
                }

            }
        }

        /**
         * In selection mode a tap toggles the check. Otherwise the file opens according to its
         * MIME type: images and audio go to the in-app viewers with the folder and this position,
         * videos go to an external viewer, and anything else goes through a chooser.
         */
        private void onClickImageView(int position, MultiFilesModel multiFilesModel) {
            if (isMultiSelection) {
                selectionSetting(position);
            } else {
                String mime = MyFileUtils.getMimeType(multiFilesModel.getFile());
                if (mime == null) {
                    mime = FILE_MIME;
                }
                if (mime.contains(IMAGE_MIME)) {
                    Intent intent = new Intent(activity, ImageOpenActivity.class);
                    intent.putExtra("FolderPath", folderPath.toString());
                    intent.putExtra("Index", position);
                    startActivity(intent);
                } else if (mime.contains(VIDEO_MIME)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // External apps get a content Uri with a one-time read grant instead of a raw
                    // path.
                    i.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + activity.getResources().getString(R.string.file_provider_name), multiFilesModel.getFile()), "video/*");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(i);
                } else if (mime.contains(AUDIO_MIME)) {
                    Intent intent = new Intent(activity, SongPlayerActivity.class);
                    intent.putExtra("FolderPath", folderPath.toString());
                    intent.putExtra("Index", position);
                    startActivity(intent);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + activity.getResources().getString(R.string.file_provider_name), multiFilesModel.getFile()), "application/*");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(i, "Open file with"));
                }
                // The interstitial call runs only when a file was opened, not when a tap toggled a
                // check.
                AdManager.interstitialShow(1);
            }
        }

        @Override
        public int getItemCount() {
            return multiFilesModelList.size();
        }

        @SuppressLint("SetTextI18n")
        private void selectionSetting(int position) {
            // Flips only this item, then counts all checks to decide which toolbar to show.
            multiFilesModelList.get(position).setChecked(!multiFilesModelList.get(position).isChecked());
            // Rebinds just this row so its check overlay matches the new flag.
            notifyItemChanged(position);
            int checkedNumber = 0;
            for (MultiFilesModel models : multiFilesModelList) {
                if (models.isChecked()) {
                    checkedNumber++;
                }
            }
            if (checkedNumber > 0) {
                selectionMenu.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
                sortMenu.setVisibility(View.GONE);
                floatingActionMainButton.setVisibility(View.GONE);
                iv_backpress.setImageDrawable(getResources().getDrawable(R.drawable.close));
                // Example: with 2 of 5 items checked, the title reads "2/5 selected", and the
                // option bar replaces the sort icon and the floating menu.
                title.setText(checkedNumber + "/" + multiFilesModelList.size() + " selected");
                isMultiSelection = true;
            } else {
                title.setText(folderPath.getName());
                selectionMenu.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                floatingActionMainButton.setVisibility(View.VISIBLE);
                sortMenu.setVisibility(View.VISIBLE);
                iv_backpress.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
                isMultiSelection = false;
            }
            // When every item is checked, selectAll becomes true and the icon shows select_all, so
            // the next tap on it clears all. Otherwise the next tap checks all.
            if (checkedNumber == multiFilesModelList.size()) {
                selectAll = true;
                selectionMenu.setImageDrawable(getResources().getDrawable(R.drawable.select_all));
            } else {
                selectAll = false;
                selectionMenu.setImageDrawable(getResources().getDrawable(R.drawable.unselect));
            }
        }

        /**
         * Holds the views of one image grid cell: the thumbnail, the name and the check overlay.
         */
        class GridSubHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView filename;
            RelativeLayout checkRelativeLayout;

            GridSubHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageview);
                filename = itemView.findViewById(R.id.name);
                checkRelativeLayout = itemView.findViewById(R.id.checkRelativeLayout);
            }
        }

        /**
         * Holds the views of one list row; detailLayout is the tappable text area beside the icon.
         */
        class LinearSubHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView filename, fileSize;
            LinearLayout detailLayout;
            RelativeLayout checkRelativeLayout;

            LinearSubHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageview);
                filename = itemView.findViewById(R.id.name);
                fileSize = itemView.findViewById(R.id.fileSize);
                detailLayout = itemView.findViewById(R.id.detailLayout);
                checkRelativeLayout = itemView.findViewById(R.id.checkRelativeLayout);
            }
        }
    }

    /**
     * Reloads the folder. onPreExecute resets the selection UI on the UI thread, doInBackground
     * lists the files, and onPostExecute sorts them, rebuilds the adapter and layout, picks the
     * import buttons and, when asked, fires the change event.
     */
    @SuppressLint({"SetTextI18n", "StaticFieldLeak"})
    private class MakeAdapter extends AsyncTask<Void, Void, Void> {

        // True when the reload follows a change to the files, so the listener must be notified;
        // false for the first load and for a re-sort.
        boolean isEventFire;
        // Filled in the background and put in place in onPostExecute, so the list the adapter
        // reads changes only on the UI thread.
        private List<MultiFilesModel> newModelList = new ArrayList<>();

        public MakeAdapter(boolean isEventFire) {
            this.isEventFire = isEventFire;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sortMenu.setVisibility(View.VISIBLE);
            selectionMenu.setVisibility(View.GONE);
            iv_backpress.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
            floatingActionMainButton.setVisibility(View.VISIBLE);
            optionsLayout.setVisibility(View.GONE);
            // Any selection in progress is dropped, since the list it referred to is about to be
            // replaced.
            isMultiSelection = false;
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Every entry of the folder becomes an unchecked model, in listing order; sorting
            // happens later on the UI thread.
            fileArr = folderPath.listFiles();
            for (File filePath : fileArr) {
                MultiFilesModel multiFilesModel = new MultiFilesModel();
                multiFilesModel.setChecked(false);
                multiFilesModel.setFile(filePath);
                newModelList.add(multiFilesModel);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            multiFilesModelList = newModelList;
            // An empty listing skips sorting and the adapter, and shows the noFiles view instead.
            if (fileArr.length > 0) {

                // Ascending order compares by name with String.compareTo, which is case-sensitive,
                // so "B.jpg" sorts before "a.jpg". The other types compare file length or
                // lastModified. The sort type is read from preferences on each comparison.
                if (PreferenceUtil.getString(activity, PreferenceUtil.ASC_OR_DESC).equals(ASC)) {
                    Collections.sort(multiFilesModelList, new Comparator<MultiFilesModel>() {
                        @Override
                        public int compare(MultiFilesModel multiFilesModel, MultiFilesModel t1) {
                            if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).equals(NAME)) {
                                return multiFilesModel.getFile().getName().compareTo(t1.getFile().getName());
                            } else if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).equals(SIZE)) {
                                return Long.compare(multiFilesModel.getFile().length(), t1.getFile().length());
                            } else {
                                return Long.compare(multiFilesModel.getFile().lastModified(), t1.getFile().lastModified());
                            }
                        }
                    });
                } else {
                    // Descending order uses the same keys with the two arguments swapped, so the
                    // largest, newest or last name comes first.
                    Collections.sort(multiFilesModelList, new Comparator<MultiFilesModel>() {
                        @Override
                        public int compare(MultiFilesModel multiFilesModel, MultiFilesModel t1) {
                            if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).equals(NAME)) {
                                return t1.getFile().getName().compareTo(multiFilesModel.getFile().getName());
                            } else if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).equals(SIZE)) {
                                return Long.compare(t1.getFile().length(), multiFilesModel.getFile().length());
                            } else {
                                return Long.compare(t1.getFile().lastModified(), multiFilesModel.getFile().lastModified());
                            }
                        }
                    });
                }
                try {
                    // Keeps only the part before the slash: "video/mp4" becomes "video". If the
                    // lookup throws, which includes a null result failing on split, the folder is
                    // treated as FILE_MIME.
                    MimeType = MyFileUtils.getMimeType(multiFilesModelList.get(0).getFile()).split("/")[0];
                } catch (Exception e) {
                    MimeType = FILE_MIME;
                }
                // A new adapter is built on every reload, since the model list and MimeType may
                // both have changed.
                fileMultipleAdapter = new FileMultipleAdapter();
                recyclerView.setAdapter(fileMultipleAdapter);
                // The divider of the previous reload goes before the new one is added.
                while (recyclerView.getItemDecorationCount() > 0)
                    recyclerView.removeItemDecorationAt(0);
                if (MimeType.equalsIgnoreCase(ConstantsVar.IMAGE_MIME)) {
                    // Image folders use a three-column grid with a custom divider drawable; all
                    // other folders use a vertical list with the default divider.
                    GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, layoutManager.getOrientation());
                    dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
                    recyclerView.addItemDecoration(dividerItemDecoration);
                    recyclerView.setLayoutManager(layoutManager);
                } else {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, layoutManager.getOrientation());
                    recyclerView.addItemDecoration(dividerItemDecoration);
                    recyclerView.setLayoutManager(layoutManager);
                }
                recyclerView.setVisibility(View.VISIBLE);
                noFiles.setVisibility(View.GONE);
                // Clears every check and notifies the new adapter; the count title it writes is
                // replaced at the end of this method.
                selectionAll(false);
            } else {
                noFiles.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // An empty MimeType matches no type below, so the empty folder falls into the last
                // branch and offers all five import buttons.
                MimeType = "";
            }
            // Offer only the import buttons that fit the folder's content type
            floatingActionMainButton.removeAllMenuButtons();
            // Image folders offer camera and photos. Video, audio and file folders each offer one
            // matching picker. Any other value gets all five. Each re-added button gets its click
            // listener set again.
            if (MimeType.equalsIgnoreCase(IMAGE_MIME)) {
                floatingActionMainButton.addMenuButton(cameraFloating);
                cameraFloating.setOnClickListener(FolderOpenActivity.this);
                floatingActionMainButton.addMenuButton(importPhotosFloating);
                importPhotosFloating.setOnClickListener(FolderOpenActivity.this);
            } else if (MimeType.equalsIgnoreCase(VIDEO_MIME)) {
                floatingActionMainButton.addMenuButton(importVideosFloating);
                importVideosFloating.setOnClickListener(FolderOpenActivity.this);
            } else if (MimeType.equalsIgnoreCase(AUDIO_MIME)) {
                floatingActionMainButton.addMenuButton(importAudiosFloating);
                importAudiosFloating.setOnClickListener(FolderOpenActivity.this);
            } else if (MimeType.equalsIgnoreCase(FILE_MIME)) {
                floatingActionMainButton.addMenuButton(importOthersFloating);
                importOthersFloating.setOnClickListener(FolderOpenActivity.this);
            } else {
                floatingActionMainButton.addMenuButton(cameraFloating);
                cameraFloating.setOnClickListener(FolderOpenActivity.this);
                floatingActionMainButton.addMenuButton(importPhotosFloating);
                importPhotosFloating.setOnClickListener(FolderOpenActivity.this);
                floatingActionMainButton.addMenuButton(importVideosFloating);
                importVideosFloating.setOnClickListener(FolderOpenActivity.this);
                floatingActionMainButton.addMenuButton(importAudiosFloating);
                importAudiosFloating.setOnClickListener(FolderOpenActivity.this);
                floatingActionMainButton.addMenuButton(importOthersFloating);
                importOthersFloating.setOnClickListener(FolderOpenActivity.this);
            }
            // Restores the folder name over any selection count written earlier in this method.
            title.setText(folderPath.getName());
            swipeRefreshLayout.setRefreshing(false);
            // Only reloads that follow a real change pass true and notify the listener.
            if (isEventFire) {
                dataChangeEvent.dataChangeEventFire();
            }
        }
    }

    /**
     * Sets every flag to the given value, shows "n/n selected" or "0/n selected", and swaps the
     * icon to match. The adapter is null until the first non-empty load, so the refresh is skipped
     * before that.
     */
    @SuppressLint("SetTextI18n")
    private void selectionAll(boolean isTrue) {
        for (int i = 0; i < multiFilesModelList.size(); i++) {
            multiFilesModelList.get(i).setChecked(isTrue);
        }
        if (isTrue) {
            title.setText(multiFilesModelList.size() + "/" + multiFilesModelList.size() + " selected");
            selectionMenu.setImageDrawable(getResources().getDrawable(R.drawable.select_all));
        } else {
            title.setText("0" + "/" + multiFilesModelList.size() + " selected");
            selectionMenu.setImageDrawable(getResources().getDrawable(R.drawable.unselect));
        }
        if (fileMultipleAdapter != null) {
            fileMultipleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by ImageOpenActivity after it changes files. The reload passes true, so this screen's
     * own listener is notified in turn.
     */
    @Override
    public void oneDataChangeEventFire() {
        new MakeAdapter(true).execute();
    }
}
