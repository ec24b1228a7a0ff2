/*
 * Robolectric tests for the home-screen widget: WidgetConfiguration saving a pick and drawing it,
 * the same activity cancelling when no widget id is given, an APPWIDGET_UPDATE broadcast redrawing
 * each widget from its saved pick, and UpdateWidgetReceiver refreshing the shown price. The
 * WidgetHost shadow replaces AppWidgetManager so that partial updates reach only widgets that have
 * already had a full update. The helpers read the drawn views back from the shadow by widget id,
 * and pick writes a choice straight into the preference file that WidgetConfiguration uses.
 */
package talvirel.shahdoost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import talvirel.shahdoost.library.UpdateWidgetReceiver;
import talvirel.shahdoost.widget.WidgetConfiguration;
import talvirel.shahdoost.widget.WidgetProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest extends StandInCase {

	/**
	 * The host's part in a partial update: the changes are applied to the views it holds for the
	 * id, and ignored while it holds none, before the widget's first full update or after a reboot.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		/**
		 * Ids that have received at least one full updateAppWidget call; partial updates are
		 * applied only to these.
		 */
		private final Set<Integer> held = new HashSet<Integer>();

		@Implementation
		protected void updateAppWidget(int appWidgetId, RemoteViews views) {
			held.add(appWidgetId);
			super.updateAppWidget(appWidgetId, views);
		}

		@Implementation
		protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
			// RemoteViews.reapply changes the existing view in place, so only the actions carried
			// by this partial update take effect.
			if (held.contains(appWidgetId))
				views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
		}
	}

	private ShadowAppWidgetManager host() {
		return shadowOf(AppWidgetManager.getInstance(context));
	}

	private String text(int widgetId, int viewId) {
		return ((TextView) host().getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	private int background(int widgetId) {
		// The background is read as a ColorDrawable, so llMain's background must be a plain color;
		// any other drawable fails here with a ClassCastException.
		return ((ColorDrawable) host().getViewFor(widgetId).findViewById(R.id.llMain).getBackground()).getColor();
	}

	private void pick(int widgetId, int position) {
		// Writes the same key WidgetConfiguration uses (ITEM_ID formatted with the widget id), so
		// a test can set a pick without the activity; commit is synchronous, so a receiver run
		// right after sees it.
		context.getSharedPreferences(WidgetConfiguration.PREFERENCE_ID, Context.MODE_PRIVATE).edit()
				.putInt(String.format(WidgetConfiguration.ITEM_ID, widgetId), position).commit();
	}

	@Test
	public void configuringANewWidgetSavesThePickAndDrawsIt() {
		// The price is stored before the activity starts because the widget shows prices from
		// ApplicationProvider's store.
		appProvider.setItemPrice(ApplicationProvider.PRM_SEKKE_NIM, "5,400,000");
		int widgetId = host().createWidget(WidgetProvider.class, R.layout.widget_layout);
		WidgetConfiguration activity = Robolectric.buildActivity(WidgetConfiguration.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
		ListView list = activity.getListView();
		// The list offers 12 items with sekke_nim at position 6, and the position itself is what
		// gets saved as the pick.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals(context.getString(R.string.sekke_nim), list.getAdapter().getItem(6));

		shadowOf(list).performItemClick(6);
		// Literal names are used here so the test also pins the file name talvirel_widget and the
		// key widget_item_<id> that lie behind WidgetConfiguration's constants.
		assertEquals(6, context.getSharedPreferences("talvirel_widget", Context.MODE_PRIVATE).getInt("widget_item_" + widgetId, -1));
		assertEquals(context.getString(R.string.sekke_nim), text(widgetId, R.id.tvTitle));
		assertEquals("5,400,000", text(widgetId, R.id.tvPrice));
		// Pick 6 gives a blue background, while the update test below shows yellow for a widget
		// without a pick and green for pick 10.
		assertEquals(context.getColor(R.color.blue), background(widgetId));
		// A configuration activity must return RESULT_OK with the same widget id and finish, or
		// the launcher does not keep the new widget.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void configurationWithoutAWidgetCancels() {
		WidgetConfiguration activity = Robolectric.buildActivity(WidgetConfiguration.class).setup().get();
		// Started without EXTRA_APPWIDGET_ID, the activity shows an error toast and finishes with
		// RESULT_CANCELED.
		assertEquals(context.getString(R.string.msg_error_on_show_widget_config), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateRedrawsEachWidgetFromItsPick() {
		// New to the host, as after a reboot, the widgets have no views there yet.
		int[] widgetIds = host().createWidgets(WidgetProvider.class, R.layout.widget_layout, 2);
		// Only the second widget gets a pick (position 10); the first has none, so the test covers
		// both the default item and a chosen one.
		pick(widgetIds[1], 10);
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
		// The broadcast is delivered on the main looper, so nothing is drawn until the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();

		// A widget without a saved pick shows bazartehran on yellow.
		assertEquals(context.getString(R.string.bazartehran), text(widgetIds[0], R.id.tvTitle));
		assertEquals(context.getColor(R.color.yellow), background(widgetIds[0]));
		assertEquals(context.getString(R.string.oil), text(widgetIds[1], R.id.tvTitle));
		assertEquals(context.getColor(R.color.green), background(widgetIds[1]));
		// Pick 10 also colors the title text green, not only the background.
		assertEquals(context.getColor(R.color.green),
				((TextView) host().getViewFor(widgetIds[1]).findViewById(R.id.tvTitle)).getCurrentTextColor());
	}

	@Test
	public void updateWidgetReceiverShowsTheCurrentPrice() {
		int widgetId = host().createWidget(WidgetProvider.class, R.layout.widget_layout);
		pick(widgetId, 1);
		// Pick 1 shows PRM_OUNCE, as the title check below confirms.
		appProvider.setItemPrice(ApplicationProvider.PRM_OUNCE, "2,650");
		// onReceive is called directly with an empty intent, so the receiver needs no action or
		// extras, and the price it draws is the one stored in ApplicationProvider.
		new UpdateWidgetReceiver().onReceive(context, new Intent());
		assertEquals("2,650", text(widgetId, R.id.tvPrice));

		// A second run with a new price must replace the shown text rather than leave the first
		// one, while the title stays ounce for pick 1.
		appProvider.setItemPrice(ApplicationProvider.PRM_OUNCE, "2,700");
		new UpdateWidgetReceiver().onReceive(context, new Intent());
		assertEquals(context.getString(R.string.ounce), text(widgetId, R.id.tvTitle));
		assertEquals("2,700", text(widgetId, R.id.tvPrice));
	}
}
