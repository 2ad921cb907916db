/*
 * Checks that FCMService logs the sender of an incoming message and a refreshed token under the
 * admob_FCMService tag, exactly these two lines and in this order.
 */
package com.draletro.ad.service;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    @Test
    public void messageSenderAndNewTokenAreLogged() {
        FCMService service = Robolectric.setupService(FCMService.class);
        Bundle data = new Bundle();
        // RemoteMessage takes its sender from the from key of this bundle.
        data.putString("from", "/topics/com.zalrivex.gourddoll.wordcrush");
        service.onMessageReceived(new RemoteMessage(data));
        service.onNewToken("token-2");

        List<String> logged = ShadowLog.getLogsForTag("admob_FCMService").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        // Comparing the whole list fails if the service logs anything else under this tag.
        assertEquals(List.of("From: /topics/com.zalrivex.gourddoll.wordcrush", "Refreshed token: token-2"), logged);
    }
}
