/*
 * Robolectric tests that drive the app end to end against a local HTTP server, which answers each
 * badge N with the folder's N.json. store writes the preferences, serve writes the JSON,
 * startAgent starts AgentService, and runFor advances the fake clock and drains every looper so
 * scheduled polls run. Assertions read posted notifications by id (1 for TKESpace, 2 for
 * ApplyOrApprove) and the intents their taps carry.
 */
package com.dordevan.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dordevan.myinfo.entity.UserEntity;
import com.dordevan.myinfo.service.AgentService;
import com.dordevan.myinfo.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.NotificationServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;

	@Before
	public void setUp() throws IOException {
		// Each test gets a fresh server on a new port over its own temporary folder.
		server = NotificationServer.start(folder.getRoot());
		// These statics outlive a single test; clearing them keeps values left by an earlier test
		// from affecting this one.
		AgentService.TKESpaceTime = "";
		AgentService.ApplyOrApproveTime = "";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * commit writes synchronously, so the agent sees the values on its very next read.
	 */
	static void store(int badge, int interval) {
		RuntimeEnvironment.getApplication().getSharedPreferences(UserEntity.USER_INFO, Context.MODE_PRIVATE).edit()
				.putInt(UserEntity.USER_BADGE, badge).putInt(UserEntity.USER_TIMEINTERVALOFMSGPUSH, interval).commit();
	}

	/**
	 * With 0 seconds this only runs work that is already due; runFor(60) also fires anything
	 * scheduled up to one minute ahead.
	 */
	static void runFor(long seconds) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}

	/**
	 * Broadcasts boot completion, lets the receiver run, then returns the service intent it
	 * started, or null if it started none.
	 */
	static Intent boot() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		runFor(0);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/**
	 * Resolution goes through the manifest, so an action-only intent still yields the class that
	 * would handle it.
	 */
	static String serviceOf(Intent intent) {
		return RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
	}

	/**
	 * Reads the WebView that the activity set as its content view and returns the URL it last
	 * loaded.
	 */
	static String loadedUrl(Activity activity) {
		return shadowOf((WebView) shadowOf(activity).getContentView()).getLastLoadedUrl();
	}

	/**
	 * No items gives "[]", an empty list, which differs from a missing file that the server
	 * answers with 404.
	 */
	private void serve(int badge, String... items) throws IOException {
		Files.writeString(new File(folder.getRoot(), badge + ".json").toPath(), "[" + String.join(",", items) + "]");
	}

	/**
	 * Url is "/" plus the type, so a tap opens hostURL + "/TKESpace"; values are not escaped, so
	 * bodies must not contain quotes.
	 */
	private static String item(String type, String body, String createTime) {
		return "{\"Body\":\"" + body + "\",\"Url\":\"/" + type + "\",\"Type\":\"" + type + "\",\"CreateTime\":\"" + createTime + "\"}";
	}

	private static String space(String body, String createTime) {
		return item("TKESpace", body, createTime);
	}

	private static String apply(String body, String createTime) {
		return item("ApplyOrApprove", body, createTime);
	}

	/**
	 * Preferences and the JSON file must exist before startCommand, because the first poll runs at
	 * runFor(0).
	 */
	private ServiceController<AgentService> startAgent(int badge, int interval, String... items) throws IOException {
		store(badge, interval);
		serve(badge, items);
		ServiceController<AgentService> agent = Robolectric.buildService(AgentService.class).create().startCommand(0, 1);
		runFor(0);
		return agent;
	}

	private Notification shown(int id) {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
	}

	private String text(int id) {
		return shown(id) == null ? null : shadowOf(shown(id)).getContentText().toString();
	}

	@Test
	public void bootStartsAgentService() {
		assertEquals(AgentService.class.getName(), serviceOf(boot()));
	}

	@Test
	public void pollShowsOneNotificationPerType() throws IOException {
		// Badge 3 makes the agent request 3.json.
		startAgent(3, 1, space("Booked", "1"), apply("Approved", "1"));
		assertEquals("Booked", text(1));
		assertEquals("Approved", text(2));
	}

	@Test
	public void unchangedTimeRepostsNothingAndMissingTypesAreCancelled() throws IOException {
		startAgent(1, 1, space("Booked", "1"), apply("Approved", "1"));
		// Same CreateTime "1" with a new body: the notification is expected to stay "Booked".
		serve(1, space("Moved", "1"), apply("Approved", "1"));
		runFor(60);
		assertEquals("Booked", text(1));
		// TKESpace is now absent, so id 1 is expected to be cancelled; ApplyOrApprove has the new
		// time "2" and is reposted.
		serve(1, apply("Refused", "2"));
		runFor(60);
		assertNull(text(1));
		assertEquals("Refused", text(2));
		// An empty list cancels the last remaining notification.
		serve(1);
		runFor(60);
		assertNull(text(2));
	}

	@Test
	public void badResponsesLeaveNotificationsUntouched() throws IOException {
		startAgent(1, 1, space("Booked", "1"));
		// One item lacks most fields, so the whole response is expected to be ignored, even the
		// valid "Moved" item with its new time.
		serve(1, "{\"Type\":\"ApplyOrApprove\"}", space("Moved", "2"));
		runFor(60);
		assertEquals("Booked", text(1));
		// Deleting the file makes the server answer 404, which must also leave id 1 showing.
		new File(folder.getRoot(), "1.json").delete();
		runFor(60);
		assertEquals("Booked", text(1));
	}

	@Test
	public void badgeZeroSkipsTheRequestButPollsEveryMinute() throws IOException {
		// Badge 0 is expected to send no request, and interval 0 to fall back to a 60-second
		// period.
		startAgent(0, 0, space("Booked", "1"));
		assertNull(text(1));
		store(1, 0);
		serve(1, space("Booked", "1"));
		// At 59 seconds no poll has run; the 60th second triggers it.
		runFor(59);
		assertNull(text(1));
		runFor(1);
		assertEquals("Booked", text(1));
	}

	@Test
	public void nextPollComesAfterTheIntervalInMinutesFromTheLastStart() throws IOException {
		// Interval 2 means 120 seconds between polls.
		ServiceController<AgentService> agent = startAgent(1, 2, space("Booked", "1"));
		runFor(60);
		// Restarting at t=60 moves the next poll to 60+120=180, so at t=179 the text is still
		// "Booked" and at t=180 it becomes "Moved".
		agent.startCommand(0, 2);
		runFor(0);
		serve(1, space("Moved", "2"));
		runFor(119);
		assertEquals("Booked", text(1));
		runFor(1);
		assertEquals("Moved", text(1));
	}

	@Test
	public void tapOpensMainActivityOnItsUrlAndMainActivityStartsTheAgent() throws IOException {
		startAgent(1, 1, space("Booked", "1"), apply("Approved", "1"));
		// The saved intent is what the notification's PendingIntent would deliver on a tap.
		Intent tap = shadowOf(shown(1).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
		assertEquals(Constants.hostURL + "/TKESpace", loadedUrl(controller.get()));
		// The shadow application records the startService call that MainActivity makes in
		// onCreate.
		assertEquals(AgentService.class.getName(), serviceOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
		// Delivering a second intent to the same activity goes through onNewIntent and reloads the
		// WebView.
		controller.newIntent(shadowOf(shown(2).contentIntent).getSavedIntent());
		assertEquals(Constants.hostURL + "/ApplyOrApprove", loadedUrl(controller.get()));
	}
}
