package com.bellatia.calc.currency.ui.activity.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of every screen: an AppCompat activity whose layout sets a Toolbar as its action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
