/*
 * Robolectric tests of the currency converter and its chooser. setUp starts the converter screen
 * and reads the same rate map that the screen uses. converted() computes each expected result from
 * that map, so most expected numbers do not depend on particular rates. type opens the keypad and
 * clicks keys found by resource name. For the chooser, a test captures the intent the converter
 * started for a result and builds CurrencyChooseActivity from it. It then hands the chooser's
 * result back to MainActivity with receiveResult, in the order a real return would take. The
 * assertions expect the screen to start with USD on the from side and EUR on the to side.
 */
package app.calc.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;


import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.Screens;
import com.bellatia.calc.currency.Statics;
import com.bellatia.calc.currency.ui.activity.CurrencyChooseActivity;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.utils.Application;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import settings.AppFormatUtil;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    private Application app;
    private MainActivity activity;
    private ConverterFragment converter;
    private HashMap<String, Double> rates;

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        app = (Application) RuntimeEnvironment.getApplication();
        activity = Screens.start("CONVERTER");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        converter = (ConverterFragment) activity.contentFragment;
        // The map is keyed by three-letter code, and a conversion multiplies by the target's rate
        // and divides by the source's.
        rates = ConverterFragment.readRates(app);
    }

    /** Opens the keypad with its button and, once the screen is laid out again, taps the keys. */
    private void type(String keys) {
        // Each call presses the keypad button first, and after idling it asserts that the amount
        // field has height and that the keypad is laid out. This makes a call fail early if layout
        // has not happened.
        converter.keypadBackButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(converter.amountEdit.getHeight() > 0 && converter.keypadView.isLaidOut());
        for (char key : keys.toCharArray()) {
            // '<' maps to keypad_del and any other character c maps to keypad_c; getIdentifier
            // returns 0 for an unknown name, and the lookup then fails the test.
            String name = key == '<' ? "keypad_del" : "keypad_" + key;
            converter.keypadView.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName())).performClick();
        }
    }

    private String converted(double amount, String from, String to) {
        // For example, 250 USD to EUR is 250 × rate(EUR) / rate(USD), formatted with the decimals
        // digitsOf gives EUR; the expected 216.25 implies a ratio of 0.865.
        return AppFormatUtil.formatNumber(amount * rates.get(to) / rates.get(from), ConverterFragment.digitsOf(to), false);
    }

    /** Starts the chooser with the intent the converter's currency button sent. */
    private CurrencyChooseActivity choose(ShadowActivity.IntentForResult request) {
        // setup() carries the chooser through creation, start and resume, and the idle runs its
        // posted work so the adapter holds its items.
        CurrencyChooseActivity chooser = Robolectric.buildActivity(CurrencyChooseActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    @Test
    public void amountTypedInTheFromCurrencyShowsItsValueInTheToCurrency() {
        // Every entry in currency_code_array ends with its three-letter code, and each of those
        // codes must have a rate.
        for (String entry : app.getResources().getStringArray(R.array.currency_code_array)) {
            assertTrue(entry, rates.containsKey(entry.substring(entry.length() - 3)));
        }
        type("250");

        assertEquals("USD", converter.fromButton.getText().toString());
        assertEquals("216.25", converter.resultText.getText().toString());
        assertEquals(converted(250, "USD", "EUR"), converter.resultText.getText().toString());
    }

    @Test
    public void pickingAnotherCurrencyInTheChooserChangesTheResult() {
        type("100");
        converter.toButton.performClick();
        // The to button asks for a result with the current code EUR and is_from_currency false;
        // onItemSelected in ActionCallback echoes that flag back.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("EUR", request.intent.getStringExtra("currency_code"));
        assertFalse(request.intent.getBooleanExtra("is_from_currency", true));

        CurrencyChooseActivity chooser = choose(request);
        // After filtering to JPY, the RecyclerView is measured and laid out by hand at 480×800,
        // because findViewHolderForAdapterPosition only finds holders of rows that have been laid
        // out.
        CurrencyChooseActivity.filterCurrencies(chooser, "JPY");
        chooser.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        chooser.recyclerView.layout(0, 0, 480, 800);
        chooser.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Picking a currency finishes the chooser with RESULT_OK and puts JPY at the front of the
        // recent codes.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("JPY", AppFormatUtil.getRecentCurrencyCodes(app).get(0));
        // Delivers the chooser's result to MainActivity, and the idle lets the converter update
        // its button and result.
        shadowOf(activity).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("JPY", converter.toButton.getText().toString());
        assertEquals(converted(100, "USD", "JPY"), converter.resultText.getText().toString());
    }

    @Test
    public void swapPutsOneSideInPlaceOfTheOther() {
        type("100");
        // Swap exchanges the two codes while keeping the amount 100, which now converts EUR to
        // USD.
        converter.getView().findViewById(R.id.swap_button).performClick();

        assertEquals("EUR", converter.fromButton.getText().toString());
        assertEquals("USD", converter.toButton.getText().toString());
        assertEquals(converted(100, "EUR", "USD"), converter.resultText.getText().toString());
    }

    @Test
    public void chooserListsRecentCodesFirstAndSearchFiltersByCodeOrName() {
        // GBP was added last and is listed first, so the recent codes run newest first; the count
        // still equals the array length, so recent codes are not listed twice.
        AppFormatUtil.addRecentCurrencyCode(app, "KRW");
        AppFormatUtil.addRecentCurrencyCode(app, "GBP");
        converter.fromButton.performClick();
        CurrencyChooseActivity chooser = choose(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("GBP", ((CurrencyItem) chooser.adapter.items.get(0)).code);
        assertEquals("KRW", ((CurrencyItem) chooser.adapter.items.get(1)).code);
        assertEquals(chooser.getResources().getStringArray(R.array.currency_code_array).length, chooser.adapter.getItemCount());

        // The lowercase query mxn finds only MXN, and Dollar keeps only names containing that
        // word.
        chooser.searchView.setQuery("mxn", false);
        assertEquals(1, chooser.adapter.getItemCount());
        assertEquals("MXN", ((CurrencyItem) chooser.adapter.items.get(0)).code);

        chooser.searchView.setQuery("Dollar", false);
        assertTrue(chooser.adapter.getItemCount() > 1);
        for (Object item : chooser.adapter.items) {
            assertTrue(((CurrencyItem) item).name.contains("Dollar"));
        }
    }

    @Test
    public void emptyAmountShowsNothingAndNoError() {
        assertEquals("", converter.resultText.getText().toString());

        // Typing 5 and then deleting it empties the amount; the result stays empty while the rate
        // line still shows text.
        type("5<");

        assertEquals("", converter.amountEdit.getText().toString());
        assertEquals("", converter.resultText.getText().toString());
        assertFalse(converter.rateText.getText().toString().isEmpty());
    }

    @Test
    public void backHidesTheKeypadBeforeLeaving() {
        // An empty key string only opens the keypad; a full back press then hides it without
        // finishing the activity.
        type("");
        assertTrue(converter.keypadView.isShown());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertFalse(converter.keypadView.isShown());
        assertFalse(activity.isFinishing());
    }
}
