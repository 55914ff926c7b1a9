package app.calc.ui;

import com.bellatia.calc.currency.ui.main.CalcMenu;

/** The DDAY menu's screen. */
public class DdayFragment extends MenuTitleFragment {
    public DdayFragment() {
        super(CalcMenu.DDAY);
    }
}
