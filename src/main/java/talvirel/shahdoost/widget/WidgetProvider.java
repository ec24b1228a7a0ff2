/*
 * Redraws each requested widget from the position its configuration screen saved. For every ID it
 * formats the same preference key that WidgetConfiguration writes and reads the position, or 0 if
 * none was saved. It then looks up the title and value in the parallel arrays, fetches the price
 * and applies the same colour bands before pushing the views. It shares the preference file name
 * and key pattern with WidgetConfiguration, so a change to either must be made in both classes.
 */
package talvirel.shahdoost.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import talvirel.shahdoost.ApplicationProvider;
import talvirel.shahdoost.R;

public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int widgetID : appWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);
			String[] itemTitle = context.getResources().getStringArray(R.array.pref_widget_Title);
			String[] itemValue = context.getResources().getStringArray(R.array.pref_widget_Value);
			SharedPreferences preference = context.getSharedPreferences(WidgetConfiguration.PREFERENCE_ID, 0);
			String widgetItemID = String.format(WidgetConfiguration.ITEM_ID, widgetID);
			// A widget whose key was never written reads 0 and shows the first item in the yellow
			// scheme.
			int position = preference.getInt(widgetItemID, 0);
			String title = itemTitle[position];
			String value = itemValue[position];
			ApplicationProvider app = new ApplicationProvider(context);
			
			// The price is looked up by the item's value string, not by its title.
			String price = app.getItemPrice(value);
			remoteViews.setTextViewText(R.id.tvTitle, title);
			remoteViews.setTextViewText(R.id.tvPrice, price);
			// Setting widget item color
			if (position < 4) {
				remoteViews.setInt(R.id.llMain, "setBackgroundColor",
						context.getResources().getColor(R.color.yellow));
				remoteViews.setInt(R.id.tvTitle, "setTextColor",
						context.getResources().getColor(R.color.yellow));
				remoteViews.setImageViewResource(R.id.ivTitle,  R.drawable.ic_gold);
			} else if (position > 8) {
				remoteViews.setInt(R.id.llMain, "setBackgroundColor",
						context.getResources().getColor(R.color.green));
				remoteViews.setInt(R.id.tvTitle, "setTextColor",
						context.getResources().getColor(R.color.green));
				remoteViews.setImageViewResource(R.id.ivTitle,  R.drawable.ic_currency);
			} else {
				remoteViews.setInt(R.id.llMain, "setBackgroundColor",
						context.getResources().getColor(R.color.blue));
				remoteViews.setInt(R.id.tvTitle, "setTextColor",
						context.getResources().getColor(R.color.blue));
				remoteViews.setImageViewResource(R.id.ivTitle,  R.drawable.ic_coin);
			}
			// A full update, since the host ignores a partial one while it holds no views for the
			// widget, as after a reboot.
			appWidgetManager.updateAppWidget(widgetID, remoteViews);
		}
	}
}
