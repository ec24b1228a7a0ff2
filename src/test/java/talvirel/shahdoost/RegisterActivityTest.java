/*
 * Walks RegisterActivity's four stages: number entry, code entry, name entry and agreement, each a
 * frame whose visibility marks the current stage. Codes are read back from standIn's SMS log, and
 * details reach the service through WebServices. Some tests call WebServices directly before
 * launch, so the activity opens at a later stage with the service already holding a code or user
 * details. The last two tests cover accepting the agreement, which restarts into MainActivity, and
 * forwarding when it was accepted earlier.
 */
package talvirel.shahdoost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import talvirel.shahdoost.activation.RegisterActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends StandInCase {

	private RegisterActivity launch() {
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	private static void type(RegisterActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(RegisterActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String lastCode(String phoneNumber) {
		// Scans the log from newest to oldest for a line prefixed "SMS to <number>: " and returns
		// the text after its last space. It returns null until such a line exists, which is what
		// idleUntil polls on.
		List<String> log = standIn.smsLog();
		for (int i = log.size() - 1; i >= 0; i--)
			if (log.get(i).startsWith("SMS to " + phoneNumber + ": "))
				return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
		return null;
	}

	private static boolean shown(RegisterActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void firstStepChecksTheNumber() {
		RegisterActivity activity = launch();
		// Ten digits leaves the button disabled. Eleven digits starting with 08 enables it, but a
		// click shows the invalid-number message. A valid 09 number opens a confirmation dialog
		// that shows the number without its leading zero, and the first step stays visible until
		// the user confirms.
		type(activity, R.id.etMobileNumber, "0912345678");
		assertFalse(activity.findViewById(R.id.btnGetActivation).isEnabled());

		type(activity, R.id.etMobileNumber, "08123456789");
		assertTrue(activity.findViewById(R.id.btnGetActivation).isEnabled());
		activity.findViewById(R.id.btnGetActivation).performClick();
		assertEquals(activity.getString(R.string.msg_number_not_valid), text(activity, R.id.tvFirstStepMessage));

		type(activity, R.id.etMobileNumber, "09123456789");
		activity.findViewById(R.id.btnGetActivation).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("9123456789"));
		assertTrue(shown(activity, R.id.flFirstStep));
	}

	@Test
	public void confirmedNumberIsStoredAndGetsACode() throws Exception {
		RegisterActivity activity = launch();
		type(activity, R.id.etMobileNumber, "09120000001");
		activity.findViewById(R.id.btnGetActivation).performClick();
		// Confirming stores the number without its leading zero, switches to the second step, and
		// requests a code that later appears in the SMS log.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("9120000001", appProvider.getMobileNumber());
		assertTrue(shown(activity, R.id.flSecondStep));
		assertFalse(shown(activity, R.id.flFirstStep));
		assertEquals(activity.getString(R.string.msg_register_step_2, "9120000001"), text(activity, R.id.tvSendActiveTitle));
		idleUntil(() -> lastCode("9120000001") != null);
	}

	@Test
	public void rightCodeMovesOnAndResendWaitsTenSeconds() throws Exception {
		standIn.giveDays("9120000002", 0);
		appProvider.setMobileNumber("9120000002");
		// A stored number makes the screen open directly at the second step.
		RegisterActivity activity = launch();
		assertTrue(shown(activity, R.id.flSecondStep));

		activity.findViewById(R.id.tvSendAgain).performClick();
		assertFalse(shown(activity, R.id.tvSendAgain));
		// The resend link hides on click. The test waits until the code is logged and the progress
		// dialog has closed, then checks that the link stays hidden at nine seconds and returns at
		// ten.
		idleUntil(() -> lastCode("9120000002") != null && ShadowAlertDialog.getLatestDialog() != null
				&& !ShadowAlertDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertFalse(shown(activity, R.id.tvSendAgain));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shown(activity, R.id.tvSendAgain));

		// A four-character code keeps the send button disabled. The logged code moves the screen
		// to the final step.
		type(activity, R.id.etActivationCode, "1234");
		assertFalse(activity.findViewById(R.id.btnSendActivation).isEnabled());
		type(activity, R.id.etActivationCode, lastCode("9120000002"));
		activity.findViewById(R.id.btnSendActivation).performClick();
		idleUntil(() -> shown(activity, R.id.flFinalStep));
		assertFalse(shown(activity, R.id.flSecondStep));
	}

	@Test
	public void wrongCodeStaysOnSecondStep() throws Exception {
		appProvider.setMobileNumber("9120000003");
		// The code is requested before launch so the log already holds it. The wrong guess is
		// chosen to differ from it, using 88888 only when the sent code is 99999.
		new WebServices(context).getActivationCode("9120000003");
		RegisterActivity activity = launch();
		String wrong = lastCode("9120000003").equals("99999") ? "88888" : "99999";
		type(activity, R.id.etActivationCode, wrong);
		activity.findViewById(R.id.btnSendActivation).performClick();
		idleUntil(() -> text(activity, R.id.tvSendActiveTitle).equals(activity.getString(R.string.msg_active_code_not_valid)));
		assertTrue(shown(activity, R.id.flSecondStep));
		assertFalse(shown(activity, R.id.flFinalStep));
	}

	@Test
	public void saveSendsTheDetailsAndShowsTheAgreement() throws Exception {
		appProvider.setMobileNumber("9120000004");
		WebServices webServices = new WebServices(context);
		webServices.getActivationCode("9120000004");
		// Details stored ahead of time prefill the name fields once the code is accepted.
		webServices.setUserDetail("9120000004", "Old", "Name");
		RegisterActivity activity = launch();
		type(activity, R.id.etActivationCode, lastCode("9120000004"));
		activity.findViewById(R.id.btnSendActivation).performClick();
		idleUntil(() -> shown(activity, R.id.flFinalStep));
		assertEquals("Old", text(activity, R.id.etFirstName));

		// Empty names disable Save. After saving, the agreement page loads, and the service record
		// holds the new names, the device ID and version MO-1.0.
		type(activity, R.id.etFirstName, "");
		type(activity, R.id.etLastName, "");
		assertFalse(activity.findViewById(R.id.btnSave).isEnabled());
		type(activity, R.id.etFirstName, "مریم");
		type(activity, R.id.etLastName, "احمدی");
		activity.findViewById(R.id.btnSave).performClick();
		idleUntil(() -> shown(activity, R.id.flAgreement));

		assertFalse(shown(activity, R.id.flFinalStep));
		assertEquals("http://mobile.example/talvirel/application/agreement.html",
				shadowOf((WebView) activity.findViewById(R.id.wvAgreement)).getLastLoadedUrl());
		assertEquals("مریم", standIn.user("9120000004").getString("FirstName"));
		assertEquals("احمدی", standIn.user("9120000004").getString("LastName"));
		assertEquals(appProvider.getDeviceID(), standIn.user("9120000004").getString("MobileDeviceID"));
		assertEquals("MO-1.0", standIn.version("9120000004"));
	}

	@Test
	public void acceptStoresTheAgreementAndRestartsIntoTheMainScreen() {
		appProvider.setMobileNumber("9120000005");
		RegisterActivity activity = launch();
		// The click is run through expectExit because accepting restarts the app. Afterwards the
		// agreement is stored, the first gold row defaults to ounce, and the restart alarm targets
		// MainActivity.
		expectExit(() -> activity.findViewById(R.id.btnAccept).performClick());

		assertTrue(appProvider.getIsAcceptAgreement());
		assertEquals(ApplicationProvider.PRM_OUNCE, appProvider.getItemRow(ApplicationProvider.PRF_ITEM_GOLD_ROW1));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(AlarmManager.class));
		Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void acceptedAgreementForwardsToTheMainScreen() {
		// With the agreement already accepted, launching registration starts MainActivity and
		// finishes itself.
		appProvider.setIsAcceptAgreement(true);
		RegisterActivity activity = launch();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
