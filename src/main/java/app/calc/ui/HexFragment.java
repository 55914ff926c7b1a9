package app.calc.ui;

import com.bellatia.calc.currency.ui.main.CalcMenu;

/** The HEX menu's screen. */
public class HexFragment extends MenuTitleFragment {
    public HexFragment() {
        super(CalcMenu.HEX);
    }
}
