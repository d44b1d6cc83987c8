/*
 * Receives Firebase Cloud Messaging callbacks and logs them. Only messages with a notification
 * part reach the rest of the app: their title and body are posted on the EventBus as MessageEvent
 * 900. The intent-handling overrides only defer to the base class.
 */
package com.zy.timetoolsgp.services;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zy.timetoolsgp.MessageEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "Service";

    @Override
    protected Intent getStartCommandIntent(Intent intent) {
        return super.getStartCommandIntent(intent);
    }

    @Override
    public boolean handleIntentOnMainThread(Intent intent) {
        return super.handleIntentOnMainThread(intent);
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Tittle: "
                    + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "Message Notification Body: "
                    + remoteMessage.getNotification().getBody());
            Log.d(TAG, "Message Notification Icon: "
                    + remoteMessage.getNotification().getIcon());
            Log.d(TAG, "Message Notification Sound: "
                    + remoteMessage.getNotification().getSound());
            //收到通知广播
            Map<String, Object> map = new HashMap<>();
            // Subscribers must read the title under the key "tittle", spelled this way, and the
            // text under "body"; either value is null when the notification omits it.
            map.put("tittle", remoteMessage.getNotification().getTitle());
            map.put("body", remoteMessage.getNotification().getBody());
            EventBus.getDefault().post(new MessageEvent(900, map));
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.d(TAG, "onDeletedMessages");
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        Log.d(TAG, "onMessageSent");
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);
        Log.d(TAG, "onSendError");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The new registration token is only logged in this method.
        Log.d(TAG, "onNewToken:" + token);
    }
}
