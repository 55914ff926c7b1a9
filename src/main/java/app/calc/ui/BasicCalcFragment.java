package app.calc.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.main.CalcMenu;

/** The BASIC menu's screen. The back key first hides its keypad panel while that is shown. */
public class BasicCalcFragment extends MenuTitleFragment {
    /** The keypad and the panel that shows it. */
    public static final class Keypad {
        public View panelView;
    }

    public final Keypad keypad = new Keypad();

    public BasicCalcFragment() {
        super(CalcMenu.BASIC);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keypad.panelView = view.findViewById(R.id.keypad_panel_view);
    }

    public void hideKeypad() {
        keypad.panelView.setVisibility(View.GONE);
    }
}
