package talvirel.shahdoost;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import talvirel.shahdoost.library.SecurityTools;

/**
 * Settings screen. The row choices are stored in ApplicationProvider's preference file, where the
 * main screen reads them; reactivation clears the accepted agreement and restarts into
 * registration.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(ApplicationProvider.PREFERENCE_KEY);
		addPreferencesFromResource(R.xml.preferences);
		findPreference("reactive").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new ApplicationProvider(SettingsActivity.this).setIsAcceptAgreement(false);
				SecurityTools.restartApp(SettingsActivity.this);
				return true;
			}
		});
	}
}
