package app.calc.ui;

import com.bellatia.calc.currency.ui.main.CalcMenu;

/** The PERCENT menu's screen. */
public class PercentFragment extends MenuTitleFragment {
    public PercentFragment() {
        super(CalcMenu.PERCENT);
    }
}
