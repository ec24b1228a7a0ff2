/*
 * Runs when its broadcast arrives and makes sure four repeating alarms exist, one each for
 * GetPriceReceiver, CheckAuthenticationReceiver, UpdateWidgetReceiver and GetMessageReceiver.
 * onReceive first stores the context and an ApplicationProvider, which the timer task built in the
 * constructor reads. It then starts that task every five seconds until both a network connection
 * and the test URL are reachable. At that point the timer stops and, if the agreement was
 * accepted, notifications run.
 */
package talvirel.shahdoost.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import talvirel.shahdoost.ApplicationProvider;
import talvirel.shahdoost.notification.NotificationTools;

public class StartupReceiver extends BroadcastReceiver {

	private ApplicationProvider appProvider;
	private Context baseContext;
	
	/**
	 * A daemon timer, so its thread does not keep the process alive on its own.
	 */
	private Timer timerCheck;
	private Boolean getFirst;
	private TimerTask ttCheckInternet;
	
	
	/**
	 * Only builds the task; nothing runs until onReceive schedules it with baseContext and
	 * appProvider set.
	 */
	public StartupReceiver() {
		timerCheck = new Timer(true);
		getFirst = false;
		
		ttCheckInternet = new TimerTask() {
			@Override
			public void run() {
				try {
					Boolean hasNetwork = Tools.isConnected(baseContext);
					// Blocks this timer run for up to ten seconds. The result is stored in
					// ApplicationProvider whether or not it is true.
					Boolean hasInternet = Tools.isURLAvailable("http://prices.example/test.html");
					appProvider.setHasInternet(hasInternet);
					Log.w("hasNetwork", hasNetwork.toString());
					Log.w("hasInternet", hasInternet.toString());
					if (hasNetwork && hasInternet) {
						// Cancelling stops further runs; the current run goes on to the
						// notification step below.
						timerCheck.cancel();
						if (appProvider.getIsAcceptAgreement()) {
							if (!getFirst) {
								getFirst = true;
							}
							NotificationTools notificationTools = new NotificationTools(
									baseContext);
							// Runs on the timer's thread, not the main thread.
							notificationTools.notificationRunner.run();
	
						}
					} else
						getFirst = false;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
	
			}
	
		};
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("StartupRecivier", "Recive");
		// Must be set before the timer is scheduled below, because the timer task reads
		// baseContext and appProvider.
		baseContext = context;
		appProvider = new ApplicationProvider(baseContext);
		Intent priceIntent = new Intent(baseContext, GetPriceReceiver.class);

		// FLAG_NO_CREATE returns null when no matching pending intent exists. An alarm is created
		// only then, so a second broadcast does not stack duplicate alarms.
		if (PendingIntent.getBroadcast(baseContext, 0, priceIntent,
				PendingIntent.FLAG_NO_CREATE) == null) {

			// The first trigger is set to the current time, so each new alarm fires at once and
			// then repeats at its interval.
			PendingIntent pricePendingIntent = PendingIntent.getBroadcast(
					baseContext, 0, priceIntent, 0);
			AlarmManager alarmManagerService = (AlarmManager) baseContext
					.getSystemService(Context.ALARM_SERVICE);
			// set repeating alarm.
			alarmManagerService.setRepeating(AlarmManager.RTC_WAKEUP, Calendar
					.getInstance().getTimeInMillis(),
					ApplicationProvider.TIME_ONE_MINUTE, pricePendingIntent);
			Log.i("GetPriceReceiver", "Start");
		} else
			Log.i("GetPriceReceiver", "Is Up!");

		// The same check-then-schedule steps as above, with an hourly interval.
		Intent authIntent = new Intent(baseContext,
				CheckAuthenticationReceiver.class);
		
		if (PendingIntent.getBroadcast(baseContext, 0, authIntent,
				PendingIntent.FLAG_NO_CREATE) == null) {

			PendingIntent authPendingIntent = PendingIntent.getBroadcast(
					baseContext, 0, authIntent, 0);
			AlarmManager alarmManagerService = (AlarmManager) baseContext
					.getSystemService(Context.ALARM_SERVICE);
			// set repeating alarm.
			alarmManagerService.setRepeating(AlarmManager.RTC_WAKEUP, Calendar
					.getInstance().getTimeInMillis(),
					ApplicationProvider.TIME_ONE_HOUR, authPendingIntent);
			Log.i("CheckAuthenticationReceiver", "Start");
		} else
			Log.i("CheckAuthenticationReceiver", "Is Up!");
		
		// Repeats every minute, the same as the price alarm.
		Intent widgetIntent = new Intent(baseContext, UpdateWidgetReceiver.class);

		if (PendingIntent.getBroadcast(baseContext, 0, widgetIntent,
				PendingIntent.FLAG_NO_CREATE) == null) {

			PendingIntent widgetPendingIntent = PendingIntent.getBroadcast(
					baseContext, 0, widgetIntent, 0);
			AlarmManager alarmManagerService = (AlarmManager) baseContext
					.getSystemService(Context.ALARM_SERVICE);
			// set repeating alarm.
			alarmManagerService.setRepeating(AlarmManager.RTC_WAKEUP, Calendar
					.getInstance().getTimeInMillis(),
					ApplicationProvider.TIME_ONE_MINUTE, widgetPendingIntent);
			Log.i("UpdateWidgetReceiver", "Start");
		} else
			Log.i("UpdateWidgetReceiver", "Is Up!");

		// Uses its own interval, ApplicationProvider.TIME_FETCH_MESSAGE.
		Intent messageIntent = new Intent(baseContext, GetMessageReceiver.class);

		if (PendingIntent.getBroadcast(baseContext, 0, messageIntent,
				PendingIntent.FLAG_NO_CREATE) == null) {

			PendingIntent messagePendingIntent = PendingIntent.getBroadcast(
					baseContext, 0, messageIntent, 0);
			AlarmManager alarmManagerService = (AlarmManager) baseContext
					.getSystemService(Context.ALARM_SERVICE);
			// set repeating alarm.
			alarmManagerService.setRepeating(AlarmManager.RTC_WAKEUP, Calendar
					.getInstance().getTimeInMillis(),
					ApplicationProvider.TIME_FETCH_MESSAGE, messagePendingIntent);
			Log.i("GetMessageReceiver", "Start");
		} else
			Log.i("GetMessageReceiver", "Is Up!");

		
		// The first run starts at once. Because a run can last up to ten seconds, fixed-rate
		// scheduling starts delayed runs straight after one another to catch up.
		timerCheck.scheduleAtFixedRate(ttCheckInternet, 0,
				ApplicationProvider.TIME_FIVE_SECONDS);
		
		NotificationTools notificationTools = new NotificationTools(
				baseContext);
		// Runs once right away, on the receiver's thread, without the network check or the
		// agreement check that the timer path uses.
		notificationTools.notificationRunner.run();

	}
}
