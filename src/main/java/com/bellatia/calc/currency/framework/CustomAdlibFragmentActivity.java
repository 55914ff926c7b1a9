/*
 * FragmentActivity base that passes its content view hierarchy to PApplication.recursiveRecycle on
 * destroy, before calling the superclass destroy.
 */
package com.bellatia.calc.currency.framework;

import androidx.fragment.app.FragmentActivity;

import com.bellatia.libjee.utils.PApplication;

public class CustomAdlibFragmentActivity extends FragmentActivity {

    @Override
    protected void onDestroy() {
        PApplication.recursiveRecycle(findViewById(android.R.id.content));

        super.onDestroy();
    }
}
