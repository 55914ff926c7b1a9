package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.core.arity.SyntaxException;
import com.bellatia.calc.currency.ui.control.CalcEditText;
import com.bellatia.calc.currency.ui.main.CalcMenu;
import com.bellatia.calc.currency.ui.view.Keypad0View;
import com.bellatia.calc.currency.ui.view.KeypadView;

import engine.ExpressionEvaluator;
import settings.AppFormatUtil;

/**
 * The BASIC menu's screen: a four-function calculator on the calculator's first keypad page. The
 * result of the formula shows as it is typed; = puts it in the formula. The keypad sits in a panel
 * that the back key hides and a tap on the formula shows again. It keeps no history.
 */
public class BasicCalcFragment extends MenuTitleFragment implements KeypadView.OnKeypadListener {
    /** The keypad and the panel that shows it. */
    public static final class Keypad {
        public View panelView;
    }

    public final Keypad keypad = new Keypad();
    public final ExpressionEvaluator calcEngine = new ExpressionEvaluator();
    public CalcEditText formulaEdit;
    public TextView resultText;

    public BasicCalcFragment() {
        super(CalcMenu.BASIC);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_basic_calc, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        formulaEdit = view.findViewById(R.id.basic_formula_edittext);
        formulaEdit.setOnClickListener(v -> keypad.panelView.setVisibility(View.VISIBLE));
        resultText = view.findViewById(R.id.basic_result_textview);
        keypad.panelView = view.findViewById(R.id.keypad_panel_view);
        Keypad0View keypadView = new Keypad0View(requireActivity());
        keypadView.setOnKeypadListener(this);
        ((ViewGroup) keypad.panelView).addView(keypadView);
        formulaEdit.requestFocus();
    }

    public void hideKeypad() {
        keypad.panelView.setVisibility(View.GONE);
    }

    @Override
    public void onKeypadClick(int keyId, String text) {
        if (keyId == R.id.keypad_clear) {
            formulaEdit.clearFormula();
        } else if (keyId == R.id.keypad_del) {
            formulaEdit.deleteAtCursor();
        } else if (keyId == R.id.keypad_equal) {
            String result = resultText.getText().toString();
            if (!result.isEmpty()) {
                formulaEdit.setText(result);
                formulaEdit.setSelection(formulaEdit.getText().length());
            }
        } else {
            formulaEdit.insertAtCursor(text);
        }
        showResult();
    }

    /** Shows the formula's value, or nothing while it is empty or cannot be worked out. */
    public void showResult() {
        String result = "";
        try {
            double value = calcEngine.evaluate(formulaEdit.getExpression());
            if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                result = AppFormatUtil.formatNumber(value);
            }
        } catch (SyntaxException | RuntimeException e) {
            // an empty or unfinished formula shows no result
        }
        resultText.setText(result);
    }
}
