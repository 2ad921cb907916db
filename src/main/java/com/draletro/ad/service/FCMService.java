/*
 * Receives Firebase Cloud Messaging callbacks but only logs them. An incoming message logs its
 * sender, and a refreshed token is logged and passed to sendRegistrationToServer, which does
 * nothing with it.
 */
package com.draletro.ad.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {

    private final String TAG = "admob_FCMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
    }

    private void setUserLevelProperty(Map<String, String> parameters) {
        // Reads the "level" entry, which is null when absent, and only logs it.
        String levelNumber = parameters.get("level");
        Log.i(TAG, "setUserLevelProperty Success: New Level " + levelNumber);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }
}
