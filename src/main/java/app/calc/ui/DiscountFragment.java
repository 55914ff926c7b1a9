/*
 * Runs a discount calculator screen with two modes. One mode adds tax to a price and then takes
 * off a main discount and up to three extra discounts; the other mode turns a price and an amount
 * taken off into a rate. When remembering last input is on, onViewCreated restores the previous
 * inputs from the default shared preferences, wires each input field, spinner and the keypad to
 * this fragment, and sizes the keypad. Text watchers, spinner callbacks and the keypad's done key
 * lead to calculate, which checks the fields, fills the result views and a shareable text, and on
 * the done key inserts a history row and refreshes the drawer's list. updateCalcTypeViews reads
 * the type spinner and toggles the layouts, so it can only run once those views have been looked
 * up.
 */
package app.calc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.DiscountHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.control.MultiEditText;
import com.bellatia.calc.currency.ui.control.NumberFormatTextView;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;

import java.util.ArrayList;

import app.calc.core.data.discount.model.DiscountCalc;
import base.BaseFragment2;
import support.CalcTypeUtil;
import dialog.DialogUtils;
import format.FormatUtils;
import input.FormatType;
import input.KeypadListener;
import platform.ScreenUtils;
import prefs.PrefUtils;
import strings.StringUtils;
import settings.AppFormatUtil;

/**
 * Serves as the click, touch, keypad and spinner listener for its own views, so each callback
 * branches on the view id or the event. The public fields are the views and selections that the
 * callbacks, updateCalcTypeViews and calculate share.
 */
public class DiscountFragment extends BaseFragment2 implements View.OnClickListener, View.OnTouchListener, KeypadListener, AdapterView.OnItemSelectedListener {
    /**
     * Position of the percent entry in every unit spinner list, which is always added first. A
     * unit index equal to it makes the matching field a percentage of the running amount; any
     * other index makes it a fixed currency amount.
     */
    public static final int ZERO_INDEX = 0;
    /**
     * Selected positions of the main and extra unit spinners: 0 is percent, and 1 and 2 are the
     * currency units in list order. They start from the stored unit codes and then follow each
     * spinner's selection.
     */
    public int discountUnitIndex;
    public int discountExtraUnitIndex;
    public int discountExtra2UnitIndex;
    public int discountExtra3UnitIndex;

    /**
     * Holds a calculation type value, not a spinner position. It comes from
     * FormatUtils.parseCalcType or CalcTypeUtil.values(2)[position], and CalcTypeUtil.ordinal
     * turns it back into a position. Value 1 is the tax-and-rate mode that enables the
     * extra-discount menu item.
     */
    public int calcTypeIndex;
    public Spinner calcTypeSpinner;
    public MultiEditText principalEditText;
    public ViewGroup taxRateLayout;
    public MultiEditText taxRateEditText;
    public ViewGroup discountRateLayout;
    public MultiEditText discountEditText;
    public MultiEditText discountExtraEditText;
    public ViewGroup discountAmountLayout;
    public MultiEditText discountMinusAmountEditText;
    public MultiEditText discountFinalAmountEditText;

    public Spinner discountUnitSpinner;
    public Spinner discountExtraUnitSpinner;
    public ViewGroup discountMoreRateLayout;
    public MultiEditText discountExtra2EditText;
    public MultiEditText discountExtra3EditText;
    public Spinner discountExtra2UnitSpinner;
    public Spinner discountExtra3UnitSpinner;

    public KeypadCurrencyView keypadView;
    public View keypadBackImageView;

    public ViewGroup resultLayout;
    /**
     * Plain-text summary of the last calculation that the share button hands to the share dialog.
     * Only calculate assigns it.
     */
    public String resultText;

    public ViewGroup resultCalcDiscountAmountLayout;
    public ViewGroup resultDiscountExtraMinusAmountLayout;
    public ViewGroup resultDiscountExtra2MinusAmountLayout;
    public ViewGroup resultDiscountExtra3MinusAmountLayout;
    public ViewGroup resultDiscountRateLayout;
    public TextView resultPrincipalTitleTextView;
    public TextView resultDiscountMinusAmountTitleTextView;
    public TextView resultDiscountExtraMinusAmountTitleTextView;
    public TextView resultDiscountExtra2MinusAmountTitleTextView;
    public TextView resultDiscountExtra3MinusAmountTitleTextView;
    public NumberFormatTextView resultPrincipalTextView;
    public NumberFormatTextView resultDiscountMinusAmountTextView;
    public NumberFormatTextView resultDiscountExtraMinusAmountTextView;
    public NumberFormatTextView resultDiscountExtra2MinusAmountTextView;
    public NumberFormatTextView resultDiscountExtra3MinusAmountTextView;
    public NumberFormatTextView resultDiscountTotalRateTextView;
    public NumberFormatTextView resultDiscountFinalAmountTextView;
    public NumberFormatTextView resultDiscountRateTextView;

    // for delayed focus
    public final Handler handler = new Handler();

