/*
 * Feeds push messages to MyFirebaseMessagingService and checks what follows: a notification whose
 * tap opens MainActivity with extras, a started FloatService for a goal, or LoginActivity on
 * logout. It then drives FloatService's overlay dialog, found in the shadow window manager's view
 * list, through a goal reported done, a refused report, an offline tap and a missing goal. Finally
 * it checks the feedback mail chooser.
 */
package com.talrenix.cma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class MessagingTest extends AppTestBase {
    /**
     * Builds the raw RECEIVE intent that handleIntent takes. Messages without a goal use
     * google.sent_time 4242 as their notification id, as the tapOf(4242) checks show.
     */
    private Intent delivered(String body, String data) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.notification.title", "跳")
                .putExtra("gcm.notification.body", body).putExtra("gcm.notification.data", data).putExtra("google.sent_time", 4242L);
    }

    /** The notification posted under id, and the extras its tap opens MainActivity with. */
    private Intent tapOf(int id) {
        // The notification's content PendingIntent keeps the intent it wraps, so its target and
        // extras can be read back.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    private List<View> floating() {
        // Views added through FloatViewManager show up in this list in the order they were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private ServiceController<FloatService> goalDialog(String userId) {
        Intent start = new Intent(app, FloatService.class).putExtra("user_name", "mom").putExtra("user_id", userId)
                .putExtra("child_id", "7").putExtra("todo_id", "12").putExtra("target_name", "早睡早起");
        return startFloatService(start);
    }

    /** Starts the service as Android does, with the service as the outer context of its base (its views' context). */
    private ServiceController<FloatService> startFloatService(Intent start) {
        ServiceController<FloatService> controller = Robolectric.buildService(FloatService.class, start).create();
        ReflectionHelpers.callInstanceMethod(controller.get().getBaseContext(), "setOuterContext",
                ReflectionHelpers.ClassParameter.from(Context.class, controller.get()));
        // Start id 1 with no flags. A later startCommand with another id acts as the next goal
        // arriving.
        return controller.startCommand(0, 1);
    }

    @Test
    public void notificationMessageTapOpensMainActivityWithExtras() {
        Bundle message = new Bundle();
        // gcm.n.e set to 1 makes this a notification message. The sent time 77 becomes its id, the
        // title goes to msgTitle, the body to target_name and click_action to action.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Title");
        message.putString("gcm.n.body", "Body");
        message.putString("gcm.n.click_action", "Mood_Quotation");
        message.putString("google.sent_time", "77");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
        Intent tap = tapOf(77);
        assertEquals("Title", tap.getStringExtra("msgTitle"));
        assertEquals("Body", tap.getStringExtra("target_name"));
        assertEquals("message", tap.getStringExtra("type"));
        assertEquals("Mood_Quotation", tap.getStringExtra("action"));
    }

    @Test
    public void deliveredGoalPostsTargetNotificationAndStartsGoalDialog() {
        Robolectric.setupService(MyFirebaseMessagingService.class).handleIntent(delivered("今天的目標",
                "{\"todo_id\":12,\"user_id\":\"1001\",\"user_name\":\"mom\",\"child_id\":\"7\",\"target_name\":\"早睡早起\"}"));
        assertEquals("target", tapOf(12).getStringExtra("type"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        assertEquals("早睡早起", started.getStringExtra("target_name"));
        assertEquals("1001", started.getStringExtra("user_id"));
        assertEquals("7", started.getStringExtra("child_id"));
        assertEquals("12", started.getStringExtra("todo_id"));
        assertEquals("mom", started.getStringExtra("user_name"));
    }

    @Test
    public void deliveredMessagesWithoutGoalNotifyOrLogOut() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.handleIntent(delivered("心情小語", "{\"child_id\":\"7\"}"));
        assertEquals("Message", tapOf(4242).getStringExtra("type"));
        service.handleIntent(delivered("特價", null));
        assertEquals("AD", tapOf(4242).getStringExtra("type"));
        // A NEW_TOKEN intent posts nothing, so one notification remains.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t"));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // This body text alone triggers logout: LoginActivity starts with msg logout.
        service.handleIntent(delivered("您已經登出系統", null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("logout", started.getStringExtra("msg"));
    }

    @Test
    public void goalDialogReportsDoneAndCloses() throws Exception {
        ServiceController<FloatService> controller = goalDialog("1001");
        View dialog = floating().get(0);
        assertEquals("早睡早起", ((TextView) dialog.findViewById(R.id.targetName)).getText().toString());
        // OK reports the goal done in the background, so the test waits for the success title.
        dialog.findViewById(R.id.ID_Ok).performClick();
        TextView title = dialog.findViewById(R.id.alertLayoutTitle);
        waitFor(() -> title.getText().toString().startsWith("恭喜你完成這個教養大挑戰"));
        assertEquals(View.GONE, dialog.findViewById(R.id.ID_Ok).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.alert_kid_icon2).getVisibility());
        controller.startCommand(0, 2); // the next goal's dialog takes the place of this one
        // Still one overlay, because the old view is removed before the new one is added.
        assertEquals(1, floating().size());
        // btn2 stops the service. Destroying it must also take the overlay off the screen.
        controller.get().btn2(null);
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertTrue(floating().isEmpty());
    }

    @Test
    public void goalDialogShowsRefusedReportOfflineAndMissingGoal() throws Exception {
        // User 9999 is not accepted, so the report fails and the failure toast appears.
        goalDialog("9999");
        View dialog = floating().get(0);
        dialog.findViewById(R.id.ID_Ok).performClick();
        waitFor(() -> "回報失敗!".equals(ShadowToast.getTextOfLatestToast()));
        // Offline, OK sends nothing: the main layout hides and no_wifi_alert shows.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.ID_Ok).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.randomViewInMainLayout1).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.no_wifi_alert).getVisibility());
        // An intent without goal extras still adds an overlay, but that view has no targetName.
        startFloatService(new Intent());
        assertNull(floating().get(1).findViewById(R.id.targetName));
    }

    @Test
    public void targetAlertOpensFeedbackMailChooser() {
        // The activity starts a chooser right away, wrapping an ACTION_SEND mail intent.
        Robolectric.setupActivity(TargetAlertDialogActivity.class);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }
}
