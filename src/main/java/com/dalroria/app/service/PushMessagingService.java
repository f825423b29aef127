/*
 * Firebase messaging service. A new token is saved in PrefManager and announced with a local
 * REGISTRATION_COMPLETE broadcast. A message with a notification part is stored as a Notification
 * row tagged with the user token, role and receive time. It is then shown as a system notification
 * that opens MainActivity and announced with two local broadcasts. Data-only messages are ignored.
 */
package com.dalroria.app.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalroria.app.MainActivity;
import com.dalroria.app.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syvivia.common.config.Config;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.dbModel.Notification;
import com.syvivia.common.utility.DateHelper;

import java.sql.SQLException;

public class PushMessagingService extends FirebaseMessagingService {
    /**
     * Used both to create the channel and to build each notification; on Android 8 and later the
     * two IDs must match.
     */
    public static final String CHANNEL_ID = "nabu_notifications";

    @Override
    public void onNewToken(String token) {
        new PrefManager(this).SetGcmToken(token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Config.REGISTRATION_COMPLETE));
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification n = message.getNotification();
        if (n == null)
            return;
        PrefManager pref = new PrefManager(this);
        Notification row = new Notification(n);
        row.Token = pref.UserToken();
        row.RoleType = pref.RoleType();
        row.RegTime = DateHelper.GetCurrentDate();
        // A failed database insert is only logged; the notification is still shown and broadcast.
        try {
            new NabuNotificationService(this).InsertEntity(row);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ShowNotification(row.Title, row.Body);

        // PUSH_NOTIFICATION carries the title and body as extras, while PUSH_DATA_NOTIFICATION
        // carries none.
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        Intent push = new Intent(Config.PUSH_NOTIFICATION);
        push.putExtra("title", row.Title);
        push.putExtra("message", row.Body);
        broadcaster.sendBroadcast(push);
        broadcaster.sendBroadcast(new Intent(Config.PUSH_DATA_NOTIFICATION));
    }

    public void ShowNotification(String title, String body) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one whose ID already exists does not add a
        // duplicate, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(this, MainActivity.class);
        // Android 12 and later require every PendingIntent to state whether it is mutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Each call posts under Config.NOTIFICATION_ID, so as long as that value stays the same, a
        // new push replaces the one still showing.
        manager.notify(Config.NOTIFICATION_ID, builder.build());
    }
}
