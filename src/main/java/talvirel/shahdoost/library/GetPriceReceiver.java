/*
 * On each broadcast, if the agreement is accepted and internet is available, fetches the price
 * list and then runs the notification update.
 */
package talvirel.shahdoost.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talvirel.shahdoost.ApplicationProvider;
import talvirel.shahdoost.WebServices;
import talvirel.shahdoost.notification.NotificationTools;

public class GetPriceReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ApplicationProvider appProvider = new ApplicationProvider(context);

		if (appProvider.getIsAcceptAgreement() && appProvider.getHasInternet())
		{
			String mobileNumber = appProvider.getMobileNumber();
			String deviceID = appProvider.getDeviceID();

			WebServices webServices = new WebServices(context);

			// The price list needs both IDs. The notification update below still runs when either
			// ID is empty.
			if (mobileNumber.length() > 0 && deviceID.length() > 0)
			{
				webServices.getPriceList(mobileNumber, deviceID);
			}

			NotificationTools notificationTools = new NotificationTools(context);
			notificationTools.notificationRunner.run();

			// Joins the stored lock-screen title and price, so a title T and a price P give "T :
			// P".
			final String titleAndPrice = "%s : %s";
			String lockScreenText = String.format(titleAndPrice, appProvider.getLockScreenTitle(), appProvider.getLockScreenPrice());
		}
	}
}
