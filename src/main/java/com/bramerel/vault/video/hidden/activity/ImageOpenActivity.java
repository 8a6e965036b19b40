/*
 * Shows the image files of one folder full screen in a swipeable pager and runs actions on the
 * image at the current page. The folder path and start page come from the launching intent.
 * MakeAdapter lists and sorts the folder off the UI thread, then swaps in the new list and a new
 * adapter. Unhide, move and delete run tasks that report back through Handlers, and each Handler
 * reruns MakeAdapter so the pager reflects the change and the static listener is told. The shared
 * index field ties the visible page to every action, and hideRunnable, onItemClick and the helper
 * animations slide the title and options bars in and out.
 */
package com.bramerel.vault.video.hidden.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.adapter.FullImageViewPagerAdapter;
import com.bramerel.vault.video.hidden.cutomview.OnItemClickListner;
import com.bramerel.vault.video.hidden.fileoperations.DeleteFilesTask;
import com.bramerel.vault.video.hidden.fileoperations.ImportOrMoveFilesTask;
import com.bramerel.vault.video.hidden.fileoperations.MyFolderChoose;
import com.bramerel.vault.video.hidden.fileoperations.ShareIntent;
import com.bramerel.vault.video.hidden.fileoperations.UnHideFilesTask;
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
import java.util.Timer;
import java.util.TimerTask;

public class ImageOpenActivity extends AppCompatActivity implements View.OnClickListener,OnItemClickListner {
    private ViewPager viewPager;
    /**
     * Position of the current page in imageFiles. It starts from the "Index" extra, follows
     * swipes, is advanced by the slideshow and is adjusted after each refresh, and every action
     * reads imageFiles.get(index).
     */
    private int index = 0;
    private Activity activity;
    /**
     * Assigned only in MakeAdapter.onPostExecute, where the whole list is replaced, so it stays
     * null until the first listing finishes.
     */
    private List<File> imageFiles;
    private File folderPath;

    /**
     * Each Handler is built just before the task that posts to it, so its callback exists by the
     * time that task reports completion.
     */
    private Handler unHideHandler, copyHandler, moveHandler, deleteHandler;
    /**
     * Request code for the directory picker, matched in onActivityResult to tell its result apart.
     */
    private static final int REQUEST_DIRECTORY = 1206;
    private TextView titleTextView;
    private RelativeLayout optionsLayout,titleRelative;
    private RelativeLayout more;
    /**
     * Non-null only while a slideshow runs; slideShow(false) cancels it and sets it back to null.
     */
    private Timer timer;

    /**
     * Static, so the listener is shared by every instance of this activity. MakeAdapter calls it
     * after each refresh that follows a file operation.
     */
    public static OneDataChangeEvent oneDataChangeEvent;

    public static void setOneDataChangeEvent(OneDataChangeEvent oneDataChangeEvent) {
        ImageOpenActivity.oneDataChangeEvent = oneDataChangeEvent;
    }


