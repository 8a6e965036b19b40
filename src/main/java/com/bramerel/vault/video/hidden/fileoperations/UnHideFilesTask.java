/*
 * Moves each checked entry out of the vault into targetPath on a worker thread, behind a
 * non-cancellable spinner, and then sends an empty Message to the caller's Handler. Unlike
 * ImportOrMoveFilesTask, it counts nothing and shows no summary alert. The spinner created in
 * onPreExecute is dismissed in onPostExecute, so the task must run through execute().
 */
package com.bramerel.vault.video.hidden.fileoperations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.bramerel.vault.video.hidden.model.MultiFilesModel;
import com.bramerel.vault.video.hidden.util.MyUtility;

import java.io.File;
import java.util.List;

@SuppressLint("StaticFieldLeak")
public class UnHideFilesTask extends AsyncTask<Void, Void, Void> {

    private Activity activity;
    private KProgressHUD progressDialog;
    private Handler unhideHandler;
    private String targetPath;
    private List<MultiFilesModel> multiFilesModelList;

    public UnHideFilesTask(Activity activity, Handler handler, String targetPath, List<MultiFilesModel> multiFilesModelList){
        this.activity = activity;
        this.unhideHandler = handler;
        this.targetPath = targetPath;
        this.multiFilesModelList = multiFilesModelList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = KProgressHUD.create(activity);
        progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressDialog.setLabel("Please wait");
        progressDialog.setCancellable(false);
        progressDialog.setDetailsLabel("UnHiding your File(s)");
        try{
            // A failure to show the spinner is printed, and the move still runs.
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for(MultiFilesModel multiFilesModel:multiFilesModelList){
            // Unchecked entries are left in place. An empty list, or one with nothing checked,
            // only leads to the final message.
            if(multiFilesModel.isChecked()){
                File old = multiFilesModel.getFile();
                // The target keeps the file's current name inside targetPath and is then passed
                // through removeDot, the counterpart of the appendDot step used when importing.
                File target = new File(targetPath, old.getName());
                target = MyUtility.removeDot(target);
                MyUtility.moveFile(activity, old, target);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
        // The handler gets no result data, so it has to rescan the folder if it needs to know what
        // moved.
        unhideHandler.sendMessage(new Message());
    }
}
