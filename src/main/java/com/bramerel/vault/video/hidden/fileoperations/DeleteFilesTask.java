/*
 * Runs a background pass over a list of file entries, with a blocking progress spinner, and then
 * notifies the caller. AsyncTask calls onPreExecute on the UI thread, then doInBackground on a
 * worker thread, then onPostExecute on the UI thread. The spinner is created in the first step and
 * dismissed in the last, so the task must be started with execute() and not by calling its methods
 * directly. The caller learns that the task has finished only through the empty Message sent to
 * its Handler.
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

import java.util.List;

@SuppressLint("StaticFieldLeak")
public class DeleteFilesTask extends AsyncTask<Void, Void, Void> {

    private Handler handler;
    private KProgressHUD progressDialog;
    private List<MultiFilesModel> multiFilesModelList;
    private Activity activity;

    public DeleteFilesTask(Activity activity, Handler handler, List<MultiFilesModel> multiFilesModelList){
        this.activity = activity;
        this.handler = handler;
        this.multiFilesModelList = multiFilesModelList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = KProgressHUD.create(activity);
        progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progressDialog.setLabel("Please wait");
        // The spinner cannot be cancelled, so the user waits until onPostExecute dismisses it.
        progressDialog.setCancellable(false);
        progressDialog.setDetailsLabel("Deleting your File(s)");
        // If show() throws, the exception is printed and the task still runs, and dismiss() is
        // still called later.
        try{
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Only entries whose isChecked() is true are handed to MyUtility.deleteFileWithMedia. An
        // empty list, or one with nothing checked, goes straight to onPostExecute.
        for(MultiFilesModel multiFilesModel:multiFilesModelList){
            if(multiFilesModel.isChecked()){
                MyUtility.deleteFileWithMedia(activity, multiFilesModel.getFile());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
        // The message carries no what or obj, so the handler can only use it as a "done" signal.
        handler.sendMessage(new Message());
    }
}
