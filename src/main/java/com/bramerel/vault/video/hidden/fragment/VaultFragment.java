/*
 * Shows the vault's top-level folders in a RecyclerView and lets the user add content to them. A
 * MakeAdapter task scans the vault directory, builds one sorted FoldersModel per subfolder and
 * installs a fresh VaultItemAdapter; it reruns on creation, swipe-to-refresh, folder creation,
 * finished imports and FolderOpenActivity change events. Camera and picker results become a Uri
 * list; initHideFiles prepares folderHanlder before MyFolderChoose receives it, and a message on
 * it names the target folder and starts ImportOrMoveFilesTask, whose copyHandler message triggers
 * the reload. The grid or list choice is stored under LIST_VIEW_MANAGER and toggled through
 * MainActivity's callback.
 */
package com.bramerel.vault.video.hidden.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdSize;
import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.activity.FolderOpenActivity;
import com.bramerel.vault.video.hidden.activity.MainActivity;
import com.bramerel.vault.video.hidden.adapter.VaultItemAdapter;
import com.bramerel.vault.video.hidden.fileoperations.ImportOrMoveFilesTask;
import com.bramerel.vault.video.hidden.fileoperations.MyFolderChoose;
import com.bramerel.vault.video.hidden.model.FoldersModel;
import com.bramerel.vault.video.hidden.util.AdManager;
import com.bramerel.vault.video.hidden.util.ConstantsVar;
import com.bramerel.vault.video.hidden.util.MyFileUtils;
import com.bramerel.vault.video.hidden.util.MyUtility;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The lint suppression covers the constructor that takes arguments; the framework recreates
 * fragments through the empty constructor, so fields set there can be null afterwards, which is
 * why onCreateView falls back to getActivity.
 */
