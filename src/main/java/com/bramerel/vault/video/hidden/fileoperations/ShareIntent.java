package com.bramerel.vault.video.hidden.fileoperations;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bramerel.vault.video.hidden.R;

import java.util.ArrayList;

public class ShareIntent {

    public static void ShareFiles(Activity activity, ArrayList<Uri> uriList){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Download "+ activity.getResources().getString(R.string.app_name)+" Application");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Please Download Amazing Application :"+"\n"+"http://play.google.com/store/apps/details?id="+activity.getPackageName());
        shareIntent.setType("*/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        activity.startActivity(shareIntent);
    }
}
