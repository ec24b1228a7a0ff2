/*
 * Shows a home screen of price rows chosen in preferences, refreshes those rows every few seconds,
 * and runs a background update at start-up and on demand. onCreate builds the repeating refresh
 * runnable, wires the settings, message and manual-update clicks, schedules the first
 * PreparingApplication run and builds the rows. generateItemRow rebuilds the rows from stored
 * preferences and restarts the refresh loop. PreparingApplication shows a blocking dialog, fetches
 * account time and prices when agreement and internet allow, then rebuilds the rows and toasts the
 * outcome. The preparingApplication field is shared by the click handler, the start-up runnable
 * and the back and destroy handlers, and a new task starts only when the current one is not
 * running.
 */
package talvirel.shahdoost;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import talvirel.shahdoost.library.PriceItemRow;
import talvirel.shahdoost.library.StartupReceiver;
import talvirel.shahdoost.notification.NotificationTools;

public class MainActivity extends Activity {
	/**
	 * True for 2000 ms after a first back press; a second press inside that window cancels the
	 * update task and exits.
	 */
	private boolean doubleBackPressed = false;
	/**
	 * Starts as an unexecuted task so getStatus() reports PENDING before any run, letting the
	 * first status check launch a task instead of failing on null.
	 */
	private PreparingApplication preparingApplication = new PreparingApplication();
	/**
	 * Set once the StartupReceiver service is found running or has been sent a broadcast; it is
	 * never reset, so the scan and broadcast stop after the first success.
	 */
	private Boolean isServiceRunning = false;
	private ApplicationProvider appProvider;
	private LinearLayout llPriceRow;
	/**
	 * Held in a field so the runnable can post itself again and generateItemRow can remove it by
	 * reference.
	 */
	private Runnable runShowPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appProvider = new ApplicationProvider(getBaseContext());
		NotificationTools notificationTools = new NotificationTools(getApplicationContext());
		notificationTools.notificationRunner.run();
		llPriceRow = (LinearLayout) findViewById(R.id.llPriceRows);
		// Refreshes every PriceItemRow child and then posts itself again, so it keeps repeating
		// every TIME_THREE_SECONDS until it is removed from llPriceRow's queue.
		runShowPrice = new Runnable() {
			public void run() {
				for (int i = 0; i < llPriceRow.getChildCount(); i++) {
					View childView = llPriceRow.getChildAt(i);
					if (childView instanceof PriceItemRow) {
						PriceItemRow childRow = (PriceItemRow) childView;
						childRow.setPrice();
					}
				}
				// Same instance is reposted, so removeCallbacks(runShowPrice) in generateItemRow
				// can stop this chain.
				llPriceRow.postDelayed(runShowPrice, ApplicationProvider.TIME_THREE_SECONDS);
			}
		};
		// When created get app version from AndroidManifest and set to
		// tvTitle_AppName in format: AppName - VersionName
		try {
			// String.valueOf turns a null versionName into the text "null" instead of throwing.
			String appVersion = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			TextView tvTitle_AppName = (TextView) findViewById(R.id.tvTitle_AppName);
			tvTitle_AppName.setText(getString(R.string.app_name) + " - " + appVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When click to SttingButton, create Setting Activity
		findViewById(R.id.llSetting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent settingIntent = new Intent(MainActivity.this, SettingsActivity.class);
				startActivity(settingIntent);
			}
		});
		// When click to MessageButton, create Message Activity
		findViewById(R.id.messageBlock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The message count is read from the title text of the message block; empty
					// text means there is nothing to open.
					TextView tvTitle_MessageCount = (TextView) findViewById(R.id.messageBlock).findViewById(R.id.tvTitle);
					String numberOfMessage = tvTitle_MessageCount.getText().toString();
					if (numberOfMessage.length() > 0) {
						Intent messageIntent = new Intent(MainActivity.this, MessageActivity.class);
						startActivity(messageIntent);
					} else
						Toast.makeText(MainActivity.this, R.string.msg_no_message_in_inbox, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, R.string.msg_no_message_in_inbox, Toast.LENGTH_SHORT).show();
				}
			}

		});
		// When click to Manual update, check status async task. then run it.
		findViewById(R.id.utsUpdateTime).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("Status", preparingApplication.getStatus().toString());
				if (preparingApplication.getStatus() != AsyncTask.Status.RUNNING) {
					// A fresh instance is needed because an AsyncTask can be executed only once;
					// reusing a finished one would throw.
					preparingApplication = new PreparingApplication();
					preparingApplication.execute();
				}
			}
		});
		// When created, check async task status. if is not running run it.
		Handler handler = new Handler();
		Runnable preparingApplicationTask = new Runnable() {
			@Override
			public void run() {
				Log.i("Status", preparingApplication.getStatus().toString());
				if (preparingApplication.getStatus() != AsyncTask.Status.RUNNING) {
					preparingApplication = new PreparingApplication();
					preparingApplication.execute();
				}
			}
		};
		// Posting, even with a 1 ms delay, defers the first run until onCreate has returned, so
		// the progress dialog opens over a created activity.
		handler.postDelayed(preparingApplicationTask, 1);
		// Rows are built at once from stored preferences, before the first update finishes, and
		// built again by onResume and onPostExecute.
		generateItemRow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the rows on every return to the screen, so changes made in SettingsActivity
		// appear; on first launch this runs right after onCreate's own call.
		generateItemRow();
	}

	@Override
	public void onBackPressed() {
		if (doubleBackPressed) {
			// cancel(true) may interrupt the background thread, and onPostExecute is then skipped.
			preparingApplication.cancel(true);
			super.onBackPressed();
		} else {
			doubleBackPressed = true;
			Toast.makeText(this, R.string.press_back_to_exit, Toast.LENGTH_SHORT).show();
			Handler handler = new Handler();
			Runnable doubleBackTimer = new Runnable() {
				@Override
				public void run() {
					doubleBackPressed = false;
				}
			};
			// Clears the flag after 2000 ms, so a slower second press counts as a new first press.
			handler.postDelayed(doubleBackTimer, 2000);
		}
	}

	@Override
	protected void onDestroy() {
		preparingApplication.cancel(true);
		// A cancelled task never reaches onPostExecute, so its dialog is dismissed here.
		if (preparingApplication.pdPreparing != null) preparingApplication.pdPreparing.dismiss();
		super.onDestroy();
	}

	/**
	 * Rebuilds the rows from twelve preference slots: four gold slots passed 1 to PriceItemRow,
	 * five coin slots passed 0 and three other slots passed 2. Each slot is read with getItemRow;
	 * any value containing "none" is skipped, and the others become rows in slot order, titled by
	 * getItemTitle. For example, if only GOLD_ROW2 and COIN_ROW1 hold items, two rows are added in
	 * that order.
	 */
	private void generateItemRow() {
		int tileSize = getResources().getDimensionPixelSize(R.dimen.tile_size);
		int blockPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
		// Old rows are cleared first; otherwise each call from onCreate, onResume or onPostExecute
		// would append another set.
		llPriceRow.removeAllViews();
		// One params object serves all rows: full width, tile_size tall, with default_padding
		// below each row.
		LinearLayout.LayoutParams layoutPrice = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tileSize);
		layoutPrice.bottomMargin = blockPadding;
		String itemRow = appProvider.getItemRow(appProvider.PRF_ITEM_GOLD_ROW1);
		// This is a substring test, so any stored value that contains "none" anywhere hides its
		// row.
		if (!itemRow.contains("none")) {
			PriceItemRow priceItemRow = new PriceItemRow(this.getBaseContext(), 1);
			priceItemRow.setLayoutParams(layoutPrice);
			priceItemRow.setItemPropertyName(itemRow);
			priceItemRow.setItemTitle(appProvider.getItemTitle(itemRow));
			llPriceRow.addView(priceItemRow);
		}
		itemRow = appProvider.getItemRow(appProvider.PRF_ITEM_GOLD_ROW2);
		if (!itemRow.contains("none")) {
			PriceItemRow priceItemRow = new PriceItemRow(this.getBaseContext(), 1);
			priceItemRow.setLayoutParams(layoutPrice);
			priceItemRow.setItemPropertyName(itemRow);
			priceItemRow.setItemTitle(appProvider.getItemTitle(itemRow));
			llPriceRow.addView(priceItemRow);
		}
		itemRow = appProvider.getItemRow(appProvider.PRF_ITEM_GOLD_ROW3);
		if (!itemRow.contains("none")) {
			PriceItemRow priceItemRow = new PriceItemRow(this.getBaseContext(), 1);
			priceItemRow.setLayoutParams(layoutPrice);
			priceItemRow.setItemPropertyName(itemRow);
			priceItemRow.setItemTitle(appProvider.getItemTitle(itemRow));
			llPriceRow.addView(priceItemRow);
		}
		itemRow = appProvider.getItemRow(appProvider.PRF_ITEM_GOLD_ROW4);
		if (!itemRow.contains("none")) {
			PriceItemRow priceItemRow = new PriceItemRow(this.getBaseContext(), 1);
			priceItemRow.setLayoutParams(layoutPrice);
			priceItemRow.setItemPropertyName(itemRow);
			priceItemRow.setItemTitle(appProvider.getItemTitle(itemRow));
			llPriceRow.addView(priceItemRow);
		}
		itemRow = appProvider.getItemRow(appProvider.PRF_ITEM_COIN_ROW1);
		if (!itemRow.contains("none")) {
			PriceItemRow priceItemRow = new PriceItemRow(this.getBaseContext(), 0);
			priceItemRow.setLayoutParams(layoutPrice);
			priceItemRow.setItemPropertyName(itemRow);
			priceItemRow.setItemTitle(appProvider.getItemTitle(itemRow));
			llPriceRow.addView(priceItemRow);
		}
		itemRow = appProvider.getItemRow(appProvider.PRF_ITEM_COIN_ROW2);
		if (!itemRow.contains("none")) {
			PriceItemRow priceItemRow = new PriceItemRow(this.getBaseContext(), 0);
			priceItemRow.setLayoutParams(layoutPrice);
			priceItemRow.setItemPropertyName(itemRow);
			priceItemRow.setItemTitle(appProvider.getItemTitle(itemRow));
			llPriceRow.addView(priceItemRow);
		}
		itemRow = appProvider.getItemRow(appProvider.PRF_ITEM_COIN_ROW3);
		if (!itemRow.contains("none")) {
			PriceItemRow priceItemRow = new PriceItemRow(this.getBaseContext(), 0);
			priceItemRow.setLayoutParams(layoutPrice);
			priceItemRow.setItemPropertyName(itemRow);
			priceItemRow.setItemTitle(appProvider.getItemTitle(itemRow));
			llPriceRow.addView(priceItemRow);
		}
		itemRow = appProvider.getItemRow(appProvider.PRF_ITEM_COIN_ROW4);
		if (!itemRow.contains("none")) {
			PriceItemRow priceItemRow = new PriceItemRow(this.getBaseContext(), 0);
			priceItemRow.setLayoutParams(layoutPrice);
			priceItemRow.setItemPropertyName(itemRow);
			priceItemRow.setItemTitle(appProvider.getItemTitle(itemRow));
			llPriceRow.addView(priceItemRow);
		}
		itemRow = appProvider.getItemRow(appProvider.PRF_ITEM_COIN_ROW5);
		if (!itemRow.contains("none")) {
			PriceItemRow priceItemRow = new PriceItemRow(this.getBaseContext(), 0);
			priceItemRow.setLayoutParams(layoutPrice);
			priceItemRow.setItemPropertyName(itemRow);
			priceItemRow.setItemTitle(appProvider.getItemTitle(itemRow));
			llPriceRow.addView(priceItemRow);
		}
		itemRow = appProvider.getItemRow(appProvider.PRF_ITEM_OTHER_ROW1);
		if (!itemRow.contains("none")) {
			PriceItemRow priceItemRow = new PriceItemRow(this.getBaseContext(), 2);
			priceItemRow.setLayoutParams(layoutPrice);
			priceItemRow.setItemPropertyName(itemRow);
			priceItemRow.setItemTitle(appProvider.getItemTitle(itemRow));
			llPriceRow.addView(priceItemRow);
		}
		itemRow = appProvider.getItemRow(appProvider.PRF_ITEM_OTHER_ROW2);
		if (!itemRow.contains("none")) {
			PriceItemRow priceItemRow = new PriceItemRow(this.getBaseContext(), 2);
			priceItemRow.setLayoutParams(layoutPrice);
			priceItemRow.setItemPropertyName(itemRow);
			priceItemRow.setItemTitle(appProvider.getItemTitle(itemRow));
			llPriceRow.addView(priceItemRow);
		}
		itemRow = appProvider.getItemRow(appProvider.PRF_ITEM_OTHER_ROW3);
		if (!itemRow.contains("none")) {
			PriceItemRow priceItemRow = new PriceItemRow(this.getBaseContext(), 2);
			priceItemRow.setLayoutParams(layoutPrice);
			priceItemRow.setItemPropertyName(itemRow);
			priceItemRow.setItemTitle(appProvider.getItemTitle(itemRow));
			llPriceRow.addView(priceItemRow);
		}
		// Fire refresh price event...
		llPriceRow.removeCallbacks(runShowPrice);
		// Because the old callback was removed above, only one refresh chain is active; the row
		// prices update right away and then every TIME_THREE_SECONDS.
		llPriceRow.post(runShowPrice);
	}

	/**
	 * Runs the update off the main thread and returns true only when the agreement is accepted,
	 * internet is available and no exception was thrown.
	 */
	private class PreparingApplication extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog pdPreparing;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdPreparing = new ProgressDialog(MainActivity.this);
			pdPreparing.setMessage(getString(R.string.update_inproccess));
			// The dialog cannot be dismissed by the user, so it blocks the screen until
			// onPostExecute or onDestroy dismisses it.
			pdPreparing.setCancelable(false);
			pdPreparing.setCanceledOnTouchOutside(false);
			pdPreparing.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean isSuccess = false;
			try {
				// A local provider built with the activity context shadows the field; stored
				// values are read and written through it.
				ApplicationProvider appProvider = new ApplicationProvider(MainActivity.this);
				// When either check fails, the task returns false and the error toast is shown.
				if (appProvider.getIsAcceptAgreement() && appProvider.getHasInternet()) {
					WebServices webServices = new WebServices(MainActivity.this);
					String mobileNumber = appProvider.getMobileNumber();
					String deviceID = appProvider.getDeviceID();
					// If the number is unset (the default "0") or the id empty, the web calls are
					// skipped, yet the run still reports success.
					if (mobileNumber.length() > 1 && deviceID.length() > 0) {
						int remainTime = webServices.getRemainAccountTime(mobileNumber);
						// The remaining account time is stored before the price list is requested,
						// so it is still saved if getPriceList throws.
						appProvider.setRemainAccount(remainTime);
						webServices.getPriceList(mobileNumber, deviceID);
					}
					NotificationTools notificationTools = new NotificationTools(MainActivity.this);
					notificationTools.notificationRunner.run();
					if (!isServiceRunning) {
						ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
						// Scans every running service for one whose class name equals
						// StartupReceiver.
						for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
							if (StartupReceiver.class.getName().equals(service.service.getClassName())) isServiceRunning = true;
						if (!isServiceRunning) {
							Intent intentStartupReceiver = new Intent(MainActivity.this, StartupReceiver.class);
							// With no match, an explicit broadcast is sent to StartupReceiver and
							// the flag is set without checking again.
							sendBroadcast(intentStartupReceiver);
							isServiceRunning = true;
						}
					}
					isSuccess = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, from the web calls or the service scan, turns the result into the
				// error toast.
				isSuccess = false;
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isComplete) {
			super.onPostExecute(isComplete);
			pdPreparing.dismiss();
			// Nulling the dialog lets onDestroy skip a dialog that was already dismissed.
			pdPreparing = null;
			// Rows are rebuilt whether or not the update succeeded, so they use whatever the
			// provider now holds.
			generateItemRow();
			if (isComplete) Toast.makeText(getBaseContext(), R.string.msg_manualy_update_completed, Toast.LENGTH_SHORT).show();
			else Toast.makeText(getBaseContext(), R.string.msg_manualy_update_error, Toast.LENGTH_SHORT).show();
		}
	}
}
