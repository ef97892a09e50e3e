/*
 * Runs the app once on the Robolectric phone for manual inspection. It serves the -Dfolder
 * directory, stores -Dbadge and -Dinterval (default 1), boots the app, starts whichever service
 * the boot receiver started, drains pending work once, then prints each active notification's text
 * and the URL that MainActivity loads for its tap.
 */
package com.dordevan.myinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.NotificationServer;

/**
 * The start: runs the app on the Robolectric phone against the stand-in server, e.g.
 * mvn -B test -Dtest=PhoneRun -Dfolder=/tmp/inbox -Dbadge=3 -Dinterval=1
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {

	@Test
	public void run() throws Exception {
		NotificationServer.start(new File(System.getProperty("folder")));
		// -Dbadge has no default; without it getInteger returns null and unboxing throws.
		AppTest.store(Integer.getInteger("badge"), Integer.getInteger("interval", 1));
		Application app = RuntimeEnvironment.getApplication();
		Intent start = AppTest.boot();
		// The class comes from the resolved boot intent rather than a fixed name, and that same
		// intent is passed to the service.
		Robolectric.buildService(Class.forName(AppTest.serviceOf(start)).asSubclass(Service.class), start).create().startCommand(0, 1);
		AppTest.runFor(0);
		for (StatusBarNotification shown : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
			System.out.println("notification " + shown.getId() + ": " + shadowOf(shown.getNotification()).getContentText());
			Intent tap = shadowOf(shown.getNotification().contentIntent).getSavedIntent();
			System.out.println("  tap opens " + AppTest.loadedUrl(Robolectric.buildActivity(MainActivity.class, tap).setup().get()));
		}
	}
}
