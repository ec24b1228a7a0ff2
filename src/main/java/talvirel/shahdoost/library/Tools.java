/*
 * Static helpers for connectivity checks and a delayed restart. isNetworkAvailable counts any
 * active network, isConnected needs its state to be CONNECTED, and isURLAvailable tries a real
 * HTTP connection on a separate thread with a bounded wait. restartApp schedules MainActivity
 * through AlarmManager and then ends the process.
 */
package talvirel.shahdoost.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import talvirel.shahdoost.ApplicationProvider;
import talvirel.shahdoost.MainActivity;

public class Tools {

	public static boolean isNetworkAvailable(Context context) 
	{
		boolean networkStatus = false;
		try
		{
			ConnectivityManager connectivityManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// True even for a network that is still connecting; isConnected is the stricter check.
			networkStatus = (activeNetworkInfo != null);
		}
		catch(Exception ex){ex.printStackTrace();}
		return networkStatus;
	}

	/**
	 * Waits at most 10 s although the connect timeout is 25 s. If the wait ends first, false is
	 * returned. Any successful connect counts, and the response code is not checked.
	 */
	public static boolean isURLAvailable(final String url) 
	{
		// Each call has its own result, which a late thread of an earlier call cannot change.
		final boolean[] result = {false};
		// The connection runs on its own thread so the caller waits only as long as the join below
		// allows.
		Thread thrDoAction = new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					URL urlAddress = new URL(url);
					HttpURLConnection urlCon = (HttpURLConnection) urlAddress.openConnection();
					urlCon.setReadTimeout(25000);
					urlCon.setConnectTimeout(25000);
					urlCon.setRequestMethod("GET");
					urlCon.setDoInput(true);
					urlCon.connect();
					// Set once connect() returns, before any response is read.
					result[0] = true;
					urlCon.disconnect();
				}
				catch(Exception ex)
				{ex.printStackTrace();result[0] = false;}
			}
		});

		thrDoAction.start();
		try {thrDoAction.join(ApplicationProvider.TIME_TEN_SECONDS);}
		catch(Exception ex){ex.printStackTrace();}
		return result[0];
	}

	public static boolean isConnected(Context context) 
	{
		boolean hasConnected = false;
		try 
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = null;
			// A null ConnectivityManager leaves networkInfo null, so the method returns false
			// rather than failing.
			if(cm != null)
				networkInfo = cm.getActiveNetworkInfo();
			hasConnected = (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
		} 
		catch (Exception e) {}
		return hasConnected;
	}

	/**
	 * Example: delayTime 2000 schedules MainActivity for 2000 ms from now, sleeps 1500 ms, then
	 * exits, so the process ends about 500 ms before the launch. The sleep blocks the calling
	 * thread.
	 */
	public static void restartApp(int delayTime,Context context)
	{
		int mPendingIntentId = 123456;
		try{
			Intent mStartActivity = new Intent(context, MainActivity.class);
			PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delayTime, mPendingIntent);
				Thread.sleep(delayTime-500);
			}
		catch(Exception ex){ex.printStackTrace();}
		// Reached even if scheduling or sleeping threw, so the process always ends here.
		System.exit(0);
	}

}
