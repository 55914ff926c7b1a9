package app.calc.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.main.CalcMenu;

/** The CONVERTER menu's screen. The back key first hides its keypad while that is shown. */
public class ConverterFragment extends MenuTitleFragment {
    public View keypadView;

    public ConverterFragment() {
        super(CalcMenu.CONVERTER);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keypadView = view.findViewById(R.id.keypad_panel_view);
    }

    public void hideKeypad() {
        keypadView.setVisibility(View.GONE);
    }
}
