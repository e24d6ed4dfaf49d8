/*
 * Turns each incoming Firebase message that has a notification part into a system notification.
 * The optional data key "call_activity" picks the screen opened on tap, but only when the stored
 * login flag is true; otherwise the tap opens LoginActivity. Data-only messages produce nothing.
 * Every stage catches and logs its own exceptions, so a malformed message is logged rather than
 * crashing the service.
 */
package com.torrevia.uvce.tpouvce.FirebaseCloudMessenger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torrevia.uvce.tpouvce.AllCompanies;
import com.torrevia.uvce.tpouvce.Helpers.PersonalDetails;
import com.torrevia.uvce.tpouvce.LoginActivity;
import com.torrevia.uvce.tpouvce.MainActivity;
import com.torrevia.uvce.tpouvce.R;
import com.torrevia.uvce.tpouvce.RegisterDeregister;
import com.torrevia.uvce.tpouvce.RegisteredCompanies;
import com.torrevia.uvce.tpouvce.ViewProfile;

import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {

            String from = remoteMessage.getFrom();

            // Messages without a notification payload are ignored entirely.
            if (remoteMessage.getNotification() != null) {
                try {
                    String title = remoteMessage.getNotification().getTitle();
                    String body = remoteMessage.getNotification().getBody();
                    // Milliseconds since the epoch, later used as the notification's displayed
                    // time.
                    long sentTime = remoteMessage.getSentTime();
                    String activityName = null;
                    if (remoteMessage.getData().size() > 0) {
                        Log.d("NPK", "Message data payload: " + remoteMessage.getData());

                        try {
                            // Map.get returns null when the key is absent, which leaves the tap
                            // target at LoginActivity.
                            activityName = remoteMessage.getData().get("call_activity");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    Log.d("NPK", "Message Notification Title: " + title);
                    Log.d("NPK", "Message Notification Body: " + body);

                    pushNotification(title, body, from, activityName, sentTime);
                }catch (Exception e){
                    Log.e("NPK", "Error11 : " + e);
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            Log.e("NPK", "Error12 : " + e);
            e.printStackTrace();
        }
    }

    private void pushNotification(String title, String body, String from, String activityName, long sentTime){
        try {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            // Default target, kept when the user is not logged in, no activity name was sent, or
            // the name matches none of the cases, because the switch has no default branch.
            Intent intent = new Intent(this, LoginActivity.class);

            Boolean userLoggedIn = getIsUserLoggedIn();
            Log.d("NPK", "User Logged in : " +  userLoggedIn + ", Activity : " + activityName);
            // The null check must come first, because a switch on a null String throws
            // NullPointerException.
            if(activityName != null && userLoggedIn) {
                switch (activityName) {
                    case "MainActivity":
                        intent = new Intent(this, MainActivity.class);
                        break;
                    case "ViewProfile":
                        intent = new Intent(this, ViewProfile.class);
                        break;
                    case "AllCompanies":
                        intent = new Intent(this, AllCompanies.class);
                        break;
                    case "RegisteredCompanies":
                        intent = new Intent(this, RegisteredCompanies.class);
                        break;
                    case "RegisterDeregister":
                        intent = new Intent(this, RegisterDeregister.class);
                        break;
                }
            }
            // If the target activity is already in the task, the activities above it are cleared
            // instead of stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Every notification that opens the same screen gets this same pending intent, so it
            // must keep firing after a tap on one of them.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // setPriority is called twice, and the later PRIORITY_HIGH is the value that takes
            // effect. setAutoCancel removes the notification once it is tapped, and BigTextStyle
            // shows the whole body when it is expanded.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setSmallIcon(R.drawable.ic_alert_new_message)
                    .setLargeIcon(icon)
                    .setTicker(title + " : " + body)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setWhen(sentTime)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setNumber(0)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The id is the current time in seconds, reduced modulo Integer.MAX_VALUE so the cast
            // fits in an int. For example, 5,000,000,000,000 ms gives 5,000,000,000 s, which
            // becomes 705,032,706. Messages in different seconds get separate notifications, while
            // two in the same second share an id and the later one replaces the earlier.
            int id = 0;
            try{
                id = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
            }catch (Exception e){
                Log.e("NPK", "Error21 : " + e);
                e.printStackTrace();
            }
            try {
                // Posting with an existing id updates that notification instead of adding a new
                // one.
                notificationManager.notify(id, notificationBuilder.build());
            }catch (Exception e){
                Log.e("NPK", "Error22 : " + e);
                e.printStackTrace();
            }
        }catch (Exception e){
            Log.e("NPK", "Error23 : " + e);
            e.printStackTrace();
        }

    }

    /**
     * Reads the login flag from the shared preferences file. It yields false when the flag was
     * never written and is never null, so the unboxing in pushNotification cannot fail.
     */
    public Boolean getIsUserLoggedIn(){
        String tempTag = PersonalDetails.getSharedPreferenceTag();
        String tempKey = PersonalDetails.getSPUserLoggedIn();
        Boolean isLoggedIn = false;
        SharedPreferences sp = getApplicationContext().getSharedPreferences(tempTag, MODE_PRIVATE);
        isLoggedIn = sp.getBoolean(tempKey,false);
        return isLoggedIn;
    }

}
