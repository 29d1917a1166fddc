package com.talrenix.cma;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "===onMessageReceived";
    private long target_id =1,AD_id =2,message =3;
    /**
     * Overwritten by every data payload parsed in handleMessageIntent. Shared process-wide.
     */
    public static Target todoTarget;

    public MyFirebaseMessagingService() {
        super();
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG,"onMessageReceived(RemoteMessage remoteMessage)");
        // 只有帶 notification 內容的訊息才顯示通知
        if(remoteMessage.getNotification()!=null) {
            // The sent time becomes the notification id and the request code in sendNotify, cast
            // down to an int.
            sendNotify(this, remoteMessage.getSentTime(), remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getClickAction(), "message");
        }
    }

    @Override
    public void onSendError(@NonNull String msgId, @NonNull Exception exception) {
        super.onSendError(msgId, exception);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(@NonNull String msgId) {
        super.onMessageSent(msgId);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
    }

    /**
     * FCM hands each delivered intent to handleIntent: messages go to handleMessageIntent, a new
     * token to FCM.
     */
    @Override
    public void handleIntent(Intent intent) {
        if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction()))
            super.handleIntent(intent);
        else
            handleMessageIntent(intent);
    }

    /**
     * Reads gcm.notification.* extras. A data payload posts a "target" or "Message" notification.
     * The exact logout body opens LoginActivity instead of notifying. Anything else is posted as
     * "AD". A goal (a payload with todo_id) also starts FloatService with the goal's fields.
     */
    public void handleMessageIntent(Intent intent) {
        // Assumes the intent carries extras; getExtras() returning null would throw here.
        if (intent.getExtras().getString("gcm.notification.data") != null) {
            String jsonStr = intent.getExtras().getString("gcm.notification.data");
            Target target;
            Gson gson = new Gson();
            todoTarget = target = gson.fromJson(jsonStr, Target.class);
            if(target.getTodo_id()!=null) {
                sendNotify(this, Integer.parseInt(target.getTodo_id()), intent.getExtras().getString("gcm.notification.title"), intent.getExtras().getString("gcm.notification.body"), intent.getExtras().getString("gcm.notification.click_action"), "target");
                // Passes the goal's fields to FloatService as separate string extras.
                startService(new Intent(this, FloatService.class).putExtra("user_name", target.user_name).putExtra("user_id", target.user_id)
                        .putExtra("child_id", target.child_id).putExtra("todo_id", target.todo_id).putExtra("target_name", target.target_name));
            } else
                sendNotify(this, intent.getExtras().getLong("google.sent_time"), intent.getExtras().getString("gcm.notification.title"), intent.getExtras().getString("gcm.notification.body"), intent.getExtras().getString("gcm.notification.click_action"), "Message");
        } else if(intent.getExtras().getString("gcm.notification.body") != null && intent.getExtras().getString("gcm.notification.body").equals("您已經登出系統")){
            Intent _intent = new Intent(getApplicationContext(), LoginActivity.class);
            _intent.putExtra("msg", "logout");
            // NEW_TASK is required to start an activity from a service context.
            _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(_intent);
        }
        else
            sendNotify(this, intent.getExtras().getLong("google.sent_time"), intent.getExtras().getString("gcm.notification.title"), intent.getExtras().getString("gcm.notification.body"), intent.getExtras().getString("gcm.notification.click_action"), "AD");
    }


    // 產生 Notification 的方法
    public void sendNotify(Context mContext, long time,
                           String Title, String Text, String clickAction, String fromWthere) {

        /* Step 1. 進行 Notification 建構 */
        NotificationManager notificationManager =
                (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        // On Android 8.0 and higher, the channel id given here is replaced by "parentingboom_1"
        // further down.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "parentingboom");

        Bitmap largeIcon = BitmapFactory.decodeResource(
                mContext.getResources(), R.mipmap.kid_icon);

        Intent targetIntent = new Intent(getApplicationContext(), TargetAlertDialogActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                (int) time, targetIntent, PendingIntent.FLAG_ONE_SHOT);


        // These extras are what MainActivity reads after login. "action" picks the page, and the
        // body travels under "target_name".
        Intent clickIntent = new Intent(getApplicationContext(), MainActivity.class);
        clickIntent.putExtra("msgTitle", Title);
        clickIntent.putExtra("target_name", Text);
        clickIntent.putExtra("type", fromWthere);
        clickIntent.putExtra("action", clickAction);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code, so two notifications whose times cast to the same int share the newer
        // extras.
        PendingIntent clickPendingIntent = PendingIntent.getActivity(this,
                (int) time, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setSmallIcon(R.drawable.ic_notify_status)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(Title)
                .setContentText(Text)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(clickPendingIntent)
                .setAutoCancel(true);

        // createNotificationChannel runs on every notification, and creating a channel that
        // already exists leaves it as it is.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) { // Android8.0以上版本適用
            NotificationChannel channel = new NotificationChannel("parentingboom_1", "parentingboom",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("跳養App推播心情小語，教養目標等通知");
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("parentingboom_1");
        }
        builder.setDefaults(Notification.DEFAULT_ALL);

        // Posting with an id already shown replaces that notification instead of adding another.
        notificationManager.notify((int) time, builder.build());
    }
}
