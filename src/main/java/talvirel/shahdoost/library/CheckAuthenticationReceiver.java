/*
 * On each broadcast, if the user has accepted the agreement and internet is available, reports the
 * app version and device ID for the stored mobile number and fetches news. It then saves the
 * remaining account time and runs the notification update once. Any exception, such as a failed
 * package lookup, is caught and printed, so the receiver returns normally.
 */
package talvirel.shahdoost.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talvirel.shahdoost.ApplicationProvider;
import talvirel.shahdoost.WebServices;
import talvirel.shahdoost.notification.NotificationTools;

public class CheckAuthenticationReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			ApplicationProvider appProvider = new ApplicationProvider(context);
			if (appProvider.getIsAcceptAgreement() && appProvider.getHasInternet())
			{
				String mobileNumber = appProvider.getMobileNumber();
				String deviceID = appProvider.getDeviceID();
				// The version sent is MO- followed by the package's versionName.
				String applicationVersion = "MO-" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

				WebServices webServices = new WebServices(context);

				webServices.setApplicationVersion(mobileNumber, applicationVersion);
				webServices.setDeviceID(mobileNumber, deviceID);
				webServices.fetchNews();

				// The remaining time is fetched after the version and device ID are reported and
				// is stored for other code to read.
				int remainTime = webServices.getRemainAccountTime(mobileNumber);
				appProvider.setRemainAccount(remainTime);

				NotificationTools notificationTools = new NotificationTools(context);
				notificationTools.notificationRunner.run();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
