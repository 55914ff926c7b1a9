package app.calc.ui;

import com.bellatia.calc.currency.ui.main.CalcMenu;

/** The TOOL menu's screen. */
public class ToolFragment extends MenuTitleFragment {
    public ToolFragment() {
        super(CalcMenu.TOOL);
    }
}
