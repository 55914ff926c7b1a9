package app.calc.ui;

import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.main.CalcMenu;

/**
 * The DDAY menu's screen. SettingsDialogListener (kind 0, set as MainActivity.dialogListener by
 * the D-day list) reads the editor and the list below when the editor's drawer closes; this screen
 * shows only its title so far, so it sets neither.
 */
public class DdayFragment extends MenuTitleFragment {
    /** What lists the D-days: reload(true) reads them again from the table. */
    public interface DdayList {
        void reload(boolean scrollToTop);
    }

    /** The D-day editor in the right drawer. */
    public DdayEditFragment editFragment;
    public DdayList ddayListView;

    public DdayFragment() {
        super(CalcMenu.DDAY);
    }

    /** The last D-day is gone: its editor has nothing to show, so the drawer closes. */
    public void onDdayListEmpty() {
        ((MainActivity) getOwnerActivity()).updateViews();
    }
}
