/*
 * Activity base that hands its content view hierarchy to PApplication.recursiveRecycle before the
 * normal destroy.
 */
package com.bellatia.calc.currency.framework;

import android.app.Activity;

import com.bellatia.libjee.utils.PApplication;

public class CustomAdlibActivity extends Activity {

    @Override
    protected void onDestroy() {
        PApplication.recursiveRecycle(findViewById(android.R.id.content));

        super.onDestroy();
    }
}