    /**
     * On any message, which an import or move task sends when it finishes, the folder is listed
     * again with the event flag set. Returning false also lets the Handler's own handleMessage
     * run.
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
     * Refreshes the pager once the unhide task reports back, the same way the copy handler does.
     */
    private void initUnhideFiles() {
        unHideHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                new MakeAdapter(true).execute();
                return false;
            }
        });
    }

    /**
     * Refreshes the pager once the delete task reports back, which drops the deleted file from the
     * list.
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
     * Shows a spinner that can't be cancelled, decodes the current image on a background thread
     * and hands the bitmap to WallpaperManager. The result string chooses which toast appears.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetWallpaperTask extends AsyncTask<Void, Void, String> {
        private KProgressHUD progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = KProgressHUD.create(activity);
            progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            progressDialog.setLabel("Please wait");
            progressDialog.setCancellable(false);
            progressDialog.setDetailsLabel("Setting Wallpaper");
            // A failure to show the spinner is only logged, so the wallpaper is still set.
            try{
                progressDialog.show();

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        @Override
        protected String doInBackground(Void... voids) {
            WallpaperManager wallpaperManager
                    = WallpaperManager.getInstance(getApplicationContext());

            try {
                // index is read when the background work runs, so the image used is whichever page
                // is current at that moment.
                wallpaperManager.setBitmap(BitmapFactory.decodeFile(imageFiles.get(index).toString()));
                return "done";
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // "done" is returned only when setBitmap finished without an IOException. The empty
            // string from the catch branch leads to the failure toast.
            if (s.equalsIgnoreCase("done")){
                MyUtility.toastMassage("Wallpaper successfully set");
            }else {
                MyUtility.toastMassage("Wallpaper failed to set !!!");

            }
        }
    }

    /**
     * Makes the window full screen and adds system UI flags by API level, keeping the bits already
     * set: low profile from API 14, hidden navigation from 16 and sticky immersive from 19.
     */
    private void hideSystemUI() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared first or the full
        // screen flag would have no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View decorView = window.getDecorView();
        if (decorView != null) {
            int visibility = decorView.getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                visibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            decorView.setSystemUiVisibility(visibility);
        }
    }

    /**
     * Slides the view up by its own height over 500 ms. The view is marked GONE right after the
     * animation starts and again when it ends.
     */
    public void hidelayout(final View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -view.getHeight());
        animate.setDuration(500);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    /**
     * The folder chooser sends the chosen folder name in msg.obj, and the files are then imported
     * into that folder under MY_DIRECTORY. initCopyFiles must run first because the new
     * copyHandler is passed to the import task, and its message triggers the refresh.
     */
    private void initMoveFiles(final List<Uri> uriList) {
        moveHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                initCopyFiles();
                String folderName = msg.obj.toString();
                new ImportOrMoveFilesTask(activity, copyHandler, uriList, new File(ConstantsVar.MY_DIRECTORY, folderName)).execute();
                return false;
            }
        });
    }

    /**
     * Reads the intent extras, starts the first listing, wires the pager and the toolbar buttons,
     * and schedules the first automatic hide of the bars.
     */
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_open);
        activity = this;

        // The "FolderPath" extra must be present, because new File(null) throws a
        // NullPointerException.
        folderPath = new File(getIntent().getStringExtra("FolderPath"));
        index = getIntent().getIntExtra("Index", 0);

        titleRelative = findViewById(R.id.titleRelative);
        optionsLayout = findViewById(R.id.optionsLayout);
        RelativeLayout bannerLayout = findViewById(R.id.bannerLayout);
        AdManager.bannerAds(bannerLayout,AdSize.BANNER);

        titleTextView = findViewById(R.id.titleTextView);
        // Started before viewPager is looked up. onPostExecute runs on the UI thread only after
        // onCreate returns, so viewPager is assigned by the time the adapter is set.
        new MakeAdapter(false).execute();

        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps index in step with swipes so that share, delete, move, unlock and details
                // all act on the page that is shown.
                index = i;
                titleTextView.setText(MyUtility.removeDot(imageFiles.get(index)).getName());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        findViewById(R.id.iv_backpress).setOnClickListener(this);
        findViewById(R.id.unlock).setOnClickListener(this);
        findViewById(R.id.moveToFolder).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        more = findViewById(R.id.more);
        more.setOnClickListener(this);

        // The bars hide on their own one second after the screen opens.
        handler.postDelayed(hideRunnable, 1000);
    }

    /**
     * Hides the system UI, then after 10 ms sets a black background, slides the title bar up and
     * slides the options bar down. The same steps run when a tap hides the bars.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideSystemUI();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    viewPager.setBackgroundColor(Color.BLACK);

                    hidelayout(titleRelative);


                    // Moves the options bar down by its own height. It is set to GONE only when
                    // the animation ends.
                    TranslateAnimation animate = new TranslateAnimation(0, 0, 0,optionsLayout.getHeight());
                    animate.setDuration(500);
                    animate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            optionsLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    optionsLayout.startAnimation(animate);

                }
            }, 10);



        }
    };

    /**
     * With auto true, the first tick comes after 500 ms and then one every 3000 ms. Each tick runs
     * on the UI thread, moves index forward and shows that page. When index reaches the list size
     * it is reset to 0 and the show stops: with 3 images, index 1 becomes 2 and is shown, and the
     * next tick makes it 3, which equals the size. With auto false, the running timer is stopped.
     */
    private void slideShow(final boolean auto) {
        if (auto) {
            // An existing timer is reused, so a second start while a show runs adds another
            // repeating task to it.
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            index++;
                            if (index == imageFiles.size()) {
                                index = 0;
                                slideShow(false);
                            } else {
                                viewPager.setCurrentItem(index);
                            }
                        }
                    });
                }
            }, 500, 3000);
        } else {
            // A cancelled Timer can't schedule again, so the field is cleared and the next start
            // creates a new Timer.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // Every toolbar button and the More anchor use this one listener, chosen by view id.
        switch (v.getId()) {
            case R.id.unlock:
                // The picker's answer arrives in onActivityResult, which unhides the current file
                // into the chosen directory.
                Intent intent = new Intent(ImageOpenActivity.this, DirectoryPickerActivity.class);
                startActivityForResult(intent, REQUEST_DIRECTORY);
                break;
            case R.id.more:

                // The popup is anchored to the More view, and its items set the wallpaper, show
                // details or start the slideshow.
                PopupMenu popupMenu=new PopupMenu(activity,more);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId())
                        {
                            case R.id.setAsBackground:

                                // The wallpaper is changed only after the user confirms. "No" just
                                // closes the dialog.
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("Information");
                                builder.setMessage("Are you sure you want to set image as wallpaper ?");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new SetWallpaperTask().execute();
                                    }
                                });

                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                                builder.show();
                                break;

                            case R.id.detail:
                                // Builds a dialog with no title and full width that shows the
                                // name, size, parent folder and modified time of the current file.
                                final Dialog dialog=new Dialog(activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                View dialog_view = activity.getLayoutInflater().inflate(R.layout.dialog_detail, null);
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.setContentView(dialog_view);

                                ImageView close_iv = dialog.findViewById(R.id.close_iv);
                                close_iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                File file = imageFiles.get(index);
                                TextView name_tv = dialog.findViewById(R.id.name_tv);
                                name_tv.setText(MyUtility.removeDot(file).getName());
                                TextView size_tv = dialog.findViewById(R.id.size_tv);
                                size_tv.setText(MyUtility.getFileSize(file));
                                TextView location_tv = dialog.findViewById(R.id.location_tv);
                                location_tv.setText(file.getParent());
                                TextView modified_tv = dialog.findViewById(R.id.modified_tv);
                                modified_tv.setText(MyUtility.lastModified(file));
                                dialog.show();
                                break;
                            // Starts the automatic page advance. A tap on an image or the back key
                            // stops it.
                            case R.id.slideShow:
                                slideShow(true);
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.popup_more);
                popupMenu.show();

                break;
            case R.id.iv_backpress:
                onBackPressed();
                break;
            case R.id.moveToFolder:
                // The current file goes into a one-item list so the chooser and import task
                // written for several files can be reused. initMoveFiles must run first because
                // moveHandler is passed to the chooser.
                List<Uri> multiList = new ArrayList<>();
                multiList.add(Uri.fromFile(imageFiles.get(index)));
                initMoveFiles(multiList);
                MyFolderChoose.chooseImportFolderMultiFiles(activity, multiList, moveHandler, folderPath, ConstantsVar.IMAGE_MIME, false, false);
                break;
            case R.id.share:
                ArrayList<Uri> sharelist = new ArrayList<>();
                // The content URI's authority is the package name plus the suffix from the string
                // resource. getUriForFile throws IllegalArgumentException for a file outside the
                // provider's configured paths.
                sharelist.add(FileProvider.getUriForFile(activity, activity.getPackageName() + activity.getResources().getString(R.string.file_provider_name), imageFiles.get(index)));
                ShareIntent.ShareFiles(activity, sharelist);
                break;
            case R.id.delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Warning !");
                builder.setMessage(activity.getResources().getString(R.string.delete_msg));
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // deleteHandler is created before the task that posts to it, so the
                        // refresh runs once the delete finishes.
                        initDeleteFiles();
                        new DeleteFilesTask(activity, deleteHandler, MyUtility.getMultiList(imageFiles.get(index))).execute();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
                break;
        }

    }

    /**
     * The slideshow timer is stopped before the activity closes, so no tick changes the pager
     * after it has gone.
     */
    @Override
    public void onBackPressed() {
        slideShow(false);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any result other than RESULT_OK from the directory picker is ignored without a message.
        if (resultCode == RESULT_OK && requestCode == REQUEST_DIRECTORY) {
            // A RESULT_OK answer without an intent is taken as a cancelled selection and only
            // shows a toast.
            if (intent != null) {
                String chosenDir = intent.getStringExtra("ChosenDirectory");
                initUnhideFiles();
                // Only the file at the current index is unhidden. unHideHandler is built first so
                // the task's completion refreshes the pager.
                new UnHideFilesTask(activity, unHideHandler, chosenDir, MyUtility.getMultiList(imageFiles.get(index))).execute();
            } else {
                MyUtility.toastMassage("You have cancelled folder selection");
            }
        }


    }

    /**
     * Callback run after the folder is listed again following an unhide, move or delete.
     */
    public interface OneDataChangeEvent {
        void oneDataChangeEventFire();
    }

    /**
     * Lists the folder, keeps the files whose MIME type contains IMAGE_MIME and sorts them by the
     * stored preferences, all on a background thread. onPostExecute then installs the list and a
     * new adapter on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class MakeAdapter extends AsyncTask<Void, Void, Void> {

        /**
         * False only for the first load from onCreate. True for the refreshes that follow a file
         * operation, which also move index and notify the listener.
         */
        private boolean isEventFire = false;
        private List<File> newImageFiles = new ArrayList<>();

        public MakeAdapter(boolean isEventFire) {
            this.isEventFire = isEventFire;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each refresh fills and sorts a new list, which replaces the whole list in
            // onPostExecute, so the UI thread never reads it half built and the adapter built
            // there receives this new instance.
            for (File f : folderPath.listFiles()) {
                if (MyFileUtils.getMimeType(f).contains(ConstantsVar.IMAGE_MIME))
                    newImageFiles.add(f);
            }


            // The direction comes from ASC_OR_DESC: a value equal to ASC sorts ascending and any
            // other value sorts descending. The key comes from SORT_TYPE: NAME, SIZE, or
            // last-modified time for anything else. Both preferences are read again on every
            // comparison.
            if (PreferenceUtil.getString(activity, PreferenceUtil.ASC_OR_DESC).equals(ConstantsVar.ASC)) {
                Collections.sort(newImageFiles, new Comparator<File>() {
                    @Override
                    public int compare(File file, File t1) {


                        if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).equals(ConstantsVar.NAME)) {
                            // String.compareTo compares char values, so the order is case
                            // sensitive. "B.jpg" comes before "a.jpg" because 'B' is 66 and 'a' is
                            // 97.
                            return file.getName().compareTo(t1.getName());
                        } else if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).equals(ConstantsVar.SIZE)) {
                            return Long.compare(file.length(), t1.length());
                        } else {
                            return Long.compare(file.lastModified(), t1.lastModified());
                        }
                    }
                });
            } else {
                Collections.sort(newImageFiles, new Comparator<File>() {
                    @Override
                    public int compare(File file, File t1) {


                        if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).equals(ConstantsVar.NAME)) {
                            // The descending comparators are the ascending ones with the two
                            // operands swapped.
                            return t1.getName().compareTo(file.getName());
                        } else if (PreferenceUtil.getString(activity, PreferenceUtil.SORT_TYPE).equals(ConstantsVar.SIZE)) {
                            return Long.compare(t1.length(), file.length());
                        } else {
                            return Long.compare(t1.lastModified(), file.lastModified());
                        }
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The finished list replaces the old reference in one step on the UI thread.
            imageFiles = newImageFiles;
            if (isEventFire) {
                // After a refresh that follows a file operation, index is lowered by one and
                // clamped at 0 before the page is shown, so the pager, the title and the next
                // action agree. For example, deleting the page at index 3 shows index 2.
                index--;
                if (index < 0) {
                    index = 0;
                }
                oneDataChangeEvent.oneDataChangeEventFire();
            }
            // A new adapter is built on every refresh so the pager is bound to the new list
            // instance.
            FullImageViewPagerAdapter fullImageViewPagerAdapter = new FullImageViewPagerAdapter(activity, imageFiles, ImageOpenActivity.this);
            viewPager.setAdapter(fullImageViewPagerAdapter);
            // An empty folder hides the pager and leaves the title as it was.
            if (imageFiles.size() > 0) {
                viewPager.setCurrentItem(index);
                titleTextView.setText(MyUtility.removeDot(imageFiles.get(index)).getName());
                viewPager.setVisibility(View.VISIBLE);
            } else {
                viewPager.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One shared Handler schedules hideRunnable, so removeCallbacks on it cancels a pending
     * automatic hide.
     */
    private Handler handler = new Handler();

    /**
     * A tap on an image stops any slideshow and toggles the bars. When the options bar is hidden,
     * both bars slide in and an automatic hide is scheduled for 5 seconds later. Otherwise both
     * slide out right away and any pending hide is cancelled.
     */
    @Override
    public void onItemClick(int position) {
        slideShow(false);
        if (optionsLayout.getVisibility() != View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setBackgroundColor(Color.BLACK);
                    showTopLayout();
                    optionsLayout.setVisibility(View.VISIBLE);


                    // Starts the options bar one bar height below its place and slides it up into
                    // view over 500 ms.
                    TranslateAnimation animate = new TranslateAnimation(0, 0, optionsLayout.getHeight(), 0);
                    animate.setDuration(500);

                    optionsLayout.startAnimation(animate);
                    // The earlier pending hide is removed first, so each tap that shows the bars
                    // gives a fresh 5 seconds and only one hide stays queued.
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, 5000);
                }
            }, 10);


        } else {
            hideSystemUI();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    viewPager.setBackgroundColor(Color.BLACK);

                    hidelayout(titleRelative);


                    TranslateAnimation animate = new TranslateAnimation(0, 0, 0, optionsLayout.getHeight());
                    animate.setDuration(500);
                    animate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            optionsLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    optionsLayout.startAnimation(animate);
                    // The bars are already hiding, so the pending automatic hide is dropped.
                    handler.removeCallbacks(hideRunnable);


                }
            }, 10);
        }

    }

    /**
     * Makes the title bar visible and slides it down from one bar height above. setFillAfter keeps
     * it at its final position once the animation ends.
     */
    private void showTopLayout() {

        titleRelative.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(0, 0, -titleRelative.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        titleRelative.startAnimation(animate);

    }
}
