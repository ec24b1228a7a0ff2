/*
 * Tests the app's background work by calling its broadcast receivers and
 * NotificationTools.notificationRunner directly, then reading Robolectric's shadow alarm and
 * notification managers. The setup in each test goes through appProvider and standIn from
 * StandInCase, so no test waits for a real alarm to fire. Covered: boot scheduling, the ongoing
 * price notification and its status line, the authentication check that reports the app and stores
 * days and news, and the ad notification.
 */
package talvirel.shahdoost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import talvirel.shahdoost.library.CheckAuthenticationReceiver;
import talvirel.shahdoost.library.GetMessageReceiver;
import talvirel.shahdoost.library.GetPriceReceiver;
import talvirel.shahdoost.library.StartupReceiver;
import talvirel.shahdoost.notification.NotificationTools;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends StandInCase {

	private ShadowNotificationManager notifications() {
		return shadowOf(context.getSystemService(NotificationManager.class));
	}

	/**
	 * Inflates the notification's RemoteViews into a throwaway FrameLayout parent so fields can be
	 * read by id. If no notification with that id was posted, getNotification gives null and this
	 * call fails.
	 */
	private View shown(int notificationId) {
		return notifications().getNotification(notificationId).contentView.apply(context, new FrameLayout(context));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void startupSetsEachAlarmOnceAndFindsTheService() throws Exception {
		appProvider.setMobileNumber("9123000001");
		appProvider.setIsAcceptAgreement(true);
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// First confirms that the manifest routes boot completion to StartupReceiver, then
		// delivers the broadcast by hand.
		assertEquals(StartupReceiver.class.getName(),
				context.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
		// The system makes a new receiver for each broadcast that the manifest delivers.
		new StartupReceiver().onReceive(context, boot);
		// A second delivery on a fresh instance checks that a repeated boot does not stack a
		// second set of alarms.
		new StartupReceiver().onReceive(context, boot);

		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		Map<String, Long> intervals = new HashMap<String, Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			intervals.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName(), alarm.interval);
		assertEquals(4, alarms.getScheduledAlarms().size());
		// Intervals are in milliseconds: 60000 is one minute, 3600000 one hour, and 30000 thirty
		// seconds.
		assertEquals(Long.valueOf(60000), intervals.get(".library.GetPriceReceiver"));
		assertEquals(Long.valueOf(3600000), intervals.get(".library.CheckAuthenticationReceiver"));
		assertEquals(Long.valueOf(60000), intervals.get(".library.UpdateWidgetReceiver"));
		assertEquals(Long.valueOf(30000), intervals.get(".library.GetMessageReceiver"));

		// The service check finishes off the calling thread, so the test polls until hasInternet
		// turns true before expecting the ongoing notification.
		idleUntil(() -> appProvider.getHasInternet());
		assertNotNull(notifications().getNotification(ApplicationProvider.NOTIFICATION_ID));
	}

	@Test
	public void ongoingNotificationShowsPricesAndTheServiceState() {
		// With no number registered, a run must post nothing.
		new NotificationTools(context).notificationRunner.run();
		assertNull(notifications().getNotification(ApplicationProvider.NOTIFICATION_ID));

		registered("9123000002", 30);
		standIn.setPrice(ApplicationProvider.PRM_BAZARTEHRAN, "4,300,000");
		// The receiver fetches prices and refreshes the notification. The bazartehran price set
		// just before must appear in the first tile, with the item's short title above it.
		new GetPriceReceiver().onReceive(context, new Intent());
		View notification = shown(ApplicationProvider.NOTIFICATION_ID);
		assertEquals("4,300,000", text(notification, R.id.tvR1C1));
		assertEquals(context.getString(R.string.bazartehran_small), text(notification, R.id.tvTitle_R1C1));
		assertEquals("10,300,000", text(notification, R.id.tvR2C2));
		// The status field holds three CRLF-separated lines. The first is the stored date without
		// its first five characters. The second is the time cut to five characters, e.g.
		// "10:20:30" becomes "10:20". The last is Online in green, or Offline in red once
		// hasInternet is false.
		String[] status = text(notification, R.id.time).split("\r\n");
		String[] updateTime = appProvider.getUpdateTime();
		assertEquals(updateTime[0].substring(5), status[0]);
		assertEquals(updateTime[1].substring(0, 5), status[1]);
		assertEquals("Online", status[2]);
		assertEquals(Color.GREEN, ((TextView) notification.findViewById(R.id.time)).getCurrentTextColor());

		appProvider.setHasInternet(false);
		new NotificationTools(context).notificationRunner.run();
		notification = shown(ApplicationProvider.NOTIFICATION_ID);
		assertTrue(text(notification, R.id.time).endsWith("Offline"));
		assertEquals(Color.RED, ((TextView) notification.findViewById(R.id.time)).getCurrentTextColor());
	}

	@Test
	public void oneNotificationRefreshesOnEachRun() {
		registered("9123000005", 30);
		// One NotificationTools instance is run twice, so the second run must update the same
		// notification id in place.
		NotificationTools notificationTools = new NotificationTools(context);
		notificationTools.notificationRunner.run();
		assertTrue(text(shown(ApplicationProvider.NOTIFICATION_ID), R.id.time).endsWith("Online"));
		appProvider.setHasInternet(false);
		notificationTools.notificationRunner.run();
		assertTrue(text(shown(ApplicationProvider.NOTIFICATION_ID), R.id.time).endsWith("Offline"));
	}

	@Test
	public void authenticationCheckReportsTheAppAndStoresNewsAndDays() throws Exception {
		appProvider.setMobileNumber("9123000003");
		appProvider.setIsAcceptAgreement(true);
		appProvider.setHasInternet(true);
		// Twelve days are granted for this number. The receiver must report version MO-1.0 and the
		// device ID, and store 12 as the remaining days.
		standIn.giveDays("9123000003", 12);
		new CheckAuthenticationReceiver().onReceive(context, new Intent());

		assertEquals("MO-1.0", standIn.version("9123000003"));
		assertEquals(appProvider.getDeviceID(), standIn.user("9123000003").getString("MobileDeviceID"));
		assertEquals(12, appProvider.getRemainAccount());
		// Expected titles come from stubs/news.txt, one per line after trimming. The news arrives
		// later than the days, so the test waits until the stored count matches before comparing.
		String[] titles = new String(Files.readAllBytes(Paths.get("stubs/news.txt")), StandardCharsets.UTF_8).trim().split("\n");
		idleUntil(() -> appProvider.getNews().size() == titles.length);
		assertEquals(java.util.Arrays.asList(titles), appProvider.getNews());
	}

	@Test
	public void adNotificationShowsTheAdWhileOnline() {
		registered("9123000004", 30);
		new GetMessageReceiver().onReceive(context, new Intent());
		new GetPriceReceiver().onReceive(context, new Intent());
		// 789 is the ad notification's id. The message receiver fetches the ad and the price
		// receiver posts it. Tapping the text opens the ad link in a browser, and a run without
		// internet removes the notification.
		View ad = shown(789);
		assertEquals("Live gold prices on your home screen", text(ad, R.id.tvAdText));
		ad.findViewById(R.id.tvAdText).performClick();
		Intent browse = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://127.0.0.1/ad.html", browse.getDataString());

		appProvider.setHasInternet(false);
		new NotificationTools(context).notificationRunner.run();
		assertNull(notifications().getNotification(789));
	}
}
