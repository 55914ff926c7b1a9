package app.calc.ui;

import com.bellatia.calc.currency.ui.main.CalcMenu;

/** The FUEL menu's screen. */
public class FuelFragment extends MenuTitleFragment {
    public FuelFragment() {
        super(CalcMenu.FUEL);
    }
}
