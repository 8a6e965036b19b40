/*
 * Collects a security question and answer: a spinner offers questions from a string array
 * resource, and an edit field takes the answer. When the answer is not empty, Next hides the
 * keyboard and saves the question, the answer and a flag marking them as set. It then opens
 * MainActivity, closes this screen and asks AdManager to show an ad. Back, from either the key or
 * the back image, reopens the password screen before closing.
 */
package com.bramerel.vault.video.hidden.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.util.AdManager;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

public class SecurityQuestionActivity extends Activity {
    TextView ivNext;
    ImageView ivBack;
    EditText etAnswer;
    Spinner spinnerQuestionList;
    Context mContext;
    private Activity activity;
    String questionValue;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        mContext = this;
        activity = this;

        ivNext = findViewById(R.id.ivNext);
        ivBack = findViewById(R.id.ivBack);
        etAnswer = findViewById(R.id.et_answer);

        etAnswer.requestFocus();
        spinnerQuestionList = findViewById(R.id.spinner_question);
        spinnerQuestionList.getBackground().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);

        final String[] stringArray = getResources().getStringArray(R.array.array_question);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, stringArray);
        adapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        // Preset to the first question because the spinner starts on item 0, so a user who never
        // changes it still saves a question.
        questionValue = stringArray[0];
        spinnerQuestionList.setAdapter(adapter);
        spinnerQuestionList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps questionValue aligned with the spinner; positions match the array because
                // the adapter was built from it.
                questionValue = stringArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks for non-empty text, so an answer of a single space passes.
                if (!etAnswer.getText().toString().isEmpty()) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etAnswer.getWindowToken(), 0);

                    PreferenceUtil.setString(activity, PreferenceUtil.SECURITY_ANSWER, etAnswer.getText().toString());
                    PreferenceUtil.setString(activity, PreferenceUtil.SECURITY_QUESTION, questionValue);
                    // SECURITY_SET is written after both strings, marking that question and answer
                    // are stored.
                    PreferenceUtil.setBoolean(activity, PreferenceUtil.SECURITY_SET, true);

                    startActivity(new Intent(activity, MainActivity.class));
                    finish();
                    AdManager.interstitialShow(1);

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_answer), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the back image also reopens the password screen.
                SecurityQuestionActivity.this.onBackPressed();
            }
        });
    }

    public void onBackPressed() {
        // The password screen is started before the default back handling finishes this one.
        startActivity(new Intent(activity, PasswordInputActivity.class));
        super.onBackPressed();
    }
}
