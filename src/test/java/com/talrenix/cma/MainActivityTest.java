/*
 * Runs MainActivity, the launch screen, against the local server. It checks the network, asks for
 * phone-state and then storage permission, and replays the login stored in LOGIN_DATA. It then
 * opens the page for that login type, or LoginActivity. Each outcome is awaited on the main looper
 * because the checks and sign-ins finish in background tasks.
 */
package com.talrenix.cma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.AccessToken;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {
    private AlertDialog awaitDialog() throws InterruptedException {
        // Waits for any alert dialog. There is no reset, because each test here waits for at most
        // one dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void unreachableServerShowsNetworkDialog() throws Exception {
        // Nothing listens on loopback port 1, so the network check fails and its dialog appears.
        System.setProperty("cma.server", "http://127.0.0.1:1");
        grantPermissions();
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("請確認您的網路連線是否穩定", shadowOf(awaitDialog()).getMessage().toString());
    }

    @Test
    public void asksPhoneStateAfterDialogThenStorageAndDenialCloses() throws Exception {
        // The network check ends before the window has focus.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Confirming the first dialog leads to the permission request. That request arrives later,
        // hence the wait.
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        assertArrayEquals(phone, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(phone);
        // Granting phone state leads straight to the storage request, and denying storage finishes
        // the activity.
        activity.onRequestPermissionsResult(0, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(0, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantAnsweredBeforeResumeReplaysStoredLoginOnce() throws Exception {
        // Storage is already granted, so phone state is the only request left.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        storeLogin("account", "mom@example.com", "secret123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(controller.get()).getLastRequestedPermission() != null);
        shadowOf(app).clearNextStartedActivities(); // the system prompt
        // As on a phone, the system prompt pauses the activity and its answer comes just before onResume.
        controller.pause();
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        shadowOf(app).grantPermissions(phone);
        controller.get().onRequestPermissionsResult(0, phone, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // Once resumed, the stored account login runs and opens its page.
        assertOpensWebView(R.string.kidLoginUrl, "");
        int[] rounds = {0};
        // Rounds above 150 (at least 1.5 s of idling) end the wait without failing, well before
        // waitFor's limit of 500. No second start may appear in that time, so the login was
        // replayed only once.
        waitFor(() -> ++rounds[0] > 150 || shadowOf(app).peekNextStartedActivity() != null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void incompleteStoredLoginIsClearedAndLoginActivityOpens() throws Exception {
        grantPermissions();
        // A stored account with an empty password is incomplete. It is wiped, with type and name
        // set to empty, LoginActivity opens and this activity finishes.
        storeLogin("account", "dad", "");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", SystemInfo.getLoginType(app));
        assertEquals("", SystemInfo.getUsername(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedAccountLogsInAndOpensTappedGoalReport() throws Exception {
        grantPermissions();
        storeLogin("account", "mom@example.com", "secret123");
        Intent tapped = new Intent(app, MainActivity.class).putExtra("action", "TODO_NOTIFICATION").putExtra("child_id", "7");
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        assertOpensWebView(R.string.kidLoginUrl, "&page_open=" + app.getString(R.string.kidtargetreportUrl) + "7");
    }

    @Test
    public void storedFacebookLoginWithCurrentTokenLogsIn() throws Exception {
        grantPermissions();
        // A current token counts as an earlier fb sign-in, so the stored fb login signs in again
        // without any screen.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-user"));
        storeLogin("fb", "", "");
        Robolectric.setupActivity(MainActivity.class);
        assertOpensWebView(R.string.kidFbRegisterUrl, "");
    }

    @Test
    public void storedLineLoginWithCurrentTokenLogsIn() throws Exception {
        grantPermissions();
        // A successful result is parsed before launch so that a line token exists. For type line,
        // the name and password slots hold the token and user id.
        LineLoginApi.getLoginResultFromIntent(new Intent().putExtra("response_code", "SUCCESS")
                .putExtra("access_token", "line-token").putExtra("user_id", "line-user"));
        storeLogin("line", "line-token", "line-user");
        Robolectric.setupActivity(MainActivity.class);
        assertOpensWebView(R.string.kidlineRegisterUrl, "");
    }

    @Test
    public void failedAutoLoginWipesLoginAndDialogLeadsToLoginActivity() throws Exception {
        grantPermissions();
        // The server refuses this password. The stored name is already wiped when the dialog
        // appears, and its positive button opens LoginActivity.
        storeLogin("account", "mom@example.com", "wrong");
        Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = awaitDialog();
        assertEquals("", SystemInfo.getUsername(app));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
