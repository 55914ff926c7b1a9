package app.calc.ui;

import com.bellatia.calc.currency.ui.main.CalcMenu;

/** The UNIT menu's screen. */
public class UnitFragment extends MenuTitleFragment {
    public UnitFragment() {
        super(CalcMenu.UNIT);
    }
}
