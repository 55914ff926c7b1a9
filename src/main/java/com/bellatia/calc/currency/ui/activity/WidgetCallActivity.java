package com.bellatia.calc.currency.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.ui.main.CalcMenu;

/**
 * Opens the app on the screen a widget names in "run_from_widget" (a CalcMenu name): that screen
 * becomes the last menu, which MainActivity shows when started from a widget.
 */
public class WidgetCallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String menuName = getIntent().getStringExtra("run_from_widget");
        if (menuName == null) {
            menuName = CalcMenu.DDAY.name();
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("last_menu", CalcMenu.idOf(menuName)).apply();

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("run_from_widget", menuName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
