/*
 * On each broadcast, if the agreement is accepted and internet is available, fetches new messages
 * and ad content for the stored mobile number and device ID.
 */
package talvirel.shahdoost.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talvirel.shahdoost.ApplicationProvider;
import talvirel.shahdoost.WebServices;

public class GetMessageReceiver extends BroadcastReceiver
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

			// Both IDs must be non-empty; otherwise the receiver does nothing.
			if (mobileNumber.length() > 0 && deviceID.length() > 0)
			{
				webServices.getNewMessage(mobileNumber, deviceID, context);
				webServices.getAdContent();
			}
		}
	}
}
