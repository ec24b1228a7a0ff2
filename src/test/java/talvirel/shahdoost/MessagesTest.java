/*
 * Tests the message flow: a GetMessageReceiver tick fetches queued messages into MessageDataSource
 * and posts one summary notification. MessageActivity then lists them, marks them read and cancels
 * that notification. Deleting asks for confirmation and closes the inbox once it is empty. The
 * tests also cover the stored ad text and the rule that an important message is returned only to
 * accounts with days left.
 */
package talvirel.shahdoost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import talvirel.shahdoost.data.MessageDataSource;
import talvirel.shahdoost.library.GetMessageReceiver;
import talvirel.shahdoost.model.Message;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends StandInCase {

	private ShadowNotificationManager notifications() {
		return shadowOf(context.getSystemService(NotificationManager.class));
	}

	/** Two messages queued in the stand-in for a new user, received on the alarm's tick. */
	private MessageDataSource receiveTwo(String phoneNumber) {
		// Registers the number with 30 days, queues two messages for it, and runs one receiver
		// tick. A new data source is returned to read what was stored.
		registered(phoneNumber, 30);
		standIn.queueMessage("Ali", "Rezaei", "9350000001", phoneNumber, "Gold is up today");
		standIn.queueMessage("Sara", "Karimi", "9350000002", phoneNumber, "See you at the bazaar");
		new GetMessageReceiver().onReceive(context, new Intent());
		return new MessageDataSource(context);
	}

	@Test
	public void receivedMessagesAreStoredOnceAndNotified() {
		MessageDataSource messages = receiveTwo("9122000001");
		assertEquals(2, messages.getAllMessage().size());
		assertEquals(2, messages.getUnreadMessageCount());
		// The summary notification uses tag "Title" and id 1156, and its text carries the count,
		// here 2.
		Notification notification = notifications().getNotification("Title", 1156);
		assertEquals(context.getString(R.string.msg_you_have_new_message, 2),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The ad is stored as its text and link joined by an HTML line break.
		assertEquals("Live gold prices on your home screen<br/>http://127.0.0.1/ad.html", appProvider.getAdContent());

		// A second tick must not store the same two messages again.
		new GetMessageReceiver().onReceive(context, new Intent());
		assertEquals(2, messages.getAllMessage().size());
	}

	@Test
	public void addingAMessageReturnsTheStoredRow() {
		Message message = new Message();
		message.setMessageID("m-1");
		message.setBody("Gold is up today");
		message.setFromCustomer("Ali Rezaei - 9350000001");
		// addMessage returns the stored row: the same id and body, flagged as new.
		Message stored = new MessageDataSource(context).addMessage(message);
		assertEquals("m-1", stored.getMessageID());
		assertEquals("Gold is up today", stored.getBody());
		assertTrue(stored.isNew());
	}

	@Test
	public void importantMessageComesOnlyWithDaysLeft() {
		standIn.setImportantMessage("Markets are closed on Friday");
		// The same service message is returned to an account with 30 days, and an empty string to
		// one with 0.
		registered("9122000005", 30);
		assertEquals("Markets are closed on Friday", new WebServices(context).getImportantMessage());
		registered("9122000006", 0);
		assertEquals("", new WebServices(context).getImportantMessage());
	}

	@Test
	public void inboxListsMessagesMarksThemReadAndClearsTheNotification() {
		MessageDataSource messages = receiveTwo("9122000002");
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();

		// Opening the inbox cancels the summary notification and marks every message read.
		assertNull(notifications().getNotification("Title", 1156));
		assertEquals(0, messages.getUnreadMessageCount());
		ListView list = activity.findViewById(R.id.lvMessage);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		String from = ((TextView) row.findViewById(R.id.tvFrom)).getText().toString();
		// The list order is not fixed, so either sender is accepted. The name and number appear on
		// separate lines.
		assertTrue(from, from.matches("(Ali Rezaei \n 9350000001|Sara Karimi \n 9350000002)"));
		assertFalse(((TextView) row.findViewById(R.id.tvBody)).getText().toString().isEmpty());
		assertFalse(((TextView) row.findViewById(R.id.tvSentTime)).getText().toString().isEmpty());
		assertFalse(activity.isFinishing());
		// On this first opening the rows still carry the new-message background. A second opening,
		// after they were marked read, shows the plain one.
		assertEquals(R.drawable.message_bg_new, shadowOf(row.getBackground()).getCreatedFromResId());

		activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		list = activity.findViewById(R.id.lvMessage);
		row = list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.message_bg, shadowOf(row.getBackground()).getCreatedFromResId());
	}

	@Test
	public void emptyInboxToastsAndCloses() {
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertEquals(activity.getString(R.string.msg_no_message_in_inbox), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	private static void answer(int button) {
		// Clicks a button on the latest dialog, then idles so the work the click posts has run
		// before the asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteAsksAndRemovesUntilTheInboxCloses() {
		MessageDataSource messages = receiveTwo("9122000003");
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lvMessage);

		list.getAdapter().getView(0, null, list).findViewById(R.id.ivDelete).performClick();
		// Cancelling keeps both messages. Each confirmation removes one from the store and the
		// adapter. Removing the last one toasts the empty-inbox text and finishes the screen.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, messages.getAllMessage().size());

		list.getAdapter().getView(0, null, list).findViewById(R.id.ivDelete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, messages.getAllMessage().size());
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(activity.isFinishing());

		list.getAdapter().getView(0, null, list).findViewById(R.id.ivDelete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, messages.getAllMessage().size());
		assertEquals(activity.getString(R.string.msg_no_message_in_inbox), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
