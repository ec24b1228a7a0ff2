/*
 * Static helpers that read device and build identifiers, hash several of them into one ID, check
 * network state and restart the app on the registration screen. GetUniqueID is the only method
 * that combines the others: it joins the outputs of GetIMEI, GetDeviceID, GetAndroidID and
 * GetWiFiMAC and turns the text into an MD5 hex string. hasNetworkAccess reports through the
 * static hasAccess field, which keeps its last value between calls.
 */
package talvirel.shahdoost.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import talvirel.shahdoost.activation.RegisterActivity;

public class SecurityTools {
	/**
	 * Written by the Runnable in hasNetworkAccess and then returned; one value shared by every
	 * caller.
	 */
	static boolean hasAccess = false;

	public static String GetIMEI(Context context) {
		// returns the unique device ID, for example,IMEI for GSM phones.
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return TelephonyMgr.getDeviceId();
	}

	/**
	 * Builds a 15-character string: "35" followed by 13 digits, each the last digit of a Build
	 * field's length. Example: a MODEL of "Pixel 5" (7 characters) adds '7', a BRAND of 12
	 * characters adds '2'.
	 */
	public static String GetDeviceID(Context context) {
		String sn = "35";
		sn = sn + (Build.BOARD.length() % 10);
		sn = sn + (Build.BRAND.length() % 10);
		sn = sn + (Build.CPU_ABI.length() % 10);
		sn = sn + (Build.DEVICE.length() % 10);
		sn = sn + (Build.DISPLAY.length() % 10);
		sn = sn + (Build.HOST.length() % 10);
		sn = sn + (Build.ID.length() % 10);
		sn = sn + (Build.MANUFACTURER.length() % 10);
		sn = sn + (Build.MODEL.length() % 10);
		sn = sn + (Build.PRODUCT.length() % 10);
		sn = sn + (Build.TAGS.length() % 10);
		sn = sn + (Build.TYPE.length() % 10);
		sn = sn + (Build.USER.length() % 10);
		return sn;
	}

	public static String GetAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String GetWiFiMAC(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		String WiFiMAC = wm.getConnectionInfo().getMacAddress();
		return WiFiMAC;
	}

	public static String GetBluetoothMAC(Context context) {
		// A single space is returned if reading the adapter throws, for example when
		// getDefaultAdapter gives null on a device without Bluetooth.
		String bluetoothMAC = " ";
		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			bluetoothMAC = mBluetoothAdapter.getAddress();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bluetoothMAC;
	}

	public static String GetUniqueID(Context context) {
		// String concatenation turns a null piece into the text "null", so a missing identifier
		// still yields a hash. The Bluetooth MAC is not part of the input.
		String deviceID = GetIMEI(context);

		deviceID = deviceID + GetDeviceID(context);
		deviceID = deviceID + GetAndroidID(context);
		deviceID = deviceID + GetWiFiMAC(context);
		MessageDigest msgDigest = null;

		try {
			msgDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		msgDigest.update(deviceID.getBytes(), 0, deviceID.length());
		byte[] md5Data = msgDigest.digest();
		int b = 0;
		String uniqueID = new String();
		for (int i = 0; i < md5Data.length; i++) {
			// Masking with 0xFF reads the byte as unsigned, so -1 becomes 255 and prints as "ff"
			// instead of a negative value.
			b = (int) (0xFF & md5Data[i]);
			// Bytes 0 to 15 print as one hex digit, so a leading zero keeps every byte two
			// characters wide; 0x0A becomes "0a". The 16 MD5 bytes thus always give 32 characters.
			if (b <= 0xF)
				uniqueID += "0";
			// converting to hexadecimal
			uniqueID += Integer.toHexString(b);
		}

		return uniqueID.toUpperCase(Locale.getDefault());
	}

	public static String GetOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String GetManufacture() {
		return Build.MANUFACTURER;
	}

	public static String GetModel() {
		return Build.MODEL;
	}

	@SuppressWarnings("deprecation")
	public static String GetSimSerial(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSimSerialNumber();
	}

	public static String GetROMDetail() {
		return Build.DISPLAY;
	}

	/**
	 * Returns true when an active network is connected or connecting. If the check throws, the
	 * value left by the previous call is returned.
	 */
	public static boolean hasNetworkAccess(final Context context) {
		try {
			Thread checkNetworkThread = new Thread(new Runnable() {
				@Override
				public void run() {
					ConnectivityManager connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = connectivityManager
							.getActiveNetworkInfo();
					if (netInfo != null && netInfo.isConnectedOrConnecting())
						hasAccess = true;
					else
						hasAccess = false;
				}
			});
			checkNetworkThread.run();
			checkNetworkThread.join();
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

		return hasAccess;
	}

	/**
	 * Schedules RegisterActivity to open 100 ms from now and then ends the process, so the app
	 * comes back on the registration screen.
	 */
	public static void restartApp(Context context) {
		Intent mStartActivity = new Intent(context, RegisterActivity.class);
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(context,
				mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake a sleeping device; the launch waits until the device is awake.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
				mPendingIntent);
		System.exit(0);
	}

}
