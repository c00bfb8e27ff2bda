/*
 * Checks that when the app's task is removed, KillNotificationsService cancels posted
 * notifications and stops itself. One notification posted through the service's own
 * NotificationManager is enough to see the clearing.
 */
package com.quadetia.themestore.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KillNotificationsServiceTest {

    @Test
    public void removingTheTaskClearsNotificationsAndStops() {
        KillNotificationsService service = Robolectric.setupService(KillNotificationsService.class);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty Notification is enough because only the count is checked.
        nm.notify(1, new Notification());
        service.onTaskRemoved(new Intent());
        assertEquals(0, shadowOf(nm).size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
