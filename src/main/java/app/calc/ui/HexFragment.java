package app.calc.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.main.CalcMenu;

import java.util.Locale;

import app.text.AfterTextWatcher;
import dialog.DialogUtils;

/**
 * The HEX menu's screen, a programmer's calculator: a whole number typed in hex, dec, oct or bin
 * shows in the other three bases; input that is no number in its base empties them. menu_hex's
 * copy and share take the four lines. It keeps no history.
 */
public class HexFragment extends MenuTitleFragment {
    private static final int[] RADIXES = {16, 10, 8, 2};
    private static final int[] LABELS = {R.string.hex_hex, R.string.hex_dec, R.string.hex_oct, R.string.hex_bin};

    public final EditText[] edits = new EditText[RADIXES.length];
    private boolean updating;

    public HexFragment() {
        super(CalcMenu.HEX);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hex, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int[] ids = {R.id.hex_hex_edittext, R.id.hex_dec_edittext, R.id.hex_oct_edittext, R.id.hex_bin_edittext};
        for (int i = 0; i < ids.length; i++) {
            final int source = i;
            edits[i] = view.findViewById(ids[i]);
            edits[i].addTextChangedListener((AfterTextWatcher) s -> {
                if (!updating) {
                    convert(source);
                }
            });
        }
    }

    /** Shows the number in edits[source] in the other bases, or empties them when it is none. */
    public void convert(int source) {
        Long value;
        try {
            value = Long.parseLong(edits[source].getText().toString().trim(), RADIXES[source]);
        } catch (NumberFormatException e) {
            value = null;
        }
        updating = true;
        for (int i = 0; i < edits.length; i++) {
            if (i != source) {
                edits[i].setText(value == null ? "" : Long.toString(value, RADIXES[i]).toUpperCase(Locale.ROOT));
            }
        }
        updating = false;
    }

    /** The four bases, one a line, or "" while no number is shown. */
    @Override
    public String resultText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < edits.length; i++) {
            if (edits[i].length() == 0) {
                return "";
            }
            sb.append(getString(LABELS[i])).append(": ").append(edits[i].getText()).append(i < edits.length - 1 ? "\n" : "");
        }
        return sb.toString();
    }

    @Override
    public void share() {
        String text = resultText();
        if (!text.isEmpty()) {
            DialogUtils.shareText(activity, getString(R.string.calc_menu_hex), text);
        }
    }
}
