/*
 * Robolectric tests that drive the screens a user meets around the password: the two-page intro,
 * choosing a security question, the forgot-password check and the privacy policy page. Each test
 * builds its activity fresh with Robolectric.buildActivity(...).setup(), acts on its views through
 * the TestSupport helpers, then checks the stored preferences, the latest toast and the next
 * started intent. Preferences written through PreferenceUtil are the state the test and the
 * activities share, so a test seeds them before building a screen that reads them when it starts.
 */
package com.bramerel.vault.video.hidden;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.bramerel.vault.video.hidden.activity.ForgotPassActivity;
import com.bramerel.vault.video.hidden.activity.InfoActivity;
import com.bramerel.vault.video.hidden.activity.MainActivity;
import com.bramerel.vault.video.hidden.activity.PasswordInputActivity;
import com.bramerel.vault.video.hidden.activity.PrivacyPolicyActivity;
import com.bramerel.vault.video.hidden.activity.SecurityQuestionActivity;
import com.bramerel.vault.video.hidden.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.bramerel.vault.video.hidden.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens around the password: intro, security question, forgot password, privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Application context, used to read string resources and the preferences the activities write.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // prepareDevice must run before any activity is built: it grants permissions, makes
        // AsyncTask work run inline and empties the vault folder, so each test starts from the
        // same device state.
        prepareDevice();
    }

    @Test
    public void introDotsFollowThePageAndSkipOpensSecurityQuestion() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The intro has exactly two pages, so dot1 and dot2 are the only indicators checked.
        assertEquals(2, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        // idle runs the main looper so the page change has been handled before the dot backgrounds
        // are read.
        idle();
        // getCreatedFromResId names the drawable resource a background came from: the current
        // page's dot is circle_white and the other circle_trans.
        assertEquals(R.drawable.circle_white, shadowOf(activity.findViewById(R.id.dot2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.circle_trans, shadowOf(activity.findViewById(R.id.dot1).getBackground()).getCreatedFromResId());
        pager.setCurrentItem(0);
        idle();
        assertEquals(R.drawable.circle_white, shadowOf(activity.findViewById(R.id.dot1).getBackground()).getCreatedFromResId());

        // The skip button is looked up in the pager rather than the activity because it sits
        // inside a page.
        pager.findViewById(R.id.skip).performClick();
        assertEquals(SecurityQuestionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The intro finishes as it hands over, so back from the security question does not return
        // to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void securityQuestionAndAnswerAreSavedAndAnEmptyAnswerIsRefused() {
        SecurityQuestionActivity activity = Robolectric.buildActivity(SecurityQuestionActivity.class).setup().get();
        // With the answer box still empty, Next is refused: the msg_answer toast shows and
        // SECURITY_SET stays false.
        click(activity, R.id.ivNext);
        assertEquals(app.getString(R.string.msg_answer), latestToast());
        assertFalse(PreferenceUtil.getBoolean(app, PreferenceUtil.SECURITY_SET));

        Spinner spinner = activity.findViewById(R.id.spinner_question);
        spinner.setSelection(2);
        // idle lets the spinner's selection be handled before Next reads the chosen question.
        idle();
        ((EditText) activity.findViewById(R.id.et_answer)).setText("Blue");
        click(activity, R.id.ivNext);
        // The stored question is the text of the selected item, entry 2 of array_question, not its
        // index.
        assertEquals(app.getResources().getStringArray(R.array.array_question)[2],
                PreferenceUtil.getString(app, PreferenceUtil.SECURITY_QUESTION));
        assertEquals("Blue", PreferenceUtil.getString(app, PreferenceUtil.SECURITY_ANSWER));
        assertTrue(PreferenceUtil.getBoolean(app, PreferenceUtil.SECURITY_SET));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordChecksTheAnswerAndClearsThePassword() {
        // The forgot screen shows the stored question as soon as it is built, so question and
        // answer are written before the activity is created.
        PreferenceUtil.setString(app, PreferenceUtil.SECURITY_QUESTION, "In which city were you born?");
        PreferenceUtil.setString(app, PreferenceUtil.SECURITY_ANSWER, "Lyon");
        PreferenceUtil.setBoolean(app, PreferenceUtil.PWD_SET, true);
        PreferenceUtil.setString(app, PreferenceUtil.USER_PASSWORD, "0520");
        ForgotPassActivity activity = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
        assertEquals("In which city were you born?", text(activity, R.id.tvQuestion));
        EditText answer = activity.findViewById(R.id.et_answer);

        click(activity, R.id.tvSubmit);
        assertEquals(app.getString(R.string.msg_answer), latestToast());
        answer.setText("Paris");
        click(activity, R.id.tvSubmit);
        // A wrong answer toasts, leaves PWD_SET true and starts nothing, so nextStarted returns
        // null.
        assertEquals("Wrong answer !!!", latestToast());
        assertTrue(PreferenceUtil.getBoolean(app, PreferenceUtil.PWD_SET));
        assertNull(nextStarted(activity));

        answer.setText("Lyon");
        // The matching answer clears the password, PWD_SET false and USER_PASSWORD the empty
        // string, then opens the password screen so a new one can be set and finishes this screen.
        click(activity, R.id.tvSubmit);
        assertFalse(PreferenceUtil.getBoolean(app, PreferenceUtil.PWD_SET));
        assertEquals("", PreferenceUtil.getString(app, PreferenceUtil.USER_PASSWORD));
        assertEquals(PasswordInputActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPolicyLoadsThePageAndBackCloses() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // Only the start of the loaded address is checked, through the shadow's record of the last
        // URL.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://www.privacypolicycenter.com/"));
        click(activity, R.id.back_iv);
        assertTrue(activity.isFinishing());
    }
}
