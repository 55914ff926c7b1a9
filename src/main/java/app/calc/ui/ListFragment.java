package app.calc.ui;

import com.bellatia.calc.currency.ui.main.CalcMenu;

/** The LIST menu's screen. */
public class ListFragment extends MenuTitleFragment {
    public ListFragment() {
        super(CalcMenu.LIST);
    }
}
