/*
 * Shows the privacy policy page in a WebView, with a back image that closes the screen.
 */
package com.bramerel.vault.video.hidden.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bramerel.vault.video.hidden.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    ImageView backIV;
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        backIV = findViewById(R.id.back_iv);

        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webview = findViewById(R.id.webview);
        // Loads the policy page into the WebView as soon as the screen is created.
        webview.loadUrl("http://www.privacypolicycenter.com/view.php?v=YOUR_POLICY_ID&n=Clock-Vault");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
