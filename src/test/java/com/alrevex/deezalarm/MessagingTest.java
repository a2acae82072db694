/*
 * Checks MyMessagingService's logging under the DMA-DEBUG-MESSAGING tag. One service is started
 * with a push-message intent and another with a token intent. Their log lines are collected in
 * order and compared in one assert.
 */
package com.alrevex.deezalarm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Push messages: MyMessagingService logs a message (sender, data, notification body) and a new token. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    @Test
    public void logsMessageAndToken() {
        // "from" is the sender and "gcm.notification.body" the notification text. The test expects
        // the other extra, promo, to come out as the data payload.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "1234").putExtra("promo", "reveil").putExtra("gcm.notification.body", "Bonjour");
        // Each startCommand delivers its intent to a freshly created service. The start ids 1 and
        // 2 keep the two calls distinct.
        Robolectric.buildService(MyMessagingService.class, message).create().startCommand(0, 1);
        Robolectric.buildService(MyMessagingService.class, new Intent().putExtra("token", "t0k3n")).create().startCommand(0, 2);

        // Log entries keep their order, so the list is compared as a whole.
        List<String> logged = ShadowLog.getLogsForTag("DMA-DEBUG-MESSAGING").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals(Arrays.asList("From: 1234", "Message data payload: {promo=reveil}",
                "Message Notification Body: Bonjour", "Refreshed token received"), logged);
    }
}
