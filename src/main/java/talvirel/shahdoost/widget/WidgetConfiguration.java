/*
 * Lets the user pick one item for a home-screen widget from a list built from two parallel string
 * arrays of titles and values. onCreate reads the widget ID from the launching intent, derives
 * that widget's preference key and fills the list. A click stores the chosen position under that
 * key, builds the widget view with the item's price and colour scheme, pushes it to the widget,
 * and returns RESULT_OK with the ID. The stored position is what WidgetProvider later reads back
 * to redraw the same widget.
 */
package talvirel.shahdoost.widget;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Toast;

import talvirel.shahdoost.ApplicationProvider;
import talvirel.shahdoost.R;

public class WidgetConfiguration extends ListActivity {

	public static String PREFERENCE_ID = "talvirel_widget";
	/**
	 * Pattern for the per-widget preference key: widget ID 5 gives "widget_item_5". WidgetProvider
	 * formats the same pattern, so both must stay in step.
	 */
	public static String ITEM_ID = "widget_item_%s";

	private String widgetItemID = "widget_item_0";
	private SharedPreferences preference;
	private int widgetID = 0;
	/**
	 * Parallel to itemValue: index i in each array describes the same list row, so the two arrays
	 * need the same order and length.
	 */
	private String itemTitle[];
	private String itemValue[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_configuration);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// A missing ID falls back to 0, which then yields the key "widget_item_0".
			widgetID = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			widgetItemID = String.format(ITEM_ID, widgetID);
			Log.w("Widgetconfig", widgetID + "|" + widgetItemID);
			preference = getSharedPreferences(PREFERENCE_ID, 0);
		} else {
			Toast.makeText(this,
					getString(R.string.msg_error_on_show_widget_config),
					Toast.LENGTH_SHORT).show();
			// Reports cancellation to whoever launched this activity.
			setResult(RESULT_CANCELED);
			finish();
		}

		itemValue = getResources().getStringArray(R.array.pref_widget_Value);
		itemTitle = getResources().getStringArray(R.array.pref_widget_Title);

		ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, itemTitle);
		setListAdapter(itemAdapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The same position indexes both arrays, so a row's title and its value always come from
		// the same slot.
		String title = itemTitle[position];
		String value = itemValue[position];
		Log.i("SelectedItem:", position + " From " + itemTitle.length + ":"
				+ title);
		
		//Save to preference
		SharedPreferences.Editor spEditor = preference.edit();
		// Stores the list position rather than the value, so the provider must re-read the arrays
		// to recover title and value.
		spEditor.putInt(widgetItemID, position);
		spEditor.commit();
		
		//Update widget
		ApplicationProvider app = new ApplicationProvider(this);
		String price = app.getItemPrice(value);
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
		remoteViews.setTextViewText(R.id.tvTitle, title);
		remoteViews.setTextViewText(R.id.tvPrice, price);
		// Setting widget item color
		if (position < 4) {
			remoteViews.setInt(R.id.llMain, "setBackgroundColor",
					getResources().getColor(R.color.yellow));
			remoteViews.setInt(R.id.tvTitle, "setTextColor",
					getResources().getColor(R.color.yellow));
			remoteViews.setImageViewResource(R.id.ivTitle,  R.drawable.ic_gold);
		} else if (position > 8) {
			remoteViews.setInt(R.id.llMain, "setBackgroundColor",
					getResources().getColor(R.color.green));
			remoteViews.setInt(R.id.tvTitle, "setTextColor",
					getResources().getColor(R.color.green));
			remoteViews.setImageViewResource(R.id.ivTitle,  R.drawable.ic_currency);
		} else {
			remoteViews.setInt(R.id.llMain, "setBackgroundColor",
					getResources().getColor(R.color.blue));
			remoteViews.setInt(R.id.tvTitle, "setTextColor",
					getResources().getColor(R.color.blue));
			remoteViews.setImageViewResource(R.id.ivTitle,  R.drawable.ic_coin);
		}
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		appWidgetManager.updateAppWidget(widgetID, remoteViews);
		Log.w("UpdateWidget",widgetID + "");
		// Finishing activity process
		Intent resultValue = new Intent();
		// The result carries the widget ID back, so the host knows which widget this configuration
		// applied to.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		setResult(RESULT_OK, resultValue);
		finish();
	}
}
