/*
 * Resolves each picked Uri to a File on a worker thread and moves it into a target folder under a
 * name passed through MyUtility.appendDot. A non-cancellable spinner covers the work. On the UI
 * thread it then sends an empty Message to the caller's Handler and shows a summary alert. The
 * count field is written in doInBackground and read in onPostExecute, which AsyncTask runs in that
 * order.
 */
package com.bramerel.vault.video.hidden.fileoperations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.bramerel.vault.video.hidden.util.MyFileUtils;
import com.bramerel.vault.video.hidden.util.MyUtility;

import java.io.File;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class ImportOrMoveFilesTask extends AsyncTask<Void, Void, Void> {
    private Handler handler;
    private KProgressHUD progressDialog;
    private List<Uri> uriList;
    private Activity activity;
    private File targetFolder;
    /**
     * This is the number of URIs that resolved to an existing file and were handed to moveFile. It
     * starts at 0, and a task instance runs only once.
     */
    private int count = 0;

    public ImportOrMoveFilesTask(Activity activity, Handler handler, List<Uri> uriList, File targetFolder){
        this.activity = activity;
        this.handler = handler;
        this.uriList = uriList;
        this.targetFolder = targetFolder;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = KProgressHUD.create(activity);
        progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressDialog.setLabel("Please wait");
        progressDialog.setCancellable(false);
        progressDialog.setDetailsLabel("Moving your File(s)");
        try{
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for(Uri uri:uriList){
            // A Uri that does not resolve to a file, or resolves to one that no longer exists, is
            // skipped without being counted.
            File file = MyFileUtils.getFile(activity, uri);
            if(file!=null && file.exists()){
                // The file keeps its own name inside targetFolder, and appendDot then derives the
                // final target from it.
                File target = new File(targetFolder, file.getName());
                target = MyUtility.appendDot(target);
                MyUtility.moveFile(activity, file, target);
                count++;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
        // The handler is notified before the summary alert is built, so both happen in the same
        // UI-thread callback.
        handler.sendMessage(new Message());

        // failed holds the number of failures, e.g. 5 uris with 3 counted gives 2. An empty list
        // reports "0 File(s) successfully hide".
        int failed = uriList.size()-count;
        String msg = "";
        if(failed==0){
            msg = uriList.size()+" File(s) successfully hide";
        }else{
            if(count>0){
                msg = count+" File(s) successfully hide \n";
                msg+=failed+" File(s) failed to hide";
            }else{
                msg = failed+" File(s) failed to hide";
            }
        }
        MyUtility.alertDialogOpen(activity, msg);
    }
}
