package app.calc.ui;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.utils.Application;

import settings.AppFormatUtil;

/**
 * The settings list of SettingsActivity, from res/xml/preferences.xml. SettingsClickListener
 * handles the entries that open something (colours, licences, my currency, premium) and the number
 * format list; choosing another start menu tells MainActivity to open it.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    /** "my currency" as stored ("before|after"), null for the locale's. */
    public String currencyFormat;
    /** The number format when the screen opened; another choice restarts the main screen. */
    public int currentValue;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        findPreference("setting_color").setOnPreferenceClickListener(new SettingsClickListener(this, 0));
        findPreference("open_source_license").setOnPreferenceClickListener(new SettingsClickListener(this, 1));
        findPreference("setting_my_currency").setOnPreferenceClickListener(new SettingsClickListener(this, 2));
        findPreference("setting_premium").setOnPreferenceClickListener(new SettingsClickListener(this, 3));

        currencyFormat = getPreferenceManager().getSharedPreferences().getString("setting_my_currency", null);
        showCurrencyFormat();

        ListPreference numberFormat = findPreference("setting_number_format");
        currentValue = Integer.parseInt(numberFormat.getValue());
        numberFormat.setSummary(numberFormat.getEntry());
        // The change branch of the listener is the same for every kind.
        numberFormat.setOnPreferenceChangeListener(new SettingsClickListener(this, 1));

        findPreference("setting_on_launch").setOnPreferenceChangeListener((preference, newValue) -> {
            Application.sMenuSettingChanged = true;
            return true;
        });
    }

    /** Shows an amount in "my currency" as the entry's summary. */
    public void showCurrencyFormat() {
        String[] format = AppFormatUtil.getCurrencyFormats(currencyFormat);
        findPreference("setting_my_currency").setSummary(format[0] + AppFormatUtil.formatNumber(1000) + format[1]);
    }
}
