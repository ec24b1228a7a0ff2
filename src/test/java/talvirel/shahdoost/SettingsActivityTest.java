/*
 * Robolectric tests for SettingsActivity, run on StandInCase's setup, which supplies context and
 * appProvider. One test checks that a value chosen in the third coin-row list preference is the
 * one ApplicationProvider.getItemRow later returns. The other checks that clicking the "reactive"
 * preference clears the accepted agreement, attempts System.exit, and leaves an alarm that will
 * start RegisterActivity.
 */
package talvirel.shahdoost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.preference.ListPreference;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talvirel.shahdoost.activation.RegisterActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends StandInCase {

	@SuppressWarnings("deprecation")
	@Test
	public void chosenRowLandsWhereTheMainScreenReadsIt() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListPreference coinRow3 = (ListPreference) activity.findPreference(ApplicationProvider.PRF_ITEM_COIN_ROW3);
		assertEquals(ApplicationProvider.PRM_SEKKE_NIM, coinRow3.getValue());
		coinRow3.setValue("none");
		// Reading back through appProvider shows that setValue stored the value where getItemRow
		// looks for the same PRF_ITEM_COIN_ROW3 key.
		assertEquals("none", appProvider.getItemRow(ApplicationProvider.PRF_ITEM_COIN_ROW3));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void reactiveClearsTheAgreementAndRestartsIntoRegistration() {
		appProvider.setIsAcceptAgreement(true);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Preference reactive = activity.findPreference("reactive");
		// The listener ends in System.exit, so it runs inside expectExit, which turns the exit
		// into a SecurityException; the assertions below then check the state left before the
		// exit.
		expectExit(() -> reactive.getOnPreferenceClickListener().onPreferenceClick(reactive));

		assertFalse(appProvider.getIsAcceptAgreement());
		AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
		// The restart is checked through the next scheduled alarm: its PendingIntent's saved
		// intent must name RegisterActivity as its component.
		assertEquals(RegisterActivity.class.getName(), shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());
	}
}