    /**
     * Only inflates the layout; every lookup and listener is set up in onViewCreated.
     * setHasOptionsMenu makes the host call onCreateOptionsMenu and onPrepareOptionsMenu for this
     * fragment.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_discount, container, false);

        return v;
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {

        // Sets the screen title and rebuilds the options menu so the discount menu is shown. Both
        // steps are skipped when the activity has no support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_discount);
            getActivity().invalidateOptionsMenu(); // update optionsMenu
        }

        ((MainActivity) getHostActivity()).panelSlideListener = null;
        Activity activity = getHostActivity();
        // The screen's history pane in the right drawer; calculate refreshes it after saving a
        // row.
        DiscountHistoryFragment historyFragment = new DiscountHistoryFragment();
        this.historyFragment = historyFragment;
        ((MainActivity) activity).showRightDrawerFragment(historyFragment);

        // The slot order is fixed. The preference reads and the unit lookups below use these
        // positions, and the string arguments of AppFormatUtil.setLastDiscount in onItemSelected
        // follow the same order, so string argument k matches slot k. For example, the extra unit
        // is slot 6 and the sixth string argument.
        Context context = appContext;
        String[] initialValues = {"DISCOUNT_AMOUNT",
                "", "", "", // principal, taxRate, discountRate
                "p", "", "p", // discount unit, discount extra, discount extra unit
                "", "", //discountMinusAmount, discountFinalAmount,
                "", "p", "", "p"}; // discount extra2, extra3 and their units

        // A stored value replaces its default only when remembering last input is on. A missing
        // key keeps the default, so a first run starts in the DISCOUNT_AMOUNT type with empty
        // fields and percent units.
        if (context != null && AppFormatUtil.isRememberLastInput(context)) {
            SharedPreferences pref = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
            initialValues[0] = pref.getString("last_discount_calc_type", initialValues[0]);
            initialValues[1] = pref.getString("last_discount_principal", initialValues[1]);
            initialValues[2] = pref.getString("last_discount_tax_rate", initialValues[2]);
            initialValues[3] = pref.getString("last_discount_rate", initialValues[3]);
            initialValues[4] = pref.getString("last_discount_unit", initialValues[4]);
            initialValues[5] = pref.getString("last_discount_rate_extra", initialValues[5]);
            initialValues[6] = pref.getString("last_discount_unit_extra", initialValues[6]);
            initialValues[7] = pref.getString("last_discount_minus_amount", initialValues[7]);
            initialValues[8] = pref.getString("last_discount_final_amount", initialValues[8]);
            initialValues[9] = pref.getString("last_discount_rate_extra_2", initialValues[9]);
            initialValues[10] = pref.getString("last_discount_unit_extra_2", initialValues[10]);
            initialValues[11] = pref.getString("last_discount_rate_extra_3", initialValues[11]);
            initialValues[12] = pref.getString("last_discount_unit_extra_3", initialValues[12]);
        }

        // "p" maps to percent at position 0, "c2" to position 2, the second currency unit in the
        // list built below, and any other stored unit to position 1, the first currency unit.
        discountUnitIndex = initialValues[4].equals("p") ? ZERO_INDEX : initialValues[4].equals("c2") ? 2 : 1;
        discountExtraUnitIndex = initialValues[6].equals("p") ? ZERO_INDEX : initialValues[6].equals("c2") ? 2 : 1;
        discountExtra2UnitIndex = initialValues[10].equals("p") ? ZERO_INDEX : initialValues[10].equals("c2") ? 2 : 1;
        discountExtra3UnitIndex = initialValues[12].equals("p") ? ZERO_INDEX : initialValues[12].equals("c2") ? 2 : 1;


        // calculate type
        calcTypeIndex = FormatUtils.parseCalcType(initialValues[0]);
        // The spinner expects a position, so the stored type value goes through
        // CalcTypeUtil.ordinal before setSelection. The listener is attached afterwards, so the
        // restored selection is not set through this fragment's callback.
        calcTypeSpinner = v.findViewById(R.id.calc_type_spinner);
        ArrayAdapter<CharSequence> calcTypeAdapter = ArrayAdapter.createFromResource(this.context,
                R.array.discount_calc_type_array, R.layout.simple_spinner_item);
        calcTypeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        calcTypeSpinner.setAdapter(calcTypeAdapter);
        calcTypeSpinner.setSelection(CalcTypeUtil.ordinal(calcTypeIndex));
        calcTypeSpinner.setOnItemSelectedListener(this);

        // principal
        principalEditText = v.findViewById(R.id.principal_edittext);
        // The principal uses the currency format and the (12, 2) digit limit shared by the amount
        // fields. Its text watcher is tagged 0, and the other seven fields get tags 1 to 7 in the
        // order they are set up below.
        principalEditText.setFocusOnly();
        principalEditText.setFormatType(FormatType.CURRENCY);
        principalEditText.setTextWithFormat(initialValues[1]);
        principalEditText.setDigitLimit(12, 2);
        principalEditText.setHint(AppFormatUtil.formatNumber(0, 0, false));
        principalEditText.setOnTouchListener(this);
        principalEditText.addTextChangedListener(new DiscountTextWatcher(this, 0));

        // tax rate
        taxRateLayout = v.findViewById(R.id.tax_rate_layout);
        taxRateEditText = v.findViewById(R.id.tax_rate_edittext);
        taxRateEditText.setFocusOnly();
        // Tax is typed as a percent, so 10 means 10%. calculate divides it by 100 and uses it as a
        // factor on the principal.
        taxRateEditText.setFormatType(FormatType.PERCENT);
        taxRateEditText.setTextWithFormatStripZeros(initialValues[2]);
        taxRateEditText.setDigitLimit(4, 3);
        taxRateEditText.setHint("0%");
        taxRateEditText.setOnTouchListener(this);
        taxRateEditText.addTextChangedListener(new DiscountTextWatcher(this, 1));

        // discount rate
        discountRateLayout = v.findViewById(R.id.discount_rate_layout);
        discountEditText = v.findViewById(R.id.discount_edittext);
        discountEditText.setFocusOnly();
        // The rate field uses the plain number format because the unit spinner decides whether the
        // number is a percent or a currency amount. It starts with the (4, 3) limit, and
        // onItemSelected switches it to (12, 2) when a currency position is chosen.
        discountEditText.setFormatType(FormatType.NUMBER);
        discountEditText.setTextWithFormatStripZeros(initialValues[3]);
        discountEditText.setDigitLimit(4, 3);
        discountEditText.setHint("0");
        discountEditText.setOnTouchListener(this);
        discountEditText.addTextChangedListener(new DiscountTextWatcher(this, 2));

        // The list always starts with percent and then adds each non-empty currency unit, so it
        // has one to three entries. All four unit spinners share it. Both getCurrencyUnits entries
        // are read, so the returned array must have at least two elements.
        ArrayList<String> discountUnitList = new ArrayList<>();
        discountUnitList.add("%");
        String[] currencyUnits = AppFormatUtil.getCurrencyUnits(appContext);
        if (currencyUnits[0].length() != 0) {
            discountUnitList.add(currencyUnits[0]);
        }
        if (currencyUnits[1].length() != 0) {
            discountUnitList.add(currencyUnits[1]);
        }

        // discount unit spinner
        discountUnitSpinner = v.findViewById(R.id.discount_unit_spinner);
        ArrayAdapter<String> discountUnitAdapter = new ArrayAdapter<>(getHostActivity(), R.layout.simple_spinner_center_item, discountUnitList);
        discountUnitAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        discountUnitSpinner.setAdapter(discountUnitAdapter);
        // The stored index is clamped to the last position so it stays inside the list. With two
        // entries, a stored "c2" (index 2) selects position 1; with percent alone, any unit falls
        // back to position 0.
        discountUnitSpinner.setSelection(Math.min(discountUnitIndex, discountUnitList.size() - 1));
        discountUnitSpinner.setOnItemSelectedListener(this);

        // discount extra
        discountExtraEditText = v.findViewById(R.id.discount_extra_edittext);
        discountExtraEditText.setFocusOnly();
        discountExtraEditText.setFormatType(FormatType.NUMBER);
        discountExtraEditText.setTextWithFormatStripZeros(initialValues[5]);
        discountExtraEditText.setDigitLimit(4, 3);
        discountExtraEditText.setHint("0");
        discountExtraEditText.setOnTouchListener(this);
        discountExtraEditText.addTextChangedListener(new DiscountTextWatcher(this, 3));

        // discount extra unit spinner
        discountExtraUnitSpinner = v.findViewById(R.id.discount_extra_unit_spinner);
        ArrayAdapter<String> discountExtraUnitAdapter = new ArrayAdapter<>(getHostActivity(), R.layout.simple_spinner_center_item, discountUnitList);
        discountExtraUnitAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        discountExtraUnitSpinner.setAdapter(discountExtraUnitAdapter);
        discountExtraUnitSpinner.setSelection(Math.min(discountExtraUnitIndex, discountUnitList.size() - 1));
        discountExtraUnitSpinner.setOnItemSelectedListener(this);

        // discount more rate
        discountMoreRateLayout = v.findViewById(R.id.discount_more_rate_layout);

        // discount extra2
        discountExtra2EditText = v.findViewById(R.id.discount_extra2_edittext);
        // The extra rows repeat the setup of the first extra field. The only differences are their
        // watcher tags, 4 and 5, and their restored slots, 9 and 11 for the rates and 10 and 12
        // for the units.
        discountExtra2EditText.setFocusOnly();
        discountExtra2EditText.setFormatType(FormatType.NUMBER);
        discountExtra2EditText.setTextWithFormatStripZeros(initialValues[9]);
        discountExtra2EditText.setDigitLimit(4, 3);
        discountExtra2EditText.setHint("0");
        discountExtra2EditText.setOnTouchListener(this);
        discountExtra2EditText.addTextChangedListener(new DiscountTextWatcher(this, 4));

        // discount extra2 unit spinner
        discountExtra2UnitSpinner = v.findViewById(R.id.discount_extra2_unit_spinner);
        ArrayAdapter<String> discountExtra2UnitAdapter = new ArrayAdapter<>(getHostActivity(), R.layout.simple_spinner_center_item, discountUnitList);
        discountExtra2UnitAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        discountExtra2UnitSpinner.setAdapter(discountExtra2UnitAdapter);
        discountExtra2UnitSpinner.setSelection(Math.min(discountExtra2UnitIndex, discountUnitList.size() - 1));
        discountExtra2UnitSpinner.setOnItemSelectedListener(this);

        // discount extra3
        discountExtra3EditText = v.findViewById(R.id.discount_extra3_edittext);
        discountExtra3EditText.setFocusOnly();
        discountExtra3EditText.setFormatType(FormatType.NUMBER);
        discountExtra3EditText.setTextWithFormatStripZeros(initialValues[11]);
        discountExtra3EditText.setDigitLimit(4, 3);
        discountExtra3EditText.setHint("0");
        discountExtra3EditText.setOnTouchListener(this);
        discountExtra3EditText.addTextChangedListener(new DiscountTextWatcher(this, 5));

        // discount extra3 unit spinner
        discountExtra3UnitSpinner = v.findViewById(R.id.discount_extra3_unit_spinner);
        ArrayAdapter<String> discountExtra3UnitAdapter = new ArrayAdapter<>(getHostActivity(), R.layout.simple_spinner_center_item, discountUnitList);
        discountExtra3UnitAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        discountExtra3UnitSpinner.setAdapter(discountExtra3UnitAdapter);
        discountExtra3UnitSpinner.setSelection(Math.min(discountExtra3UnitIndex, discountUnitList.size() - 1));
        discountExtra3UnitSpinner.setOnItemSelectedListener(this);

        // discount amount
        discountAmountLayout = v.findViewById(R.id.discount_amount_layout);
        discountMinusAmountEditText = v.findViewById(R.id.discount_minus_amount_edittext);
        discountMinusAmountEditText.setFocusOnly();
        discountMinusAmountEditText.setFormatType(FormatType.CURRENCY);
        discountMinusAmountEditText.setTextWithFormat(initialValues[7]);
        discountMinusAmountEditText.setDigitLimit(12, 2);
        discountMinusAmountEditText.setHint(AppFormatUtil.formatNumber(0, 0, false));
        discountMinusAmountEditText.setOnTouchListener(this);
        discountMinusAmountEditText.addTextChangedListener(new DiscountTextWatcher(this, 6));

        discountFinalAmountEditText = v.findViewById(R.id.discount_final_amount_edittext);
        discountFinalAmountEditText.setFocusOnly();
        discountFinalAmountEditText.setFormatType(FormatType.CURRENCY);
        discountFinalAmountEditText.setTextWithFormat(initialValues[8]);
        discountFinalAmountEditText.setDigitLimit(12, 2);
        discountFinalAmountEditText.setHint(AppFormatUtil.formatNumber(0, 0, false));
        discountFinalAmountEditText.setOnTouchListener(this);
        discountFinalAmountEditText.addTextChangedListener(new DiscountTextWatcher(this, 7));


        // result
        resultLayout = v.findViewById(R.id.result_layout);
        // The share icon leads to onClick, which sends resultText.
        v.findViewById(R.id.result_share_imageview).setOnClickListener(this);

        resultCalcDiscountAmountLayout = v.findViewById(R.id.result_calc_discount_amount_layout);
        resultPrincipalTitleTextView = v.findViewById(R.id.result_principal_title_textview);
        resultPrincipalTextView = v.findViewById(R.id.result_principal_textview);
        // The result values are formatted views: amounts use the currency format and the two rates
        // use percent. calculate fills them with a decimal count taken from AppFormatUtil.
        resultPrincipalTextView.setFormatType(FormatType.CURRENCY);

        resultDiscountMinusAmountTitleTextView = v.findViewById(R.id.result_discount_minus_amount_title_textview);
        resultDiscountMinusAmountTextView = v.findViewById(R.id.result_discount_minus_amount_textview);
        resultDiscountMinusAmountTextView.setFormatType(FormatType.CURRENCY);

        resultDiscountExtraMinusAmountLayout = v.findViewById(R.id.result_discount_extra_minus_amount_layout);
        resultDiscountExtraMinusAmountTitleTextView = v.findViewById(R.id.result_discount_extra_minus_amount_title_textview);
        resultDiscountExtraMinusAmountTextView = v.findViewById(R.id.result_discount_extra_minus_amount_textview);
        resultDiscountExtraMinusAmountTextView.setFormatType(FormatType.CURRENCY);

        resultDiscountExtra2MinusAmountLayout = v.findViewById(R.id.result_discount_extra2_minus_amount_layout);
        resultDiscountExtra2MinusAmountTitleTextView = v.findViewById(R.id.result_discount_extra2_minus_amount_title_textview);
        resultDiscountExtra2MinusAmountTextView = v.findViewById(R.id.result_discount_extra2_minus_amount_textview);
        resultDiscountExtra2MinusAmountTextView.setFormatType(FormatType.CURRENCY);

        resultDiscountExtra3MinusAmountLayout = v.findViewById(R.id.result_discount_extra3_minus_amount_layout);
        resultDiscountExtra3MinusAmountTitleTextView = v.findViewById(R.id.result_discount_extra3_minus_amount_title_textview);
        resultDiscountExtra3MinusAmountTextView = v.findViewById(R.id.result_discount_extra3_minus_amount_textview);
        resultDiscountExtra3MinusAmountTextView.setFormatType(FormatType.CURRENCY);

        resultDiscountTotalRateTextView = v.findViewById(R.id.result_discount_total_rate_textview);
        resultDiscountTotalRateTextView.setFormatType(FormatType.PERCENT);
        resultDiscountFinalAmountTextView = v.findViewById(R.id.result_discount_final_amount_textview);
        resultDiscountFinalAmountTextView.setFormatType(FormatType.CURRENCY);

        resultDiscountRateLayout = v.findViewById(R.id.result_discount_rate_layout);
        resultDiscountRateTextView = v.findViewById(R.id.result_discount_rate_textview);
        resultDiscountRateTextView.setFormatType(FormatType.PERCENT);


        // This runs before keypadView is looked up below, so its keypad checks see null and are
        // skipped. Here it only sets layout visibility and posts the delayed focus.
        updateCalcTypeViews();

        // keypad
        keypadView = v.findViewById(R.id.keypad_view);
        // Keypad events go through a proxy object that is given this fragment and the number 2.
        // The back arrow reopens the keypad through onClick.
        keypadView.setOnKeypadListener(new KeypadListenerProxy(this, 2));
        keypadBackImageView = v.findViewById(R.id.keypad_back_imageview);
        keypadBackImageView.setOnClickListener(this);
        // If the stored keypad state is true, the result is rebuilt at once. calculate is called
        // without animation and without a new history row, so restoring the screen adds nothing to
        // the history.
        if (appContext != null && PrefUtils.getBoolean(appContext, Context.MODE_PRIVATE, "last_discount_keypad_state", false)) {
            calculate(false, false);
        }

        // portrait
        if (ScreenUtils.isPortrait(getContext())) {
            try {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) keypadView.getLayoutParams();
                lp.height = (int) (getContentHeight() * 0.5);
                keypadView.setLayoutParams(lp);
                keypadView.resizeKeys((int) ScreenUtils.getScreenWidth(), lp.height);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            keypadView.resizeKeys((int) (ScreenUtils.getScreenWidth() / 2.0f), getContentHeight());
        }


        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public final void onResume() {
        // Focuses the first empty input that is on screen, checked in the order principal, rate,
        // minus amount, final amount. If all of them are filled, focus goes to the principal.
        // Fields of the other type fail isShown because their layout is gone, so they are passed
        // over.
        if (principalEditText.inputText.length() == 0) {
            principalEditText.requestFocus();
        } else if (discountEditText.isShown() && discountEditText.inputText.length() == 0) {
            discountEditText.requestFocus();
        } else if (discountMinusAmountEditText.isShown() && discountMinusAmountEditText.inputText.length() == 0) {
            discountMinusAmountEditText.requestFocus();
        } else if (discountFinalAmountEditText.isShown() && discountFinalAmountEditText.inputText.length() == 0) {
            discountFinalAmountEditText.requestFocus();
        } else {
            principalEditText.requestFocus();
        }
        // The delayed focus runnable is posted rather than run directly, so it executes after the
        // current main-thread work, including this onResume.
        handler.post(new DelayedFocusRunnable(this, 1));

        super.onResume();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_discount, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // The item is shown only in type 1. Its title offers to remove the extra rows while the
        // more-extra preference is on, and to add them otherwise.
        MenuItem item = menu.findItem(R.id.menu_add_more_discount);
        int title = appContext != null && PrefUtils.getBoolean(appContext, Context.MODE_PRIVATE, "last_discount_more_extra", false) ? R.string.menu_remove_more_discount : R.string.menu_add_more_discount;
        item.setTitle(title);
        item.setVisible(calcTypeIndex == 1);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_more_discount) {
            // The toggle's state is the stored preference, not the layout's visibility. This keeps
            // the menu title, updateCalcTypeViews and this handler in step across screen restarts.
            boolean isAlreadySet = appContext == null ? false : PrefUtils.getBoolean(appContext, Context.MODE_PRIVATE, "last_discount_more_extra", false);

            if (isAlreadySet) {
                // Hiding the rows also sets both extra rates to 0 and their units to percent.
                // calculate applies an extra discount only when it is above 0, so hidden rows
                // leave the result and the history row unchanged.
                discountMoreRateLayout.setVisibility(View.GONE);

                discountExtra2EditText.setTextWithFormat("0");
                discountExtra3EditText.setTextWithFormat("0");

                discountExtra2UnitIndex = ZERO_INDEX;
                discountExtra3UnitIndex = ZERO_INDEX;
                discountExtra2UnitSpinner.setSelection(discountExtra2UnitIndex);
                discountExtra3UnitSpinner.setSelection(discountExtra3UnitIndex);

                if (appContext != null) {
                    StringUtils.putBoolean(appContext, Context.MODE_PRIVATE, "last_discount_more_extra", false);
                }
            } else {
                discountMoreRateLayout.setVisibility(View.VISIBLE);

                if (appContext != null) {
                    StringUtils.putBoolean(appContext, Context.MODE_PRIVATE, "last_discount_more_extra", true);
                }
            }

            // update optionsMenu
            ActionBar w = (((AppCompatActivity) getActivity()).getSupportActionBar());
            if(w != null) {
                getActivity().invalidateOptionsMenu();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    // implements OnItemSelectedListener
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (parent == null) {
            return;
        }

        int viewId = parent.getId();
        switch (viewId) {
            // The spinner position becomes a type value through CalcTypeUtil.values(2), and that
            // value is saved as the calculation type argument. All string slots are passed as
            // null.
            case R.id.calc_type_spinner:
                calcTypeIndex = CalcTypeUtil.values(2)[position];

                AppFormatUtil.setLastDiscount(appContext, calcTypeIndex,
                        null, null, null, null, null, null, null, null, null, null, null, null);

                updateCalcTypeViews();

                if (keypadView != null && !keypadView.isShown()) {
                    calculate(false, false);
                }
                break;
            // Each unit spinner saves its code in its own string slot: position 0 becomes "p", 2
            // becomes "c2" and any other position becomes "c", the inverse of the lookup in
            // onViewCreated. Percent gives the field the (4, 3) digit limit, and a currency unit
            // gives it the (12, 2) limit of amounts.
            case R.id.discount_unit_spinner:
                discountUnitIndex = position;

                AppFormatUtil.setLastDiscount(appContext, 0,
                        null, null, null, discountUnitIndex == ZERO_INDEX ? "p" : discountUnitIndex == 2 ? "c2" : "c",
                        null, null, null, null, null, null, null, null);

                updateCalcTypeViews();
                if (discountUnitIndex == ZERO_INDEX) {
                    discountEditText.setDigitLimit(4, 3);
                } else {
                    discountEditText.setDigitLimit(12, 2);
                }

                // The result is recalculated only while the keypad is hidden, so a change made
                // from the result view updates it at once. While the keypad is open, the next done
                // key does the calculation.
                if (keypadView != null && !keypadView.isShown()) {
                    calculate(false, false);
                }
                break;
            // Same handling as the main unit spinner, with the code passed in string slot 6.
            case R.id.discount_extra_unit_spinner:
                discountExtraUnitIndex = position;

                AppFormatUtil.setLastDiscount(appContext, 0,
                        null, null, null, null, null, discountExtraUnitIndex == ZERO_INDEX ? "p" : discountExtraUnitIndex == 2 ? "c2" : "c",
                        null, null, null, null, null, null);

                updateCalcTypeViews();
                if (discountExtraUnitIndex == ZERO_INDEX) {
                    discountExtraEditText.setDigitLimit(4, 3);
                } else {
                    discountExtraEditText.setDigitLimit(12, 2);
                }

                if (keypadView != null && !keypadView.isShown()) {
                    calculate(false, false);
                }
                break;
            // Same handling, with the code passed in string slot 10.
            case R.id.discount_extra2_unit_spinner:
                discountExtra2UnitIndex = position;

                AppFormatUtil.setLastDiscount(appContext, 0,
                        null, null, null, null, null, null, null, null, null,
                        discountExtra2UnitIndex == ZERO_INDEX ? "p" : discountExtra2UnitIndex == 2 ? "c2" : "c",
                        null, null);

                updateCalcTypeViews();
                if (discountExtra2UnitIndex == ZERO_INDEX) {
                    discountExtra2EditText.setDigitLimit(4, 3);
                } else {
                    discountExtra2EditText.setDigitLimit(12, 2);
                }

                if (keypadView != null && !keypadView.isShown()) {
                    calculate(false, false);
                }
                break;
            // Same handling, with the code passed in string slot 12.
            case R.id.discount_extra3_unit_spinner:
                discountExtra3UnitIndex = position;

                AppFormatUtil.setLastDiscount(appContext, 0,
                        null, null, null, null, null, null, null, null, null, null, null,
                        discountExtra3UnitIndex == ZERO_INDEX ? "p" : discountExtra3UnitIndex == 2 ? "c2" : "c");

                updateCalcTypeViews();
                if (discountExtra3UnitIndex == ZERO_INDEX) {
                    discountExtra3EditText.setDigitLimit(4, 3);
                } else {
                    discountExtra3EditText.setDigitLimit(12, 2);
                }

                if (keypadView != null && !keypadView.isShown()) {
                    calculate(false, false);
                }
                break;
            default:
                break;
        }
    }

    // implements OnItemSelectedListener
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onKeypadClose() {

    }

    /**
     * Passes the keypad's tint request on to the keypad view. It does nothing while keypadView is
     * still null.
     */
    @Override
    public final void onKeypadTint() {
        if (keypadView != null) {
            keypadView.applyBackgroundTint();
        }
    }

