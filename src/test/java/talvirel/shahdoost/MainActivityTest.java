/*
 * Tests MainActivity end to end against the service: price rows and their change indicators, the
 * update tile's date, time and error states, the message and setting tiles, the news row, and the
 * back-to-exit window. Time is advanced on the paused main looper, so switcher ticks and
 * per-minute refreshes happen on demand. Views are found by id where the layout has ids, and by
 * child position inside rows and tiles where it does not. These helpers therefore break if the
 * layout order changes.
 */
package talvirel.shahdoost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import talvirel.shahdoost.data.MessageDataSource;
import talvirel.shahdoost.library.GetPriceReceiver;
import talvirel.shahdoost.library.LogoSwitcher;
import talvirel.shahdoost.library.NewsRow;
import talvirel.shahdoost.library.UpdateTimeSwitcher;
import talvirel.shahdoost.model.Message;

/**
 * The DeviceViewAnimator shadow lets the logo switcher actually change its displayed child.
 * Without it, the closed-screen check on the logo would pass whether or not the tile stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.DeviceViewAnimator.class)
public class MainActivityTest extends StandInCase {

	/** Overrides nothing, so Android's own ViewAnimator moves the displayed child as on a device. */
	@Implements(ViewAnimator.class)
	public static class DeviceViewAnimator extends ShadowViewGroup {
	}

	private MainActivity launchAndUpdate() throws Exception {
		// The screen runs an update on start and toasts its outcome, success or error. Waiting for
		// any toast marks that update as finished.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return activity;
	}

	/**
	 * Moves the looper clock forward, running every scheduled tick and timer that falls due within
	 * the span.
	 */
	private static void idleFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** The text that a switcher shows. */
	private static CharSequence shown(View switcher) {
		return ((TextView) ((TextSwitcher) switcher).getCurrentView()).getText();
	}

	/** The price row titled with the item's title: change tile, price tile, icon tile. */
	private ViewGroup row(MainActivity activity, String itemName) {
		// A row's second tile holds the price switcher and then the item title. A row matches when
		// that title equals the item's configured title. If no row matches, the test fails with an
		// AssertionError.
		LinearLayout rows = activity.findViewById(R.id.llPriceRows);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			if (((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(1)).getText().equals(appProvider.getItemTitle(itemName)))
				return row;
		}
		throw new AssertionError("no row for " + itemName);
	}

	private static CharSequence price(ViewGroup row) {
		// The price tile's first child is the TextSwitcher whose current view holds the price.
		return shown(((ViewGroup) row.getChildAt(1)).getChildAt(0));
	}

	private static TextView change(ViewGroup row) {
		// The first child of the change tile is the switcher that shows the signed change.
		return (TextView) ((TextSwitcher) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getCurrentView();
	}

	private static NewsRow newsRow(MainActivity activity) {
		// Searches only the direct children of the layout's root, so a NewsRow nested deeper would
		// not be found.
		ViewGroup content = activity.findViewById(android.R.id.content);
		ViewGroup screen = (ViewGroup) content.getChildAt(0);
		for (int i = 0; i < screen.getChildCount(); i++)
			if (screen.getChildAt(i) instanceof NewsRow)
				return (NewsRow) screen.getChildAt(i);
		throw new AssertionError("no news row");
	}

	/** The switcher that shows the news titles. */
	private static View news(NewsRow newsRow) {
		return ((ViewGroup) newsRow.getChildAt(0)).getChildAt(0);
	}

	private int colour(View view) {
		// Assumes the view's background is a plain ColorDrawable. Any other background fails the
		// cast.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void fetchedPricesShowInTheirRowsWithTheirChange() throws Exception {
		registered("9121000001", 30);
		// With this other row set to none, the screen is expected to build 11 price rows.
		appProvider.setItemRow(ApplicationProvider.PRF_ITEM_OTHER_ROW2, "none");
		MainActivity activity = launchAndUpdate();
		assertEquals(activity.getString(R.string.msg_manualy_update_completed), ShadowToast.getTextOfLatestToast());
		// The title shows the app name followed by " - 1.0", the version in this build.
		assertEquals(activity.getString(R.string.app_name) + " - 1.0", ((TextView) activity.findViewById(R.id.tvTitle_AppName)).getText());

		assertEquals(11, ((LinearLayout) activity.findViewById(R.id.llPriceRows)).getChildCount());
		assertEquals("2,650", price(row(activity, ApplicationProvider.PRM_OUNCE)).toString());
		assertEquals("10,300,000", price(row(activity, ApplicationProvider.PRM_SEKKE_JAD)).toString());
		assertEquals(activity.getColor(R.color.yellow), colour(row(activity, ApplicationProvider.PRM_OUNCE).getChildAt(1)));
		assertEquals(activity.getColor(R.color.blue), colour(row(activity, ApplicationProvider.PRM_SEKKE_JAD).getChildAt(1)));
		assertEquals(activity.getColor(R.color.green), colour(row(activity, ApplicationProvider.PRM_SILVER).getChildAt(1)));

		// The change is shown against the previously shown price. From 2,650 to 2,700 it reads "+
		// 50.00" in change_plus. Then 2,700 to 2,550 reads "-150.00" in change_minus, measured
		// from 2,700, not the first price. Three seconds lets the switchers swap.
		standIn.setPrice(ApplicationProvider.PRM_OUNCE, "2,700");
		new GetPriceReceiver().onReceive(context, new Intent());
		idleFor(Duration.ofSeconds(3));
		ViewGroup ounce = row(activity, ApplicationProvider.PRM_OUNCE);
		assertEquals("2,700", price(ounce).toString());
		assertEquals("+ 50.00", change(ounce).getText().toString());
		assertEquals(activity.getColor(R.color.change_plus), change(ounce).getCurrentTextColor());

		standIn.setPrice(ApplicationProvider.PRM_OUNCE, "2,550");
		new GetPriceReceiver().onReceive(context, new Intent());
		idleFor(Duration.ofSeconds(3));
		assertEquals("-150.00", change(ounce).getText().toString());
		assertEquals(activity.getColor(R.color.change_minus), change(ounce).getCurrentTextColor());
	}

	@Test
	public void expiredAccountGetsNoPricesAndTheUpdateTileTurnsRed() throws Exception {
		// With zero days left, the update still completes, but every price shows 0.
		registered("9121000002", 0);
		MainActivity activity = launchAndUpdate();
		assertEquals(0, appProvider.getRemainAccount());
		assertEquals("0", price(row(activity, ApplicationProvider.PRM_OUNCE)).toString());

		UpdateTimeSwitcher updateTile = activity.findViewById(R.id.utsUpdateTime);
		// The update tile is still gray after two minutes. By the third minute it turns opaque
		// red, 0xffff0000, and shows the expired-account text.
		idleFor(Duration.ofMinutes(2));
		assertEquals(activity.getColor(R.color.gray), colour(updateTile));
		idleFor(Duration.ofMinutes(1));
		assertEquals(0xffff0000, colour(updateTile));
		assertEquals(activity.getString(R.string.msg_account_expired), ((TextView) updateTile.getChildAt(1)).getText());
	}

	@Test
	public void updateFailsWithoutTheAgreementOrTheService() throws Exception {
		// A number without an accepted agreement gives the error toast. So does an accepted
		// agreement without internet, which also turns the tile red with the no-connection text.
		appProvider.setMobileNumber("9121000003");
		appProvider.setHasInternet(true);
		MainActivity activity = launchAndUpdate();
		assertEquals(activity.getString(R.string.msg_manualy_update_error), ShadowToast.getTextOfLatestToast());

		// The toast record is cleared so the next wait sees only the second launch's toast.
		// Otherwise idleUntil would return at once on the old one.
		ShadowToast.reset();
		appProvider.setIsAcceptAgreement(true);
		appProvider.setHasInternet(false);
		activity = launchAndUpdate();
		assertEquals(activity.getString(R.string.msg_manualy_update_error), ShadowToast.getTextOfLatestToast());
		UpdateTimeSwitcher updateTile = activity.findViewById(R.id.utsUpdateTime);
		assertEquals(0xffff0000, colour(updateTile));
		assertEquals(activity.getString(R.string.msg_no_internet_connection), ((TextView) updateTile.getChildAt(1)).getText());
	}

	@Test
	public void updateTileCyclesTheStoredDateAndTime() throws Exception {
		// The tile alternates between the stored date and time. Three samples taken three seconds
		// apart must show both strings and nothing else.
		appProvider.setUpdateTime(new String[] {"2026/12/16", "10:20:30"});
		MainActivity activity = launchAndUpdate();
		UpdateTimeSwitcher updateTile = activity.findViewById(R.id.utsUpdateTime);
		Set<String> seen = new HashSet<String>();
		for (int tick = 0; tick < 3; tick++) {
			seen.add(shown(updateTile.getChildAt(0)).toString());
			idleFor(Duration.ofSeconds(3));
		}
		assertEquals(Set.of("2026/12/16", "10:20:30"), seen);
	}

	@Test
	public void messageTileCountsMessagesAndOpensTheInbox() throws Exception {
		MainActivity activity = launchAndUpdate();
		// With an empty inbox, a tap only toasts and starts no activity.
		activity.findViewById(R.id.messageBlock).performClick();
		assertEquals(activity.getString(R.string.msg_no_message_in_inbox), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		MessageDataSource messages = new MessageDataSource(context);
		for (String id : new String[] {"1", "2"}) {
			Message message = new Message();
			message.setMessageID(id);
			message.setFromCustomer("Ali Rezaei - 9350000000");
			messages.addMessage(message);
		}
		// The tile refreshes its count once a minute. Two unread messages show as the new_message
		// text with 2, and once all are read the title shows just "2".
		idleFor(Duration.ofMinutes(1));
		TextView count = activity.findViewById(R.id.messageBlock).findViewById(R.id.tvTitle);
		assertEquals(activity.getString(R.string.new_message, 2), count.getText());
		activity.findViewById(R.id.messageBlock).performClick();
		assertEquals(MessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		messages.setAllRead();
		idleFor(Duration.ofMinutes(1));
		assertEquals("2", count.getText());
	}

	@Test
	public void settingTileOpensTheSettings() throws Exception {
		MainActivity activity = launchAndUpdate();
		activity.findViewById(R.id.llSetting).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newsRowCyclesTheStoredNewsAndOpensTheSite() throws Exception {
		// News is stored colon-terminated. The row shows the first title and moves to the second
		// within 25 seconds, and a tap opens the news site in a browser.
		appProvider.setNews("first title:second title:");
		MainActivity activity = launchAndUpdate();
		NewsRow newsRow = newsRow(activity);
		View news = news(newsRow);
		assertEquals("first title", shown(news).toString());
		idleFor(Duration.ofSeconds(25));
		assertEquals("second title", shown(news).toString());

		newsRow.performClick();
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://tala.ir", browse.getDataString());
	}

	@Test
	public void closedScreenStopsItsTiles() throws Exception {
		appProvider.setNews("first title:");
		appProvider.setHasInternet(true);
		// The controller is kept so the screen can be paused, stopped and destroyed. Views are
		// captured before destruction.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		MainActivity activity = screen.get();
		ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.messageBlock).getParent();
		TextView messageCount = activity.findViewById(R.id.messageBlock).findViewById(R.id.tvTitle);
		TextView updateTitle = (TextView) ((ViewGroup) activity.findViewById(R.id.utsUpdateTime)).getChildAt(1);
		// The logo tile is found as the fourth child of the tiles container, by position.
		ViewAnimator logo = (ViewAnimator) tiles.getChildAt(3);
		View news = news(newsRow(activity));
		screen.pause().stop().destroy();

		// After destruction, the new message, news and lost connection must not reach the views.
		// The logo keeps its child, the count stays blank, the update title stays unchanged, and
		// the news stays on the first title.
		int logoShown = logo.getDisplayedChild();
		Message message = new Message();
		message.setMessageID("1");
		new MessageDataSource(context).addMessage(message);
		appProvider.setNews("later title:");
		appProvider.setHasInternet(false);
		idleFor(Duration.ofSeconds(3));
		assertEquals(logoShown, logo.getDisplayedChild());
		idleFor(Duration.ofMinutes(1));
		assertEquals("", messageCount.getText().toString());
		assertEquals(activity.getString(R.string.update), updateTitle.getText().toString());
		assertEquals("first title", shown(news).toString());
	}

	@Test
	public void logoTileKeepsTheAttributesOfItsLayout() {
		// The constructor must pass the layout's attributes to its superclass, so a content
		// description given in the layout survives.
		AttributeSet attributes = Robolectric.buildAttributeSet().addAttribute(android.R.attr.contentDescription, "logo").build();
		assertEquals("logo", new LogoSwitcher(context, attributes).getContentDescription());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		MainActivity activity = launchAndUpdate();
		// The first press only toasts. After two seconds the exit window has passed, so the next
		// press starts a new window rather than exiting, and an immediate third press finishes the
		// screen.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.press_back_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		idleFor(Duration.ofSeconds(2));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