@SuppressLint("ValidFragment")
public class VaultFragment extends Fragment implements View.OnClickListener,
        MainActivity.ListLayoutListener,
        FolderOpenActivity.DataChangeEvent {
    private String TAG = "VaultFragment ";
    /**
     * Context for dialogs, preferences, intents and the adapter; set by the two-argument
     * constructor or, failing that, from getActivity in onCreateView.
     */
    private Activity activity;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private FloatingActionMenu floatingActionMainButton;
    private RecyclerView recyclerView;
    /**
     * The toolbar icon that iconListLayoutChange swaps to show which layout a tap would switch to;
     * only supplied by the two-argument constructor.
     */
    private ImageView listLayoutManager;
    /**
     * Replaced wholesale by each MakeAdapter run, so references held elsewhere to an older list
     * stop reflecting later reloads.
     */
    private List<FoldersModel> foldersModelList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The file the camera is asked to write into; it must survive until onActivityResult, so it is
     * also saved to and restored from the instance state.
     */
    private File pathImage;
    /**
     * folderHanlder is rebuilt for each import so its callback captures that import's Uri list;
     * copyHandler is rebuilt when a folder is chosen. Both use the looper of the thread that
     * creates them.
     */
    private Handler folderHanlder, copyHandler;

    /**
     * Request codes only need to differ from each other so onActivityResult can tell which
     * launcher returned.
     */
    private final static int CAMERA_CODE = 1201;
    private final static int GALLERY_CODE = 1202;
    private final static int VIDEO_CODE = 1203;
    private final static int AUDIO_CODE = 1204;
    private final static int OTHER_FILE_CODE = 1205;

    public VaultFragment() {
    }

    public VaultFragment(Activity activity, ImageView listLayoutManager) {
        this.activity = activity;
        this.listLayoutManager = listLayoutManager;
    }

    @Override
    public boolean getUserVisibleHint() {
        floatingActionMainButton.close(true);
        return super.getUserVisibleHint();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vault, container, false);
        if (activity == null) {
            activity = getActivity();
        }
        // The camera may outlive this process; the file it writes is kept in the saved state.
        if (savedInstanceState != null) {
            pathImage = (File) savedInstanceState.getSerializable("pathImage");
        }
        RelativeLayout relativeLayout = view.findViewById(R.id.bannerLayout);
        AdManager.bannerAds(relativeLayout, AdSize.BANNER);
        // Registers this fragment as the single receiver for change events and layout toggles;
        // registration happens on each view creation, so the newest view gets the callbacks.
        FolderOpenActivity.setDataChangeEvent(this);
        MainActivity.setListLayoutManager(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        linearLayoutManager = new LinearLayoutManager(activity);
        // Value 1 selects the two-column grid; any other stored value, including an unset one read
        // as 0, selects the vertical list.
        if (PreferenceUtil.getInt(activity, PreferenceUtil.LIST_VIEW_MANAGER) == 1) {
            recyclerView.setLayoutManager(gridLayoutManager);
            iconListLayoutChange();
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
            iconListLayoutChange();
        }
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a separate task; since every task fills its own list,
                // overlapping refreshes only replace the adapter more than once.
                new MakeAdapter().execute();
            }
        });
        new MakeAdapter().execute();

        floatingActionMainButton = view.findViewById(R.id.floatingActionMenu);
        floatingActionMainButton.setClosedOnTouchOutside(true);

        FloatingActionButton newFolder, camera, importPhotos,
                importVideos, importAudios, importOthers;

        newFolder = view.findViewById(R.id.newFolder);
        newFolder.setOnClickListener(this);

        camera = view.findViewById(R.id.camera);
        camera.setOnClickListener(this);

        importPhotos = view.findViewById(R.id.importPhotos);
        importPhotos.setOnClickListener(this);

        importVideos = view.findViewById(R.id.importVideos);
        importVideos.setOnClickListener(this);

        importAudios = view.findViewById(R.id.importAudios);
        importAudios.setOnClickListener(this);

        importOthers = view.findViewById(R.id.importOthers);
        importOthers.setOnClickListener(this);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("pathImage", pathImage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.newFolder:
                floatingActionMainButton.close(true);
                createNewFolder(null);
                break;
            case R.id.camera:
                // The interstitial call is made before the menu closes and the external activity
                // starts.
                AdManager.interstitialShow(1);
                floatingActionMainButton.close(true);
                pathImage = MyUtility.cameraImageGenerate(activity);
                // The authority is the package name followed by the suffix from resources, so it
                // must match the provider declared in the manifest or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(activity,
                        activity.getPackageName() + activity.getResources().getString(R.string.file_provider_name),
                        pathImage);
                Intent captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes through the content Uri, so it needs the grant carried on
                // the intent.
                captureImage.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                captureImage.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(captureImage, CAMERA_CODE);
                break;

            case R.id.importPhotos:
                AdManager.interstitialShow(1);
                floatingActionMainButton.close(true);
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                // The picker launchers differ only in MIME filter, chooser title and request code;
                // a file picker may ignore the multiple-selection extra and return one Uri in
                // getData.
                intent.putExtra(Intent.CATEGORY_OPENABLE, true);
                intent = Intent.createChooser(intent, "Select Image");
                startActivityForResult(intent, GALLERY_CODE);
                break;

            case R.id.importVideos:
                AdManager.interstitialShow(1);
                floatingActionMainButton.close(true);
                Intent videoIntent = new Intent(Intent.ACTION_PICK);
                videoIntent.setType("video/*");
                videoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                videoIntent.putExtra(Intent.CATEGORY_OPENABLE, true);
                videoIntent = Intent.createChooser(videoIntent, "Select Video");
                startActivityForResult(videoIntent, VIDEO_CODE);
                break;

            case R.id.importAudios:
                AdManager.interstitialShow(1);
                floatingActionMainButton.close(true);
                Intent audioIntent = new Intent(Intent.ACTION_PICK);
                audioIntent.setType("audio/*");
                audioIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                audioIntent.putExtra(Intent.CATEGORY_OPENABLE, true);
                audioIntent = Intent.createChooser(audioIntent, "Select Audio");
                startActivityForResult(audioIntent, AUDIO_CODE);
                break;

            case R.id.importOthers:
                AdManager.interstitialShow(1);
                floatingActionMainButton.close(true);
                Intent otherIntent = new Intent(Intent.ACTION_GET_CONTENT);
                otherIntent.setType("*/*");
                otherIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                otherIntent = Intent.createChooser(otherIntent, "Select File");
                startActivityForResult(otherIntent, OTHER_FILE_CODE);
                break;
        }
    }

    private void initHideFiles(final List<Uri> uriList) {
        // The callback runs when the folder chooser posts its result; message.obj's string is used
        // as a folder name directly under MY_DIRECTORY.
        folderHanlder = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // copyHandler is created before the task is constructed so the task is given a
                // non-null handler to report completion on.
                initCopyFiles();
                String folderName = message.obj.toString();
                new ImportOrMoveFilesTask(activity, copyHandler, uriList, new File(ConstantsVar.MY_DIRECTORY, folderName))
                        .execute();
                return false;
            }
        });
    }

    private void initCopyFiles() {
        copyHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Any message from the copy task triggers a full rescan rather than an in-place
                // update, so counts and folder types come from disk.
                new MakeAdapter().execute();
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed launches are ignored silently; pathImage keeps its value until the
        // next camera launch.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAMERA_CODE:
                List<Uri> cameraUriList = new ArrayList<>();
                // The camera result has no Intent data to read; the captured file is the one
                // prepared before launch, wrapped as a file Uri.
                cameraUriList.add(Uri.fromFile(pathImage));
                initHideFiles(cameraUriList);
                // Camera imports pass true and picker imports pass false as the sixth argument;
                // the other arguments match between the two calls.
                MyFolderChoose.chooseImportFolderMultiFiles(activity, cameraUriList,
                        folderHanlder, new File(""), "", true, true);
                break;
            case GALLERY_CODE:
            case VIDEO_CODE:
            case AUDIO_CODE:
            case OTHER_FILE_CODE:
                if (data != null) {
                    List<Uri> uriList = new ArrayList<>();
                    // Multiple selections arrive in ClipData, one Uri per item; for example three
                    // chosen videos give a three-element list, while a single pick may come only
                    // through getData.
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            uriList.add(item.getUri());
                        }
                    } else {
                        if (data.getData() != null) {
                            uriList.add(data.getData());
                        } else {
                            MyUtility.toastMassage("Please select again !!!");
                            return;
                        }
                    }
                    initHideFiles(uriList);
                    MyFolderChoose.chooseImportFolderMultiFiles(activity, uriList,
                            folderHanlder, new File(""), "", false, true);
                } else {
                    MyUtility.toastMassage("Please select again !!!");
                    return;
                }
                break;
        }
    }

    /**
     * Creates a folder named by the user under MY_DIRECTORY; when filePath is non-null that file
     * is also moved into the new folder. The FAB path passes null, so only the folder is made.
     */
    private void createNewFolder(final File filePath) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_rename_folder);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ((TextView) dialog.findViewById(R.id.title)).setText("New Folder");
        final EditText inoutBox = dialog.findViewById(R.id.inoutBox);
        inoutBox.setHint("enter folder name");
        TextView cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okBtn = dialog.findViewById(R.id.okBtn);
        okBtn.setText("Create");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fileName = inoutBox.getText().toString().trim();
                // Input is trimmed first, so a name of only spaces is rejected here like an empty
                // one.
                if (fileName.equalsIgnoreCase("")) {
                    inoutBox.setError("Enter folder name");
                    return;
                }
                File file = new File(ConstantsVar.MY_DIRECTORY, fileName);
                // Existence is checked for any file with that name, not only directories, so a
                // plain file of the same name also blocks creation.
                if (file.exists()) {
                    inoutBox.setError("Folder already exists");
                    return;
                } else {
                    file.mkdir();
                    if (filePath != null) {
                        final File destination = new File(file, filePath.getName());
                        // The success alert only appears when moveFile reports true; a failed move
                        // still leaves the new folder in place.
                        if (MyUtility.moveFile(activity, filePath, destination)) {
                            MyUtility.alertDialogOpen(activity, "1 File(s) successfully hide");
                        }
                    }
                    FoldersModel model = new FoldersModel(file, "");
                    // The reload below replaces foldersModelList with a rescan of disk, so the
                    // folder appears in the list because mkdir created it there.
                    foldersModelList.add(model);
                    new MakeAdapter().execute();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void listLayoutSetting() {
        // Flips the stored value between the two states: 0 becomes 1, and any other value,
        // including 1, becomes 0. For example a stored 1 becomes 0, giving the list layout.
        if (PreferenceUtil.getInt(activity, PreferenceUtil.LIST_VIEW_MANAGER) == 0)
            PreferenceUtil.setInt(activity, PreferenceUtil.LIST_VIEW_MANAGER, 1);
        else
            PreferenceUtil.setInt(activity, PreferenceUtil.LIST_VIEW_MANAGER, 0);
        if (PreferenceUtil.getInt(activity, PreferenceUtil.LIST_VIEW_MANAGER) == 1) {
            recyclerView.setLayoutManager(gridLayoutManager);
            iconListLayoutChange();
        } else {
            recyclerView.setLayoutManager(linearLayoutManager);
            iconListLayoutChange();
        }
    }

    /**
     * Sets the dividers and the toggle icon to match the stored preference; callers must set the
     * layout manager first, since this only decorates.
     */
    private void iconListLayoutChange() {
        try {
            // The divider of the other layout goes before the new one is added.
            while (recyclerView.getItemDecorationCount() > 0)
                recyclerView.removeItemDecorationAt(0);
            if (PreferenceUtil.getInt(activity, PreferenceUtil.LIST_VIEW_MANAGER) == 1) {
                final DividerItemDecoration itemDecoration = new
                        DividerItemDecoration(activity, gridLayoutManager.getOrientation());
                // The grid uses a custom divider drawable, while the list keeps the platform
                // default.
                itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider));
                recyclerView.addItemDecoration(itemDecoration);
                // The icon shows the layout the next tap would switch to: list icon while in grid,
                // grid icon while in list.
                listLayoutManager.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_list_view));

            } else {
                final DividerItemDecoration itemDecoration = new
                        DividerItemDecoration(activity, linearLayoutManager.getOrientation());
                recyclerView.addItemDecoration(itemDecoration);
                listLayoutManager.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_grid_view));
            }
        } catch (Exception e) {
            // Any exception here is only printed; the layout manager was already applied by the
            // caller, so the view still switches layouts.
            e.printStackTrace();
        }
    }

    @Override
    public void dataChangeEventFire() {
        // Called by FolderOpenActivity after its contents change, so folder types shown here are
        // recomputed from disk.
        new MakeAdapter().execute();
    }
    /**
     * doInBackground fills a list of this task's own off the UI thread; onPostExecute makes it
     * foldersModelList on the UI thread, so a reload started meanwhile cannot add to the same list.
     */
    @SuppressLint("StaticFieldLeak")
    private class MakeAdapter extends AsyncTask<Void, Void, Void> {

        /**
         * If the scan throws partway, whatever was added before the exception is still shown,
         * unsorted, because sorting happens last inside the same try.
         */
        private List<FoldersModel> newFoldersModelList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
            // Until onPostExecute swaps in the new list, the field holds an empty list while the
            // old adapter still displays its own.
            foldersModelList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Indexes line up with defaultFolders: position 0 pairs Pictures with the image type,
            // through position 3 pairing Documents with the file type.
            String[] mimeType = {ConstantsVar.IMAGE_MIME, ConstantsVar.VIDEO_MIME, ConstantsVar.AUDIO_MIME, ConstantsVar.FILE_MIME};
            List<String> defaultFolders = new ArrayList<>();
            defaultFolders.add("Pictures");
            defaultFolders.add("Videos");
            defaultFolders.add("Musics");
            defaultFolders.add("Documents");
            try {
                // Only on first use, when the vault directory is missing, are the four default
                // folders created; afterwards deleted defaults are not recreated.
                if (!ConstantsVar.MY_DIRECTORY.exists()) {
                    ConstantsVar.MY_DIRECTORY.mkdirs();
                    for (int i = 0; i < defaultFolders.size(); i++) {
                        FoldersModel folderModel = new FoldersModel(new File(ConstantsVar.MY_DIRECTORY,
                                defaultFolders.get(i)), mimeType[i]);
                        folderModel.getFile().mkdirs();
                        newFoldersModelList.add(folderModel);
                    }
                } else {
                    List<String> subFolderPath = new ArrayList<>();
                    File[] files = ConstantsVar.MY_DIRECTORY.listFiles();
                    // Plain files in the vault root are skipped; only directories become list
                    // entries.
                    for (File file : files) {
                        if (file.isDirectory())
                            subFolderPath.add(file.getName());
                    }
                    for (String folderName : subFolderPath) {
                        File file = new File(ConstantsVar.MY_DIRECTORY, folderName);
                        List<File> folderFiles = Arrays.asList(file.listFiles());
                        FoldersModel model;
                        if (folderFiles.size() > 0) {
                            // The folder's type comes from whichever entry listFiles returns
                            // first, whose order is not defined; for a MIME type "video/mp4" the
                            // part before the slash, "video", is stored.
                            File firstFile = folderFiles.get(0);
                            String[] mimeParts = MyFileUtils.getMimeType(firstFile).split("/");
                            model = new FoldersModel(file, mimeParts[0]);
                        } else {
                            // An empty folder with a default name keeps its default type; any
                            // other empty folder gets an empty type string.
                            int pos = defaultFolders.indexOf(folderName);
                            if (pos != -1)
                                model = new FoldersModel(file, mimeType[pos]);
                            else
                                model = new FoldersModel(file, "");
                        }
                        newFoldersModelList.add(model);
                    }
                }
                // Names are compared in lower case, so "apple", "Bob", "cat" keep that order
                // instead of uppercase names sorting first.
                Collections.sort(newFoldersModelList, new Comparator<FoldersModel>() {
                    @Override
                    public int compare(FoldersModel folderModel, FoldersModel folderModel2) {
                        return folderModel.getFile().getName().toLowerCase()
                                .compareTo(folderModel2.getFile().getName().toLowerCase());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread, so swapping the field and building a new adapter here cannot
            // race the background scan.
            foldersModelList = newFoldersModelList;
            VaultItemAdapter adapter = new VaultItemAdapter(activity, foldersModelList);
            recyclerView.setAdapter(adapter);
            // The spinner is stopped for every finished task, so if two reloads overlap it stops
            // when the first completes.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
