package com.bramerel.vault.video.hidden.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

/**
 * Shows the saved security question. The right answer clears the password and opens the clock so
 * that a new one is set.
 */
public class ForgotPassActivity extends AppCompatActivity {

    private Activity activity;
    private EditText etAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        activity = this;

        TextView tvQuestion = findViewById(R.id.tvQuestion);
        tvQuestion.setText(PreferenceUtil.getString(activity, PreferenceUtil.SECURITY_QUESTION));
        etAnswer = findViewById(R.id.et_answer);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer();
            }
        });
    }

    private void checkAnswer() {
        String answer = etAnswer.getText().toString();
        if (answer.isEmpty()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_answer), Toast.LENGTH_SHORT).show();
        } else if (answer.equalsIgnoreCase(PreferenceUtil.getString(activity, PreferenceUtil.SECURITY_ANSWER))) {
            PreferenceUtil.setBoolean(activity, PreferenceUtil.PWD_SET, false);
            PreferenceUtil.setString(activity, PreferenceUtil.USER_PASSWORD, "");
            startActivity(new Intent(activity, PasswordInputActivity.class));
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Wrong answer !!!", Toast.LENGTH_SHORT).show();
        }
    }
}
