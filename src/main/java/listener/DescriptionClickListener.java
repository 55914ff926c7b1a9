/*
 * When the view is clicked, shows title and desc in a message dialog on the fragment's host
 * activity, labelled with the platform's OK text.
 */
package listener;

import android.view.View;

import app.calc.ui.SalaryFragment;
import dialog.DialogUtils;

/**
 * A tap on a salary result row's title shows what the row means.
 */
public final class DescriptionClickListener implements View.OnClickListener {
    public final SalaryFragment fragment;
    public final String desc;
    public final String title;

    public DescriptionClickListener(SalaryFragment fragment, String desc, String title) {
        this.fragment = fragment;
        this.desc = desc;
        this.title = title;
    }

    @Override
    public final void onClick(View v) {
        DialogUtils.showMessageDialog(fragment.getHostActivity(), title, desc,
                fragment.getString(android.R.string.ok), false);
    }
}
