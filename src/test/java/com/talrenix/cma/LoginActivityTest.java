/*
 * Drives LoginActivity under Robolectric against the local server that AppTestBase starts. Each
 * test opens the form, types or clicks, then polls the main looper for what the app produces: a
 * started activity, a dialog, a toast or a stored login. In-app pages are checked through the url
 * extra of the next CmaWebViewActivity, and outside links through ACTION_VIEW data. Sign-in SDKs
 * are answered by feeding a result back to the activity. Dialogs are read and then cleared, so a
 * later check in the same test waits for a new one.
 */
package com.talrenix.cma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {
    /**
     * Permissions are granted first because login asks for READ_PHONE_STATE when it is missing, as
     * the empty-field test shows. start_login is called with a null view, like the other handlers
     * here, to open the form.
     */
    private LoginActivity openForm() {
        grantPermissions();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.start_login(null);
        return activity;
    }

    private void type(LoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.account)).setText(account);
        ((EditText) activity.findViewById(R.id.passwd)).setText(password);
    }

    /** Answers the sign-in activity that the SDK stand-in started, as the user would. */
    private void answerSignIn(LoginActivity activity, String action, int resultCode, Intent data) throws Exception {
        // nextStarted waits until the SDK has started its sign-in screen, and the action tells
        // which SDK asked.
        Intent request = nextStarted();
        assertEquals(action, request.getAction());
        // receiveResult hands resultCode and data to the activity as if that screen had returned.
        shadowOf(activity).receiveResult(request, resultCode, data);
    }

    private String dialogMessage() throws InterruptedException {
        // Polling is needed because the dialog may come from a background task.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Without the reset, the next call would return this same dialog at once.
        ShadowAlertDialog.reset();
        return message;
    }

    @Test
    public void carouselFollowsPagesTouchStopsItAndStartOpensForm() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        waitFor(() -> activity.currentPage == 1); // the timer's first tick shows page 0 at once
        assertEquals(R.id.page0, activity.mRadio.getCheckedRadioButtonId());
        // Item 8 checks page2 because the pager index wraps as in MyViewPagerAdapter: 8 % 3 = 2
        // with three pages.
        activity.mViewPager.setCurrentItem(8);
        assertEquals(R.id.page2, activity.mRadio.getCheckedRadioButtonId());
        // A touch-down on the pager stops the auto-advance, and the activity sets its timer field
        // to null.
        activity.mViewPager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(activity.timer);
        // Opening the form after the stop keeps the same pager object from the layout.
        activity.start_login(null);
        assertEquals(activity.findViewById(R.id.viewpager), activity.mViewPager);
        assertEquals(R.id.page1, activity.mRadio.getCheckedRadioButtonId());
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    public void countryCodeIsPreselectedFromDeviceCountry() {
        // The zh-rHK qualifier makes HK the device country, so the country spinner must start on
        // +852.
        assertEquals("+852", openForm().countryId.getSelectedItem().toString());
    }

    @Test
    public void phoneAccountLogsInIsSavedAndReplayedOnNextLaunch() throws Exception {
        LoginActivity activity = openForm();
        // Item 1 is +852, as the saved user name below shows: the code is put in parentheses
        // before the typed number.
        activity.countryId.setSelection(1);
        type(activity, "912345678", "pass852");
        activity.login(null);
        // An empty rest means a plain account login opens kidLoginUrl followed by nothing but the
        // server's check code.
        assertOpensWebView(R.string.kidLoginUrl, "");
        assertEquals("(+852)912345678", SystemInfo.getUsername(app));
        // A fresh MainActivity reads the login saved above and signs in on its own, opening the
        // same page.
        Robolectric.setupActivity(MainActivity.class);
        assertOpensWebView(R.string.kidLoginUrl, "");
    }

    @Test
    public void wrongPasswordShowsErrorTip() throws Exception {
        LoginActivity activity = openForm();
        type(activity, "dad", "nope");
        activity.login(null);
        TextView tip = activity.findViewById(R.id.error_tip);
        // A refused login is reported in the error_tip text rather than a dialog. Polling waits
        // for the background request to finish.
        waitFor(() -> app.getString(R.string.error_forget).equals(tip.getText().toString()));
    }

    @Test
    public void loginStopsOnEmptyFieldOfflineOrMissingPermission() throws Exception {
        LoginActivity activity = openForm();
        // An empty password is rejected before any request is made.
        type(activity, "mom@example.com", "");
        activity.login(null);
        assertEquals("請輸入帳號/密碼", dialogMessage());
        type(activity, "mom@example.com", "secret123");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be put back. A null active network means offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.login(null);
        assertEquals("網路狀態不穩定！請先開啟網路，或檢查網路連線狀態", dialogMessage());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the missing phone-state permission is the only obstacle left, and
        // login must request it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.login(null);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Empty result arrays must not count as a denial that closes the screen.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]); // the request was cancelled
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebookLoginOpensWebViewAndIsStoredAsFacebook() throws Exception {
        LoginActivity activity = openForm();
        // The button starts the SDK's com.facebook.LOGIN screen. An OK result with a token and
        // user id must sign in on the server, open kidFbRegisterUrl and save the type fb for the
        // next launch.
        activity.findViewById(R.id.facebook_login).performClick();
        answerSignIn(activity, "com.facebook.LOGIN", Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "fb-user"));
        assertOpensWebView(R.string.kidFbRegisterUrl, "");
        assertEquals("fb", SystemInfo.getLoginType(app));
    }

    @Test
    public void lineLoginOpensWebViewAndIsStoredAsLine() throws Exception {
        LoginActivity activity = openForm();
        activity.line_login(activity);
        // A result is successful only with response_code SUCCESS; it carries the token and user id
        // that the server sign-in posts.
        answerSignIn(activity, "com.linecorp.linesdk.LOGIN", Activity.RESULT_OK, new Intent()
                .putExtra("response_code", "SUCCESS").putExtra("access_token", "line-token").putExtra("user_id", "line-user"));
        assertOpensWebView(R.string.kidlineRegisterUrl, "");
        assertEquals("line", SystemInfo.getLoginType(app));
    }

    @Test
    public void signInErrorsShowDialogOrToast() throws Exception {
        LoginActivity activity = openForm();
        activity.findViewById(R.id.facebook_login).performClick();
        // An OK result that carries only an error must show the fb failure dialog.
        answerSignIn(activity, "com.facebook.LOGIN", Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("無法使用FB登入，請稍後嘗試。請確認您的網路連線狀態", dialogMessage());
        activity.line_login(activity);
        // A cancelled line sign-in with no data shows only a toast, no dialog.
        answerSignIn(activity, "com.linecorp.linesdk.LOGIN", Activity.RESULT_CANCELED, null);
        assertEquals("取消登入", ShadowToast.getTextOfLatestToast());
        activity.line_login(activity);
        // SUCCESS without user_id still fails the sign-in and shows the failure dialog.
        answerSignIn(activity, "com.linecorp.linesdk.LOGIN", Activity.RESULT_OK,
                new Intent().putExtra("response_code", "SUCCESS").putExtra("access_token", "line-token"));
        assertEquals("登入失敗，請重新登入。請檢查您的網路連線是否穩定", dialogMessage());
    }

    @Test
    public void registerOpensWebViewWithFreshCodeAndFailureShowsDialog() throws Exception {
        LoginActivity activity = openForm();
        // Register posts a form that holds only the uuid and device fields added by
        // URLConnHelper.post. The page URL ends with the register_code from the answer.
        activity.openBrowserToRegister(null);
        Intent started = nextStarted();
        assertEquals(app.getString(R.string.kidRegisterUrl) + URLConnHelper.user.getRegister_code(), started.getStringExtra("url"));
        assertEquals("register", started.getStringExtra("type"));
        // Nothing listens on loopback port 1, so the post fails, returns null, and the failure
        // dialog appears.
        System.setProperty("cma.server", "http://127.0.0.1:1");
        Robolectric.setupActivity(LoginActivity.class).openBrowserToRegister(null);
        assertEquals("無法開啟網站，請確定您的網路連線是否穩定", dialogMessage());
    }

    @Test
    public void forgotPasswordAndLinksOpenTheirPages() throws Exception {
        LoginActivity activity = openForm();
        View view = activity.findViewById(R.id.account);
        activity.forgetpwd(view);
        // The forgotten-password page opens inside the app, with nothing appended to
        // kidForgotPwdUrl.
        assertEquals(app.getString(R.string.kidForgotPwdUrl), nextStarted().getStringExtra("url"));
        activity.openBrowserToHome(view);
        activity.reportSys(view);
        activity.reactivate(view);
        // getNextStartedActivity returns the latest start first, so the pages are listed in
        // reverse call order: reactivate's, reportSys's, then home's.
        for (int page : new int[]{R.string.kidResendMailUrl, R.string.kidReportSysUrl, R.string.kidHome}) {
            Intent browse = nextStarted();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals(app.getString(page), browse.getDataString());
        }
    }

    @Test
    public void logoutMessageClearsStoredLogin() {
        storeLogin("fb", "", "");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user"));
        // A logout msg in the start intent makes setup clear the stored login type and the current
        // fb token.
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("msg", "logout")).setup();
        assertEquals("", SystemInfo.getLoginType(app));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void fieldHelpersFocusPasswordAndClearError() {
        LoginActivity activity = openForm();
        EditText passwd = activity.findViewById(R.id.passwd);
        // login_info with no view moves focus to the password field.
        activity.login_info(null);
        assertTrue(passwd.hasFocus());
        TextView tip = activity.findViewById(R.id.error_tip);
        tip.setText("error");
        activity.findViewById(R.id.account).requestFocus();
        // Called while the account field has focus, passwd_info moves focus to the password,
        // empties error_tip and sets the down_input_edit background.
        activity.passwd_info(null);
        assertTrue(passwd.hasFocus());
        assertEquals("", tip.getText().toString());
        assertEquals(R.drawable.down_input_edit, shadowOf(passwd.getBackground()).getCreatedFromResId());
    }

    @Test
    public void webViewShowsTheGivenPage() {
        Intent intent = new Intent(app, CmaWebViewActivity.class).putExtra("url", "https://www.app-server.example/a");
        // The url extra is loaded unchanged into the WebView, which is the content frame's only
        // child.
        CmaWebViewActivity activity = Robolectric.buildActivity(CmaWebViewActivity.class, intent).setup().get();
        FrameLayout content = activity.findViewById(android.R.id.content);
        assertEquals("https://www.app-server.example/a", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