    @Override
    public final void onKeypadDone() {
        // The done key is the only caller that saves history, and it is the only one that slides
        // the keypad out with animation.
        calculate(false, true);
    }

    @Override
    public final void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.keypad_back_imageview:
                showKeypad();
                break;
            // Shares the summary from the last calculate under the localized result title.
            case R.id.result_share_imageview:
                DialogUtils.shareText(context,
                        context.getString(R.string.result), resultText);
                break;
            default:
                break;
        }
    }

    // implements OnTouchListener
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only a finger lift on one of the eight input fields has an effect: it posts the delayed
        // focus and opens the keypad if it is hidden. Returning false lets the field still receive
        // and handle the touch itself.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final int viewId = v.getId();
            switch (viewId) {
                case R.id.principal_edittext:
                case R.id.discount_minus_amount_edittext:
                case R.id.discount_final_amount_edittext:
                case R.id.tax_rate_edittext:
                case R.id.discount_edittext:
                case R.id.discount_extra_edittext:
                case R.id.discount_extra2_edittext:
                case R.id.discount_extra3_edittext:
                    handler.post(new DelayedFocusRunnable(this, 1));
                    if (keypadView != null && !keypadView.isShown()) {
                        showKeypad();
                    }
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Reads the type from the spinner's current position, not from calcTypeIndex. Type 1 shows the
     * tax and rate rows, the extra rows if enabled, and the itemized result; the other type shows
     * the amount rows and the single rate result. When the result is showing and a required input
     * of the new type is zero, the keypad is reopened.
     */
    public final void updateCalcTypeViews() {

        int selectedCalcTypeIndex = calcTypeSpinner.getSelectedItemPosition();
        if (CalcTypeUtil.values(2)[selectedCalcTypeIndex] == 1) {

            taxRateLayout.setVisibility(View.VISIBLE);
            discountRateLayout.setVisibility(View.VISIBLE);
            discountAmountLayout.setVisibility(View.GONE);

            discountMoreRateLayout.setVisibility(appContext != null && PrefUtils.getBoolean(appContext, Context.MODE_PRIVATE, "last_discount_more_extra", false) ? View.VISIBLE : View.GONE);

            resultCalcDiscountAmountLayout.setVisibility(View.VISIBLE);
            resultDiscountRateLayout.setVisibility(View.GONE);

            if (keypadView != null && !keypadView.isShown()) {
                double principal = principalEditText.getDouble(0);
                double discountRate = discountEditText.getDouble(0);
                if (principal == 0 || discountRate == 0) {
                    showKeypad();
                }
            }

        } else {

            taxRateLayout.setVisibility(View.GONE);
            discountRateLayout.setVisibility(View.GONE);
            discountAmountLayout.setVisibility(View.VISIBLE);

            discountMoreRateLayout.setVisibility(View.GONE);

            resultCalcDiscountAmountLayout.setVisibility(View.GONE);
            resultDiscountRateLayout.setVisibility(View.VISIBLE);

            if (keypadView != null && !keypadView.isShown()) {
                double principal = principalEditText.getDouble(0);
                double minusAmount = discountMinusAmountEditText.getDouble(0);
                double finalAmount = discountFinalAmountEditText.getDouble(0);
                if (principal == 0 || minusAmount == 0 || finalAmount == 0) {
                    showKeypad();
                }
            }
        }

        handler.post(new DelayedFocusRunnable(this, 1));
    }

    /**
     * Computes the result from the current field values and updates the result views and
     * resultText. isWithAnimation slides the keypad out instead of hiding it at once;
     * isSaveHistory inserts a history row and refreshes the drawer. It returns early with nothing
     * changed while a focused field still reports pending input, when the principal is 0, or when
     * a visible required field is empty.
     */
    public final void calculate(boolean isWithAnimation, boolean isSaveHistory) {

        DialogUtils.logDebug("calcDiscount: " + isWithAnimation + ", " + isSaveHistory, "DiscountFragment");
        if (principalEditText.isFocused() && principalEditText.isInputPending())
            return;
        if (taxRateEditText.isFocused() && taxRateEditText.isInputPending())
            return;
        if (discountEditText.isFocused() && discountEditText.isInputPending())
            return;
        if (discountExtraEditText.isFocused() && discountExtraEditText.isInputPending())
            return;
        if (discountExtra2EditText.isFocused() && discountExtra2EditText.isInputPending())
            return;
        if (discountExtra3EditText.isFocused() && discountExtra3EditText.isInputPending())
            return;
        if (discountMinusAmountEditText.isFocused() && discountMinusAmountEditText.isInputPending())
            return;
        if (discountFinalAmountEditText.isFocused() && discountFinalAmountEditText.isInputPending())
            return;

        final int digits = AppFormatUtil.getDecimalPlaces();
        double principal = principalEditText.getDouble(0);
        // A zero principal stops the calculation with a toast, so every later division by the
        // principal or the taxed principal has a non-zero principal.
        if (principal == 0) {
            principalEditText.requestFocus();
            Toast.makeText(context, R.string.alert_discount_original_price, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first empty required field is reported on each call, in the order rate, minus
        // amount, final amount. The rate also gets a toast, while the amount fields only get
        // focus. Fields of the other type are hidden and fail isShown.
        if (discountEditText.isShown() && discountEditText.inputText.length() == 0) {
            discountEditText.requestFocus();
            Toast.makeText(context, R.string.alert_discount_rate, Toast.LENGTH_SHORT).show();
            return;
        } else if (discountMinusAmountEditText.isShown() && discountMinusAmountEditText.inputText.length() == 0) {
            discountMinusAmountEditText.requestFocus();
            return;
        } else if (discountFinalAmountEditText.isShown() && discountFinalAmountEditText.inputText.length() == 0) {
            discountFinalAmountEditText.requestFocus();
            return;
        }

        int selectedCalcTypeIndex = calcTypeSpinner.getSelectedItemPosition();
        int calcType = CalcTypeUtil.values(2)[selectedCalcTypeIndex];
        // Tax becomes a fraction here, so 10 becomes 0.1. The discounts stay as typed, for example
        // 20 for 20% or a currency amount, and the formulas divide by 100 only where the unit is
        // percent.
        double taxRate = taxRateEditText.getDouble(0) / 100;
        double discountRate = discountEditText.getDouble(0);
        double extraDiscount = discountExtraEditText.getDouble(0);
        double extra2Discount = discountExtra2EditText.getDouble(0);
        double extra3Discount = discountExtra3EditText.getDouble(0);
        double minusAmount = discountMinusAmountEditText.getDouble(0);
        double finalAmount = discountFinalAmountEditText.getDouble(0);

        // The summary starts with the type's label, taken from the array position the spinner
        // uses, followed by the principal as typed, before tax.
        String[] calcTypeStrings = context.getResources().getStringArray(R.array.discount_calc_type_array);
        String calcTypeString = calcTypeStrings[CalcTypeUtil.ordinal(calcType)];
        StringBuilder principalBuilder = new StringBuilder();
        FormatUtils.appendString(context, R.string.discount_principal, principalBuilder, ": ");
        String resultTextString = calcTypeString + "\n" +
                principalBuilder.append(AppFormatUtil.formatNumber(principal, digits, false)).toString();
        // Type 1 lists tax only when it is non-zero, the main discount always, and each extra
        // discount only when it is non-zero. Each one is shown as a percent with 3 decimals or as
        // a currency amount with the app's decimal places, depending on its unit.
        if (calcType == 1) {
            if (taxRate != 0) {
                resultTextString = FormatUtils.concat(resultTextString, "\n",
                        FormatUtils.appendDecimal(taxRate * 100, 3, new StringBuilder().append(context.getString(R.string.discount_tax_rate)).append(": "), "%"));
            }
            StringBuilder discountBuilder = new StringBuilder();
            FormatUtils.appendString(context, R.string.discount, discountBuilder, ": ");
            resultTextString = FormatUtils.concat(resultTextString, "\n", discountBuilder.append(discountUnitIndex == ZERO_INDEX ?
                    FormatUtils.appendDecimal(discountRate, 3, new StringBuilder(), "%") :
                    AppFormatUtil.formatNumber(discountRate, digits, false)).toString());

            if (extraDiscount != 0) {
                StringBuilder extraBuilder = new StringBuilder();
                FormatUtils.appendString(context, R.string.discount_extra_rate, extraBuilder, ": ");
                resultTextString = FormatUtils.concat(resultTextString, "\n",
                        extraBuilder.append(discountExtraUnitIndex == ZERO_INDEX ? FormatUtils.appendDecimal(extraDiscount, 3, new StringBuilder(), "%") :
                                AppFormatUtil.formatNumber(extraDiscount, digits, false)).toString());
            }

            if (extra2Discount != 0) {
                StringBuilder extraBuilder = new StringBuilder();
                FormatUtils.appendString(context, R.string.discount_extra_rate, extraBuilder, ": ");
                resultTextString = FormatUtils.concat(resultTextString, "\n",
                        extraBuilder.append(discountExtra2UnitIndex == ZERO_INDEX ? FormatUtils.appendDecimal(extra2Discount, 3, new StringBuilder(), "%") :
                                AppFormatUtil.formatNumber(extra2Discount, digits, false)).toString());
            }

            if (extra3Discount != 0) {
                StringBuilder extraBuilder = new StringBuilder();
                FormatUtils.appendString(context, R.string.discount_extra_rate, extraBuilder, ": ");
                resultTextString = FormatUtils.concat(resultTextString, "\n",
                        extraBuilder.append(discountExtra3UnitIndex == ZERO_INDEX ? FormatUtils.appendDecimal(extra3Discount, 3, new StringBuilder(), "%") :
                                AppFormatUtil.formatNumber(extra3Discount, digits, false)).toString());
            }
        } else {
            // The amount type lists the typed minus and final amounts.
            StringBuilder minusAmountBuilder = new StringBuilder();
            FormatUtils.appendString(context, R.string.discount_minus_amount, minusAmountBuilder, ": ");
            resultTextString = FormatUtils.concat(resultTextString, "\n",
                    minusAmountBuilder.append(AppFormatUtil.formatNumber(minusAmount, digits, false)).toString());
            StringBuilder finalAmountBuilder = new StringBuilder();
            FormatUtils.appendString(context, R.string.discount_final_amount, finalAmountBuilder, ": ");
            resultTextString = FormatUtils.concat(resultTextString, "\n",
                    finalAmountBuilder.append(AppFormatUtil.formatNumber(finalAmount, digits, false)).toString());
        }

        // The extra minus amounts stay 0 in the amount type, and those zeros are what its history
        // row records.
        String resultCalcDiscountString = "";
        double discountExtraMinusAmount = 0;
        double discountExtra2MinusAmount = 0;
        double discountExtra3MinusAmount = 0;
        if (calcType == 1) {

            // Tax is added first, and each discount is taken from the running amount, so a percent
            // extra applies to the price left after the earlier discounts. For example, principal
            // 100 with tax 10 gives 110, a 20% discount takes 22 and leaves 88, and an extra 10%
            // then takes 8.8 from 88, leaving 79.2.
            double principalWithTax = (1+taxRate) * principal;
            // A currency unit subtracts the number as typed: a main discount of 5 in currency
            // takes 5 off 110, leaving 105.
            double discountAmount = discountUnitIndex == ZERO_INDEX ? (principalWithTax * discountRate / 100) : discountRate;
            // the history stores the calculated discount as the minus amount
            minusAmount = discountAmount;
            double discountFinalAmount = principalWithTax - discountAmount;
            // Extras of 0 or below are skipped, so their minus amounts stay 0, and that also hides
            // their result rows further down.
            if (extraDiscount > 0) {
                discountExtraMinusAmount = discountExtraUnitIndex == ZERO_INDEX ? (discountFinalAmount * extraDiscount / 100) : extraDiscount;
                discountFinalAmount -= discountExtraMinusAmount;
            }
            if (extra2Discount > 0) {
                discountExtra2MinusAmount = discountExtra2UnitIndex == ZERO_INDEX ? (discountFinalAmount * extra2Discount / 100) : extra2Discount;
                discountFinalAmount -= discountExtra2MinusAmount;
            }
            if (extra3Discount > 0) {
                discountExtra3MinusAmount = discountExtra3UnitIndex == ZERO_INDEX ? (discountFinalAmount * extra3Discount / 100) : extra3Discount;
                discountFinalAmount -= discountExtra3MinusAmount;
            }
            finalAmount = discountFinalAmount;

            // Two titles are built. The shared text uses plain parentheses, while the on-screen
            // title wraps the tax note in grey small HTML that Html.fromHtml renders.
            String principalTitle = "";
            if (taxRate != 0) {
                principalTitle = getString(R.string.discount_principal_with_tax);
                principalTitle += " (" + getString(R.string.discount_incl_n_tax, AppFormatUtil.toPlainString(taxRateEditText.getDouble(0.0))) + ")";
                String principalTitleToView = getString(R.string.discount_principal_with_tax) + " <font color=#bbbbbb><small>(" + getString(R.string.discount_incl_n_tax, AppFormatUtil.toPlainString(taxRateEditText.getDouble(0.0))) + ")</small></font>";
                resultPrincipalTitleTextView.setText(Html.fromHtml(principalTitleToView));
            } else {
                resultPrincipalTitleTextView.setText(getString(R.string.discount_principal));
                principalTitle = getString(R.string.discount_principal);
            }
            // The on-screen principal is the taxed one, 110 in the example above, while the
            // summary line built earlier keeps the untaxed 100.
            resultPrincipalTextView.setTextWithFormat(String.valueOf(principalWithTax), digits);
            resultCalcDiscountString = principalTitle + ": " + AppFormatUtil.formatNumber(principalWithTax, digits, true) + "\n";

            // With a percent unit the title carries the typed rate; with a currency unit it falls
            // back to the plain minus-amount title.
            String discountTitle = discountUnitIndex == ZERO_INDEX ? getString(R.string.discount_minus_n_amount, AppFormatUtil.toPlainString(discountEditText.getDouble(0.0))) :
                    getString(R.string.discount_minus_amount);
            resultDiscountMinusAmountTitleTextView.setText(discountTitle);
            resultDiscountMinusAmountTextView.setTextWithFormat(String.valueOf(discountAmount), digits);
            resultCalcDiscountString += discountTitle  + ": " + AppFormatUtil.formatNumber(discountAmount, digits, true) + "\n";

            // Each extra row is shown only when its computed amount is non-zero. It uses the same
            // plain and HTML title pair as the principal and reuses discountTitle.
            if (discountExtraMinusAmount != 0) {
                resultDiscountExtraMinusAmountLayout.setVisibility(View.VISIBLE);
                discountTitle = discountExtraUnitIndex == ZERO_INDEX ? getString(R.string.discount_minus_n_amount, AppFormatUtil.toPlainString(discountExtraEditText.getDouble(0.0))) : getString(R.string.discount_minus_amount);
                String discountExtraTitle = discountTitle + " (" + getString(R.string.discount_extra_minus) + ")";

                String discountExtraTitleToView = discountTitle + " <font color=#bbbbbb><small>(" + getString(R.string.discount_extra_minus) + ")</small></font>";
                resultDiscountExtraMinusAmountTitleTextView.setText(Html.fromHtml(discountExtraTitleToView));
                resultDiscountExtraMinusAmountTextView.setTextWithFormat(String.valueOf(discountExtraMinusAmount), digits);
                resultCalcDiscountString += discountExtraTitle + ": " + AppFormatUtil.formatNumber(discountExtraMinusAmount, digits, true) + "\n";
            } else {
                resultDiscountExtraMinusAmountLayout.setVisibility(View.GONE);
            }

            if (discountExtra2MinusAmount != 0) {
                resultDiscountExtra2MinusAmountLayout.setVisibility(View.VISIBLE);
                discountTitle = discountExtra2UnitIndex == ZERO_INDEX ? getString(R.string.discount_minus_n_amount, AppFormatUtil.toPlainString(discountExtra2EditText.getDouble(0.0))) : getString(R.string.discount_minus_amount);
                String discountExtraTitle = discountTitle + " (" + getString(R.string.discount_extra_minus) + ")";

                String discountExtraTitleToView = discountTitle + " <font color=#bbbbbb><small>(" + getString(R.string.discount_extra_minus) + ")</small></font>";
                resultDiscountExtra2MinusAmountTitleTextView.setText(Html.fromHtml(discountExtraTitleToView));
                resultDiscountExtra2MinusAmountTextView.setTextWithFormat(String.valueOf(discountExtra2MinusAmount), digits);
                resultCalcDiscountString += discountExtraTitle + ": " + AppFormatUtil.formatNumber(discountExtra2MinusAmount, digits, true) + "\n";
            } else {
                resultDiscountExtra2MinusAmountLayout.setVisibility(View.GONE);
            }

            if (discountExtra3MinusAmount != 0) {
                resultDiscountExtra3MinusAmountLayout.setVisibility(View.VISIBLE);
                discountTitle = discountExtra3UnitIndex == ZERO_INDEX ? getString(R.string.discount_minus_n_amount, AppFormatUtil.toPlainString(discountExtra3EditText.getDouble(0.0))) : getString(R.string.discount_minus_amount);
                String discountExtraTitle = discountTitle + " (" + getString(R.string.discount_extra_minus) + ")";

                String discountExtraTitleToView = discountTitle + " <font color=#bbbbbb><small>(" + getString(R.string.discount_extra_minus) + ")</small></font>";
                resultDiscountExtra3MinusAmountTitleTextView.setText(Html.fromHtml(discountExtraTitleToView));
                resultDiscountExtra3MinusAmountTextView.setTextWithFormat(String.valueOf(discountExtra3MinusAmount), digits);
                resultCalcDiscountString += discountExtraTitle + ": " + AppFormatUtil.formatNumber(discountExtra3MinusAmount, digits, true) + "\n";
            } else {
                resultDiscountExtra3MinusAmountLayout.setVisibility(View.GONE);
            }

            resultDiscountFinalAmountTextView.setTextWithFormat(String.valueOf(discountFinalAmount), digits);
            resultCalcDiscountString += getString(R.string.discount_final_amount) + ": " + AppFormatUtil.formatNumber(discountFinalAmount, digits, true) + "\n";

            // The total rate divides all minus amounts by the taxed principal. In the example that
            // is (22 + 8.8) / 110 = 0.28, shown as 28 with up to 3 decimals.
            double discountTotalRate = (discountAmount + discountExtraMinusAmount + discountExtra2MinusAmount + discountExtra3MinusAmount) / principalWithTax;
            resultDiscountTotalRateTextView.setDoubleWithFormatStripZeros(discountTotalRate * 100, 3);
            resultCalcDiscountString = FormatUtils.appendDecimal(discountTotalRate * 100, 3,
                    new StringBuilder().append(resultCalcDiscountString).append(getString(R.string.discount_total_rate)).append(": "), "%\n");


        } else if (calcType == 2) {

            // The tax factor appears in both numerator and denominator and cancels, so the rate is
            // the minus amount over the principal: 20 off 100 gives 0.2, shown as 20.
            discountRate = (taxRate + 1) * minusAmount / (principal * (taxRate + 1));

            String convertedString = AppFormatUtil.formatNumber(discountRate * 100, 3);
            // Long results get a smaller text size: "20" keeps 80 dp, while "12.345", six
            // characters, drops to 56 dp.
            if (convertedString.length() > 5) {
                resultDiscountRateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(56));
            } else {
                resultDiscountRateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dpToPx(80));
            }
            resultDiscountRateTextView.setTextWithFormat(convertedString);

            StringBuilder discountRateBuilder = new StringBuilder("");
            FormatUtils.appendString(context, R.string.discount_rate, discountRateBuilder, ": ");
            resultCalcDiscountString = FormatUtils.appendDecimal(discountRate * 100, 3, discountRateBuilder, "%\n");
        }

        // Without animation the keypad, back arrow and result switch at once. With animation, the
        // listener on the slide-out animation takes over when it ends.
        if (isWithAnimation) {
            Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_out);
            anim.setAnimationListener(new AnimationEndListener(this, 0));
            keypadView.startAnimation(anim);
        } else {
            keypadView.setVisibility(View.GONE);
            keypadBackImageView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
        }

        // Records that the result is showing; showKeypad writes false here.
        AppFormatUtil.setLastDiscountKeypadState(appContext, true);

        // The shared text is the input summary, a blank line, the computed lines, and then a fixed
        // link line.
        resultText = resultTextString + "\n\n" + resultCalcDiscountString + "\nhttp://calc.example/discount";

        // For history, tax goes back to a percent, so 0.1 becomes 10. Units are saved as "p" for
        // percent and as "c" for any currency position.
        final double taxRatePercent = taxRate * 100;
        String discountUnit = discountUnitIndex == ZERO_INDEX ? "p" : "c";
        String discountExtraUnit = discountExtraUnitIndex == ZERO_INDEX ? "p" : "c";
        String discountExtra2Unit = discountExtra2UnitIndex == ZERO_INDEX ? "p" : "c";
        String discountExtra3Unit = discountExtra3UnitIndex == ZERO_INDEX ? "p" : "c";

        if (isSaveHistory) {
            // save history
            DiscountHistoryTable table = DiscountHistoryTable.getInstance(appContext);

            DiscountHistoryTable.DiscountHistoryRow row = new DiscountHistoryTable.DiscountHistoryRow();
            // -1 marks a new row, so insert always assigns the next id (max id + 1) and
            // the current time stamp.
            row.id = -1;

            // Type values start at 1: value 1 maps to the first CalcType constant and 2 to the
            // second.
            row.calcType = DiscountCalc.CalcType.values()[calcType - 1];
            row.principal = AppFormatUtil.toPlainString(principal);
            row.taxRate = AppFormatUtil.toPlainString(taxRatePercent);
            // In type 1, rate holds the typed number; in type 2, it holds the computed fraction,
            // for example 0.2 rather than 20. minusAmount and finalAmount are computed in type 1
            // and typed in type 2.
            row.rate = AppFormatUtil.toPlainString(discountRate);
            row.discountUnit = discountUnit;
            row.extraRate = AppFormatUtil.toPlainString(extraDiscount);
            row.extraDiscountUnit = discountExtraUnit;
            row.extra2Rate = AppFormatUtil.toPlainString(extra2Discount);
            row.extra2DiscountUnit = discountExtra2Unit;
            row.extra3Rate = AppFormatUtil.toPlainString(extra3Discount);
            row.extra3DiscountUnit = discountExtra3Unit;
            row.minusAmount = AppFormatUtil.toPlainString(minusAmount);
            row.extraMinusAmount = AppFormatUtil.toPlainString(discountExtraMinusAmount);
            row.extra2MinusAmount = AppFormatUtil.toPlainString(discountExtra2MinusAmount);
            row.extra3MinusAmount = AppFormatUtil.toPlainString(discountExtra3MinusAmount);
            row.finalAmount = AppFormatUtil.toPlainString(finalAmount);

            // The table's list is only updated when the insert succeeds, with the newest row at
            // index 0.
            table.insert(appContext, row);

            // A setting can turn off the save confirmation toast.
            if (!AppFormatUtil.isSaveToastHidden(appContext)) {
                Toast.makeText(context, R.string.unitprice_confirm_store_msg, Toast.LENGTH_SHORT).show();
            }

            if (historyFragment != null) {
                historyFragment.refresh();
            }
        }


    }

    /**
     * Reverses the result display. The back arrow becomes invisible rather than gone, so it keeps
     * its space in the layout. The keypad slides in while the result fades from opaque to clear
     * over 300 ms, each animation with its own end listener, and the stored keypad state becomes
     * false.
     */
    public final void showKeypad() {
        keypadBackImageView.setVisibility(View.INVISIBLE);
        keypadView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_in);
        anim.setAnimationListener(new AnimationEndListener(this, 1));
        keypadView.startAnimation(anim);

        anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(300);
        anim.setAnimationListener(new AnimationEndListener(this, 2));
        resultLayout.startAnimation(anim);

        AppFormatUtil.setLastDiscountKeypadState(appContext, false);
    }

}
