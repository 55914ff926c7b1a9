/*
 * Serves the settings screen's preference clicks and list-preference changes, choosing the click
 * action by kind. A click opens a theme and background color sheet, a currency format dialog, the
 * premium check screen or an open-source license page in a web view, and each click returns false.
 * A list value change is applied to the preference and its summary, and a value different from the
 * owner's current one sets the application's restart flag.
 */
package app.calc.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.CheckPremiumActivity;
import com.bellatia.calc.currency.ui.activity.SettingsActivity;
import com.bellatia.calc.currency.ui.view.CurrencyFormatView;
import com.bellatia.calc.currency.utils.Application;

import v3.ActionCallback;
import dialog.DialogUtils;
import settings.AppFormatUtil;
import app.calc.sheet.ColorPickerSheet;

public final class SettingsClickListener implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {
    /**
     * Chooses the click branch: 0 for colors, 2 for currency format, 3 for the premium screen, and
     * any other value for the license page.
     */
    public final int kind;
    public final SettingsFragment owner;

    public SettingsClickListener(SettingsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (kind) {
            case 0: {
                final SettingsActivity activity = (SettingsActivity) owner.getActivity();
                ColorPickerSheet colorPickerSheet = new ColorPickerSheet();
                // Color sheet results go to an ActionCallback of kind 22 on the settings activity.
                colorPickerSheet.actionCallback = new ActionCallback(activity, 22);

                int themeColor = AppFormatUtil.getThemeColor(activity.getApplicationContext());
                int bgColor = AppFormatUtil.getBackgroundColor(activity.getApplicationContext());
                // The sheet receives each stored color twice, as the current value and as the
                // original.
                colorPickerSheet.themeColor = themeColor;
                colorPickerSheet.originalThemeColor = themeColor;
                colorPickerSheet.backgroundColor = bgColor;
                colorPickerSheet.originalBackgroundColor = bgColor;

                float[] hsv = new float[3];
                Color.colorToHSV(themeColor, hsv);
                // Hue comes from the theme color's HSV form, 0 to 360, truncated to an int: opaque
                // red 0xFFFF0000 gives 0 and opaque green 0xFF00FF00 gives 120.
                colorPickerSheet.hue = (int) hsv[0];
                // The background's alpha (0–255). For 0x99336699 this is 0x99, which is 153.
                colorPickerSheet.transparency = Color.alpha(bgColor);

                colorPickerSheet.show(activity.getSupportFragmentManager(), "colorChangeBottomSheet");
                return false;
            }

            case 2: { // my currency
                CurrencyFormatView view = new CurrencyFormatView(owner.getActivity());
                // The owner's stored currency format is split into two parts and loaded into the
                // view; the dialog's outcome goes to CalcHistoryListener kind 16.
                String[] format = AppFormatUtil.getCurrencyFormats(owner.currencyFormat);
                view.setCurrencyFormat(format[0], format[1]);

                final Context ctx = owner.getActivity();
                DialogUtils.showCustomViewDialog(ctx, ctx.getText(R.string.settings_my_currency), view,
                        ctx.getText(android.R.string.ok), ctx.getText(android.R.string.cancel),
                        new CalcHistoryListener(owner, 16));
                return false;
            }

            case 3: { // IAP
                owner.startActivity(new Intent(owner.getActivity(), CheckPremiumActivity.class));
                return false;
            }

            default: { // open_source_license click
                // Creating the WebView or showing the dialog can throw; any exception is logged,
                // and the click still returns false.
                try {
                    WebView licenseWebView = new WebView(owner.getActivity());
                    licenseWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    licenseWebView.loadUrl("https://www.appmaker.example/app/popup/calc_open_source_licenses.html");

                    DialogUtils.showCustomViewDialog(owner.getActivity(), owner.getString(R.string.open_source_licenses), licenseWebView,
                            owner.getString(android.R.string.ok), null, null);
                } catch (Exception e) {
                    DialogUtils.logError("open_source_licenses click occurs exception: " + e.getMessage(), "SettingsFragment");
                }
                return false;
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Assumes a ListPreference whose entry values are integer strings; a non-numeric value
        // makes parseInt throw NumberFormatException.
        ListPreference listPreference = (ListPreference) preference;
        String stringValue = (String) newValue;
        // The value and summary are set here, and returning false tells the library not to apply
        // the change itself, since setValue has already stored it.
        listPreference.setValue(stringValue);
        listPreference.setSummary(listPreference.getEntry());

        int value = Integer.parseInt(stringValue);
        // MainActivity clears the flag when it restarts to show the new setting.
        if (value != owner.currentValue) { // settings changed
            Application.sNeedToRestart = true;
        }
        return false;
    }
}
