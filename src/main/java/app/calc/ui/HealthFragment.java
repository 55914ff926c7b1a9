/*
 * Drives a health calculator screen that takes age, gender, height, weight, waist, neck and hip
 * from custom numeric fields and unit spinners, then shows BMI, an ideal weight range and, when
 * enough measurements exist, body fat with fat and lean mass. onViewCreated restores the last
 * inputs from preferences, builds every field, spinner and grade table, and sizes the keypad.
 * Keypad "done" calls calculate, which checks the inputs, converts them to kg and cm, fills the
 * result views, highlights a row in each grade table, builds shareText and stores a history row.
 * Spinner changes convert the shown value and re-run calculate while the result is shown, and
 * showKeypad hands the screen back to input. The preference flag "last_health_keypad_state" links
 * these, so a recreated view reopens on the results when they were last shown.
 */
package app.calc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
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
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.HealthHistoryTable;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.control.MultiEditText;
import com.bellatia.calc.currency.ui.view.HealthTableRow;
import com.bellatia.calc.currency.ui.view.KeypadCurrencyView;

import java.util.ArrayList;

import strings.StringUtils;
import platform.ScreenUtils;
import format.FormatUtils;
import input.FormatType;
import input.KeypadListener;
import base.BaseFragment;
import settings.AppFormatUtil;
import support.CalcTypeUtil;
import dialog.DialogUtils;
import prefs.PrefUtils;

/**
 * Serves as its own click, touch, keypad and spinner listener, so each callback tells its sources
 * apart by view id.
 */
public class HealthFragment extends BaseFragment
        implements View.OnClickListener, View.OnTouchListener, KeypadListener, AdapterView.OnItemSelectedListener {

    /**
     * Title rows that open explanation dialogs, plus the hip row, which is shown only for the
     * second gender choice.
     */
    public ViewGroup waistTitleLayout, neckTitleLayout, hipTitleLayout, hipLayout;
    public MultiEditText ageEdit;
    public Spinner genderSpinner;
    /**
     * Holds the feet and inches fields; it and heightCmEdit are never shown together, and
     * heightUnitIndex picks which one is visible.
     */
    public ViewGroup heightFtLayout;
    public MultiEditText heightCmEdit, heightFtEdit, heightInEdit;
    public Spinner heightUnitSpinner;
    public MultiEditText weightEdit;
    public Spinner weightUnitSpinner;
    public MultiEditText waistEdit, neckEdit, hipEdit;
    public Spinner waistUnitSpinner, neckUnitSpinner, hipUnitSpinner;
    public KeypadCurrencyView keypadView;
    public View keypadBackImage;

    /**
     * Spinner positions mirrored in fields so the listener can ignore a selection equal to the
     * current one; 0 means the first choice (male, cm, kg), 1 the other.
     */
    public int genderIndex, heightUnitIndex, weightUnitIndex;
    public int waistUnitIndex, neckUnitIndex, hipUnitIndex;
    /**
     * Feet and inches text derived from the stored centimetre height when the view is built, used
     * only to seed the two fields.
     */
    public String heightFtText, heightInText;

    public TextView bmiText, bfpTitleText, bfpText, fatText, leanMassText;
    public TableLayout bmiTable, bfpTable;
    public ViewGroup resultLayout;
    public ViewGroup resultMassLayout;
    public TextView idealBmiText, idealWeightText;
    /**
     * The text built by the last successful calculate; it is used by the share button and by
     * resultText, and stays null until a calculation succeeds.
     */
    public String shareText;

    public String heightCmText;
    /**
     * Grade rows in display order, so index grade - 1 is the row calculate highlights; dividers
     * are added to the tables but not to these lists.
     */
    public ArrayList<HealthTableRow> bmiRows;
    public ArrayList<HealthTableRow> bfpRows;

    /**
     * Posts focus work so it runs after the current resume or touch handling has finished on the
     * main thread.
     */
    public final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Taken here because onViewCreated reads appContext for preferences, animations and the
        // history table right after this method returns.
        appContext = getHostActivity().getApplicationContext();

        // Inflated without attaching, since the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_health, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // show actionbar
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The title is set only when the host has a support action bar, and the options menu is
        // rebuilt to match the new screen.
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_health);
            getActivity().invalidateOptionsMenu();
        }

        ((MainActivity) getHostActivity()).panelSlideListener = null;

        // A new history fragment is created on each view creation and shown in the host's right
        // drawer; calculate later refreshes it after storing a row.
        final Activity hostActivity = getHostActivity();
        historyFragment = new HealthHistoryFragment();
        ((MainActivity) hostActivity).showRightDrawerFragment(historyFragment);

        // listeners
        waistTitleLayout = (ViewGroup) v.findViewById(R.id.waist_title_layout);
        // Tapping the waist, neck or hip title opens a dialog explaining that measurement (see
        // onClick).
        waistTitleLayout.setOnClickListener(this);
        neckTitleLayout = (ViewGroup) v.findViewById(R.id.neck_title_layout);
        neckTitleLayout.setOnClickListener(this);
        hipTitleLayout = (ViewGroup) v.findViewById(R.id.hip_title_layout);
        hipTitleLayout.setOnClickListener(this);

        // Twelve slots in a fixed order, value then unit for age, gender, height, weight, waist,
        // neck and hip; measurement values are stored in kg and cm and converted to the chosen
        // unit when shown.
        String[] defaultHealthValues = {"", "M", "", "CM", "", "KG", "", "CM", "", "CM", "", "CM"};
        String[] healthValues = defaultHealthValues;
        // Saved values replace the defaults only when the remember-last-input setting is on; each
        // key falls back to its default slot value.
        if (appContext != null && AppFormatUtil.isRememberLastInput(appContext)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            healthValues[0] = prefs.getString("last_health_age", healthValues[0]);
            healthValues[1] = prefs.getString("last_health_gender", healthValues[1]);
            healthValues[2] = prefs.getString("last_health_height_cm", healthValues[2]);
            healthValues[3] = prefs.getString("last_health_height_unit", healthValues[3]);
            healthValues[4] = prefs.getString("last_health_weight_kg", healthValues[4]);
            healthValues[5] = prefs.getString("last_health_weight_unit", healthValues[5]);
            healthValues[6] = prefs.getString("last_health_waist_cm", healthValues[6]);
            healthValues[7] = prefs.getString("last_health_waist_unit", healthValues[7]);
            healthValues[8] = prefs.getString("last_health_neck_cm", healthValues[8]);
            healthValues[9] = prefs.getString("last_health_neck_unit", healthValues[9]);
            healthValues[10] = prefs.getString("last_health_hip_cm", healthValues[10]);
            healthValues[11] = prefs.getString("last_health_hip_unit", healthValues[11]);
        }

        // Any stored text other than the default (compared ignoring case) selects index 1, so "F",
        // "ft", "lb" and "in" all map to the second choice.
        genderIndex = healthValues[1].equalsIgnoreCase("M") ? 0 : 1;
        heightUnitIndex = healthValues[3].equalsIgnoreCase("CM") ? 0 : 1;
        weightUnitIndex = healthValues[5].equalsIgnoreCase("KG") ? 0 : 1;
        waistUnitIndex = healthValues[7].equalsIgnoreCase("CM") ? 0 : 1;
        neckUnitIndex = healthValues[9].equalsIgnoreCase("CM") ? 0 : 1;
        hipUnitIndex = healthValues[11].equalsIgnoreCase("CM") ? 0 : 1;
        heightCmText = healthValues[2];
        // The centimetre height is turned into metres and split into feet and inches, with feet
        // shown whole and inches to one decimal.
        double[] ft_in_double = DialogUtils.toFeetInches(AppFormatUtil.parseDouble(heightCmText) / 100.);
        heightFtText = AppFormatUtil.formatDecimal(ft_in_double[0], 0);
        heightInText = AppFormatUtil.formatDecimal(ft_in_double[1], 1);

        // height cm
        heightFtLayout = (ViewGroup) v.findViewById(R.id.height_ft_layout);
        heightCmEdit = (MultiEditText) v.findViewById(R.id.height_cm_edittext);
        // Exactly one height input is visible: the centimetre field for index 0, the feet and
        // inches row otherwise.
        heightCmEdit.setVisibility(heightUnitIndex == 0 ? View.VISIBLE : View.GONE);
        heightFtLayout.setVisibility(heightUnitIndex == 0 ? View.GONE : View.VISIBLE);
        heightCmEdit.setFocusOnly();
        heightCmEdit.setFormatType(FormatType.NUMBER);
        heightCmEdit.setTextWithFormatStripZeros(healthValues[2]);
        // Up to four integer and two decimal digits; the other fields use their own limits, such
        // as three integer digits for age, feet, waist, neck and hip.
        heightCmEdit.setDigitLimit(4, 2);
        heightCmEdit.setHint("0");
        heightCmEdit.setOnTouchListener(this);
        // Each field gets a watcher with its own index in a fixed order: age 0, height cm 1, feet
        // 2, inches 3, weight 4, waist 5, neck 6, hip 7.
        heightCmEdit.addTextChangedListener(new HealthTextWatcher(this, 1));

        // height ft
        heightFtEdit = (MultiEditText) v.findViewById(R.id.height_ft_edittext);
        heightFtEdit.setFocusOnly();
        heightFtEdit.setFormatType(FormatType.NUMBER);
        heightFtEdit.setTextWithFormat(heightFtText);
        heightFtEdit.setDigitLimit(3, 0);
        heightFtEdit.setHint("0");
        heightFtEdit.setOnTouchListener(this);
        heightFtEdit.addTextChangedListener(new HealthTextWatcher(this, 2));

        // height in
        heightInEdit = (MultiEditText) v.findViewById(R.id.height_in_edittext);
        heightInEdit.setFocusOnly();
        heightInEdit.setFormatType(FormatType.NUMBER);
        heightInEdit.setTextWithFormat(heightInText);
        heightInEdit.setDigitLimit(2, 2);
        heightInEdit.setHint("0");
        heightInEdit.setOnTouchListener(this);
        heightInEdit.addTextChangedListener(new HealthTextWatcher(this, 3));

        // age
        ageEdit = (MultiEditText) v.findViewById(R.id.age_edittext);
        ageEdit.setFocusOnly();
        // Age carries the age unit as a suffix, so the field and its hint show the number followed
        // by that unit.
        ageEdit.setFormatType(FormatType.NUMBER, "", " " + getString(R.string.health_age_unit));
        ageEdit.setTextWithFormat(healthValues[0]);
        ageEdit.setDigitLimit(3, 0);
        ageEdit.setHint("0 " + getString(R.string.health_age_unit));
        ageEdit.setOnTouchListener(this);
        ageEdit.addTextChangedListener(new HealthTextWatcher(this, 0));

        // gender
        genderSpinner = (Spinner) v.findViewById(R.id.gender_spinner);
        ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(activity,
                R.array.health_gender_array, R.layout.simple_spinner_center_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        genderSpinner.setAdapter(adapter);
        // setSelection here makes the spinner report this position later; onItemSelected ignores
        // it because genderIndex already equals it.
        genderSpinner.setSelection(genderIndex);
        genderSpinner.setOnItemSelectedListener(this);

        // height unit
        heightUnitSpinner = (Spinner) v.findViewById(R.id.height_unit_spinner);
        // Position 0 is "cm" and 1 is "ft", matching heightUnitIndex.
        String[] heightUnitArray = {"cm", "ft"};
        adapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_center_item, heightUnitArray);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        heightUnitSpinner.setAdapter(adapter);
        heightUnitSpinner.setSelection(heightUnitIndex);
        heightUnitSpinner.setOnItemSelectedListener(this);

        // weight
        double weightInput = AppFormatUtil.parseDouble(healthValues[4]);
        // Stored weight is in kg; for pounds it is shown converted, for example 70 kg times
        // 2.204623 rounds to 154.32 lb.
        if (weightUnitIndex == 1)
            weightInput = AppFormatUtil.round(weightInput * 2.204623, 2);
        weightEdit = (MultiEditText) v.findViewById(R.id.weight_edittext);
        weightEdit.setFocusOnly();
        weightEdit.setFormatType(FormatType.NUMBER);
        weightEdit.setDoubleWithFormatStripZeros(weightInput);
        weightEdit.setDigitLimit(4, 2);
        weightEdit.setHint("0");
        weightEdit.setOnTouchListener(this);
        weightEdit.addTextChangedListener(new HealthTextWatcher(this, 4));

        // weight unit
        weightUnitSpinner = (Spinner) v.findViewById(R.id.weight_unit_spinner);
        String[] weightUnitArray = {"kg", "lb"};
        adapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_center_item, weightUnitArray);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        weightUnitSpinner.setAdapter(adapter);
        weightUnitSpinner.setSelection(weightUnitIndex);
        weightUnitSpinner.setOnItemSelectedListener(this);

        // waist
        double waistInput = AppFormatUtil.parseDouble(healthValues[6]);
        // Stored waist is in cm; for inches it is converted, for example 81.28 cm / 100 *
        // 39.370079 rounds to 32 in.
        if (waistUnitIndex == 1)
            waistInput = AppFormatUtil.round(waistInput / 100. * 39.370079D, 2);
        waistEdit = (MultiEditText) v.findViewById(R.id.waist_edittext);
        waistEdit.setFocusOnly();
        waistEdit.setFormatType(FormatType.NUMBER);
        waistEdit.setDoubleWithFormatStripZeros(waistInput);
        waistEdit.setDigitLimit(3, 2);
        waistEdit.setHint("0");
        waistEdit.setOnTouchListener(this);
        waistEdit.addTextChangedListener(new HealthTextWatcher(this, 5));

        // waist unit
        waistUnitSpinner = (Spinner) v.findViewById(R.id.waist_unit_spinner);
        String[] waistUnitArray = {"cm", "in"};
        adapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_center_item, waistUnitArray);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        waistUnitSpinner.setAdapter(adapter);
        waistUnitSpinner.setSelection(waistUnitIndex);
        waistUnitSpinner.setOnItemSelectedListener(this);

        // neck
        double neckInput = AppFormatUtil.parseDouble(healthValues[8]);
        if (neckUnitIndex == 1)
            neckInput = AppFormatUtil.round(neckInput / 100. * 39.370079D, 2);
        neckEdit = (MultiEditText) v.findViewById(R.id.neck_edittext);
        neckEdit.setFocusOnly();
        neckEdit.setFormatType(FormatType.NUMBER);
        neckEdit.setDoubleWithFormatStripZeros(neckInput);
        neckEdit.setDigitLimit(3, 2);
        neckEdit.setHint("0");
        neckEdit.setOnTouchListener(this);
        neckEdit.addTextChangedListener(new HealthTextWatcher(this, 6));

        // neck unit
        neckUnitSpinner = (Spinner) v.findViewById(R.id.neck_unit_spinner);
        String[] neckUnitArray = {"cm", "in"};
        adapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_center_item, neckUnitArray);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        neckUnitSpinner.setAdapter(adapter);
        neckUnitSpinner.setSelection(neckUnitIndex);
        neckUnitSpinner.setOnItemSelectedListener(this);

        // hip
        hipLayout = (ViewGroup) v.findViewById(R.id.hip_layout);
        // The hip row is hidden for male input because the body fat calculation uses hip only for
        // female input.
        hipLayout.setVisibility(genderIndex == 0 ? View.GONE : View.VISIBLE);
        double hipInput = AppFormatUtil.parseDouble(healthValues[10]);
        if (hipUnitIndex == 1)
            hipInput = AppFormatUtil.round(hipInput / 100. * 39.370079D, 2);
        hipEdit = (MultiEditText) v.findViewById(R.id.hip_edittext);
        hipEdit.setFocusOnly();
        hipEdit.setFormatType(FormatType.NUMBER);
        hipEdit.setDoubleWithFormatStripZeros(hipInput);
        hipEdit.setDigitLimit(3, 2);
        hipEdit.setHint("0");
        hipEdit.setOnTouchListener(this);
        hipEdit.addTextChangedListener(new HealthTextWatcher(this, 7));

        // hip unit
        hipUnitSpinner = (Spinner) v.findViewById(R.id.hip_unit_spinner);
        String[] hipUnitArray = {"cm", "in"};
        adapter = new ArrayAdapter<>(activity, R.layout.simple_spinner_center_item, hipUnitArray);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_center_item);
        hipUnitSpinner.setAdapter(adapter);
        hipUnitSpinner.setSelection(hipUnitIndex);
        hipUnitSpinner.setOnItemSelectedListener(this);

        // result
        resultLayout = (ViewGroup) v.findViewById(R.id.result_layout);

        // share
        v.findViewById(R.id.result_share_imageview).setOnClickListener(this);

        resultMassLayout = (ViewGroup) v.findViewById(R.id.result_mass_layout);
        bmiText = (TextView) v.findViewById(R.id.result_bmi_textview);
        bfpTitleText = (TextView) v.findViewById(R.id.result_bfp_title_textview);
        bfpText = (TextView) v.findViewById(R.id.result_bfp_textview);
        fatText = (TextView) v.findViewById(R.id.result_bfp_fat_textview);
        leanMassText = (TextView) v.findViewById(R.id.result_bfp_lean_textview);
        idealBmiText = (TextView) v.findViewById(R.id.result_ideal_bmi_textview);
        idealWeightText = (TextView) v.findViewById(R.id.result_ideal_weight_textview);

        bmiTable = (TableLayout) v.findViewById(R.id.result_bmi_table_layout);
        bfpTable = (TableLayout) v.findViewById(R.id.result_bfp_table_layout);
        // The BMI table lists the grade rows with dividers between them; row order must match the
        // grade numbers calculate computes.
        addBmiRow(R.string.health_bmi_level1_range,
                R.string.health_bmi_level1_desc);
        addBmiDivider();
        addBmiRow(R.string.health_bmi_level2_range,
                R.string.health_bmi_level2_desc);
        addBmiDivider();
        addBmiRow(R.string.health_bmi_level3_range,
                R.string.health_bmi_level3_desc);
        addBmiDivider();
        addBmiRow(R.string.health_bmi_level4_range,
                R.string.health_bmi_level4_desc);
        addBmiDivider();
        addBmiRow(R.string.health_bmi_level5_range,
                R.string.health_bmi_level5_desc);
        addBmiDivider();
        addBmiRow(R.string.health_bmi_level6_range,
                R.string.health_bmi_level6_desc);
        addBmiDivider();
        addBmiRow(R.string.health_bmi_level7_range,
                R.string.health_bmi_level7_desc);
        // Korean locales get seven BMI rows and all others eight, matching the seven and eight
        // grades of the two branches in calculate.
        if (!DialogUtils.getLanguage().contains("ko")) {
            addBmiDivider();
            addBmiRow(R.string.health_bmi_level8_range,
                    R.string.health_bmi_level8_desc);
        }

        // Body fat ranges depend on gender, so these six rows are rebuilt when the gender spinner
        // changes; unlike the BMI table this one ends with a divider.
        addBfpRow(genderIndex == 0 ? R.string.health_bfp_level1_range_m : R.string.health_bfp_level1_range_f,
                R.string.health_bfp_level1_desc);
        addBfpDivider();
        addBfpRow(genderIndex == 0 ? R.string.health_bfp_level2_range_m : R.string.health_bfp_level2_range_f,
                R.string.health_bfp_level2_desc);
        addBfpDivider();
        addBfpRow(genderIndex == 0 ? R.string.health_bfp_level3_range_m : R.string.health_bfp_level3_range_f,
                R.string.health_bfp_level3_desc);
        addBfpDivider();
        addBfpRow(genderIndex == 0 ? R.string.health_bfp_level4_range_m : R.string.health_bfp_level4_range_f,
                R.string.health_bfp_level4_desc);
        addBfpDivider();
        addBfpRow(genderIndex == 0 ? R.string.health_bfp_level5_range_m : R.string.health_bfp_level5_range_f,
                R.string.health_bfp_level5_desc);
        addBfpDivider();
        addBfpRow(genderIndex == 0 ? R.string.health_bfp_level6_range_m : R.string.health_bfp_level6_range_f,
                R.string.health_bfp_level6_desc);
        addBfpDivider();

        // keypad
        keypadView = (KeypadCurrencyView) v.findViewById(R.id.keypad_view);
        // The keypad reports through a proxy object instead of directly to this fragment.
        keypadView.setOnKeypadListener(new KeypadListenerProxy(this, 6));
        keypadBackImage = v.findViewById(R.id.keypad_back_imageview);
        keypadBackImage.setOnClickListener(this);

        // When the results were on screen last time, the calculation re-runs without animation and
        // without storing a history row, restoring the result view.
        if (appContext != null && PrefUtils.getBoolean(appContext, 0, "last_health_keypad_state", false)) {
            calculate(false, false);
        }

        // In portrait the keypad takes half the content height at full screen width; in landscape
        // it takes half the screen width at full content height.
        if (ScreenUtils.isPortrait(getContext())) {
            try {
                // The cast holds only when the keypad sits in a RelativeLayout; otherwise the
                // exception is printed and the keypad keeps its layout size.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keypadView.getLayoutParams();
                int keypadHeight = (int) (getContentHeight() * 0.5);
                params.height = keypadHeight;
                keypadView.setLayoutParams(params);

                keypadView.resizeKeys((int) ScreenUtils.getScreenWidth(), keypadHeight);
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            keypadView.resizeKeys((int) (ScreenUtils.getScreenWidth() / 2f), getContentHeight());
        }

        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Focus goes to the first empty shown field in this order. When every field is filled,
        // focus falls back to age.
        if (ageEdit.inputText.length() == 0) {
            ageEdit.requestFocus();
        } else if (heightCmEdit.getVisibility() == View.VISIBLE && heightCmEdit.inputText.length() == 0) {
            heightCmEdit.requestFocus();
        } else if (heightFtLayout.getVisibility() == View.VISIBLE && heightFtEdit.inputText.length() == 0) {
            heightFtEdit.requestFocus();
        } else if (heightFtLayout.getVisibility() == View.VISIBLE && heightInEdit.inputText.length() == 0) {
            heightInEdit.requestFocus();
        } else if (weightEdit.inputText.length() == 0) {
            weightEdit.requestFocus();
        } else if (waistEdit.inputText.length() == 0) {
            waistEdit.requestFocus();
        } else if (neckEdit.inputText.length() == 0) {
            neckEdit.requestFocus();
        } else if (hipLayout.getVisibility() == View.VISIBLE && hipEdit.inputText.length() == 0) {
            hipEdit.requestFocus();
        } else {
            ageEdit.requestFocus();
        }

        // Focus follow-up is posted so it runs after the requestFocus calls above have been
        // processed.
        handler.post(new DelayedFocusRunnable(this, 3));

        super.onResume();
    }

    @Override
    public void onKeypadClose() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.result_share_imageview:
                // Shares whatever the last calculation produced; before any calculation shareText
                // is still null.
                DialogUtils.shareText(activity,
                        activity.getString(R.string.result), shareText);
                break;
            case R.id.waist_title_layout:
                DialogUtils.showMessageDialog(
                        getHostActivity(), getString(R.string.health_waist),
                        getString(R.string.health_waist_hint),
                        getString(android.R.string.ok), false);
                break;
            case R.id.neck_title_layout:
                DialogUtils.showMessageDialog(
                        getHostActivity(), getString(R.string.health_neck),
                        getString(R.string.health_neck_hint),
                        getString(android.R.string.ok), false);
                break;
            case R.id.hip_title_layout:
                DialogUtils.showMessageDialog(
                        getHostActivity(), getString(R.string.health_hip),
                        getString(R.string.health_hip_hint),
                        getString(android.R.string.ok), false);
                break;
            case R.id.keypad_back_imageview:
                showKeypad();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.age_edittext:
                case R.id.height_cm_edittext:
                case R.id.height_ft_edittext:
                case R.id.height_in_edittext:
                case R.id.weight_edittext:
                case R.id.waist_edittext:
                case R.id.neck_edittext:
                case R.id.hip_edittext:
                    handler.post(new DelayedFocusRunnable(this, 3));
                    if (keypadView != null && !keypadView.isShown()) {
                        showKeypad();
                    }
                    break;
                default:
                    break;
            }
        }

        // return true if the listener has consumed the event
        return false;
    }

    @Override
    public String resultText() {
        return shareText;
    }

    @Override
    public void onKeypadDone() {
        // Finishing input on the keypad runs the calculation without animation and stores the
        // result in history.
        calculate(false, true);
    }

    @Override
    public void onKeypadTint() {
        // Guarded because the keypad view exists only once onViewCreated has run.
        if (keypadView != null) {
            keypadView.applyBackgroundTint();
        }
    }

    /* OnItemSelectedListener methods */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (parent == null)
            return;

        switch (parent.getId()) {
            case R.id.gender_spinner:
                if (genderIndex != position) {
                    genderIndex = position;

                    hipLayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

                    // Both the table views and the row list are cleared before rebuilding, so list
                    // indexes restart at 0 and highlights land on the new rows.
                    bfpTable.removeAllViews();
                    bfpRows.clear();
                    addBfpRow(genderIndex == 0 ? R.string.health_bfp_level1_range_m : R.string.health_bfp_level1_range_f,
                            R.string.health_bfp_level1_desc);
                    addBfpDivider();
                    addBfpRow(genderIndex == 0 ? R.string.health_bfp_level2_range_m : R.string.health_bfp_level2_range_f,
                            R.string.health_bfp_level2_desc);
                    addBfpDivider();
                    addBfpRow(genderIndex == 0 ? R.string.health_bfp_level3_range_m : R.string.health_bfp_level3_range_f,
                            R.string.health_bfp_level3_desc);
                    addBfpDivider();
                    addBfpRow(genderIndex == 0 ? R.string.health_bfp_level4_range_m : R.string.health_bfp_level4_range_f,
                            R.string.health_bfp_level4_desc);
                    addBfpDivider();
                    addBfpRow(genderIndex == 0 ? R.string.health_bfp_level5_range_m : R.string.health_bfp_level5_range_f,
                            R.string.health_bfp_level5_desc);
                    addBfpDivider();
                    addBfpRow(genderIndex == 0 ? R.string.health_bfp_level6_range_m : R.string.health_bfp_level6_range_f,
                            R.string.health_bfp_level6_desc);
                    addBfpDivider();

                    // Saves only the gender, in the second of twelve slots that follow the same
                    // order as the values read in onViewCreated.
                    AppFormatUtil.saveLastHealthValues(appContext, null, position == 0 ? "M" : "F",
                            null, null, null, null,
                            null, null, null,
                            null, null, null);

                    // A hidden keypad means the result is on screen, so it is recalculated to
                    // match the new choice; while the keypad is up nothing is computed.
                    if (keypadView != null && !keypadView.isShown())
                        calculate(false, false);
                }
                break;
            case R.id.height_unit_spinner:
                if (heightUnitIndex != position) {
                    heightUnitIndex = position;
                    // Switching height units only swaps the visible fields; no value is converted
                    // here.
                    boolean isCm = position == 0;

                    AppFormatUtil.saveLastHealthValues(appContext, null, null,
                            null, isCm ? "cm" : "ft", null, null,
                            null, null, null,
                            null, null, null);

                    heightCmEdit.setVisibility(isCm ? View.VISIBLE : View.GONE);
                    heightFtLayout.setVisibility(isCm ? View.GONE : View.VISIBLE);
                    if (isCm) {
                        heightCmEdit.requestFocus();
                    } else {
                        heightFtEdit.requestFocus();
                    }
                    if (keypadView != null && !keypadView.isShown())
                        calculate(false, false);
                }
                break;
            case R.id.weight_unit_spinner:
                if (weightUnitIndex != position) {
                    weightUnitIndex = position;
                    boolean isKg = position == 0;

                    AppFormatUtil.saveLastHealthValues(appContext, null, null,
                            null, null, null, isKg ? "kg" : "lb",
                            null, null, null,
                            null, null, null);

                    // The shown weight is converted in place, rounded to one decimal; for example
                    // 70 kg becomes 154.3 lb, and converting back gives 69.989 rounded to 70.
                    double weightInput = weightEdit.getDouble(0);
                    if (isKg) {
                        weightInput = weightInput * 0.453592;
                        weightInput = AppFormatUtil.round(weightInput, 1);
                        weightEdit.setDoubleWithFormatStripZeros(weightInput);
                    } else {
                        weightInput = weightInput * 2.204623;
                        weightInput = AppFormatUtil.round(weightInput, 1);
                        weightEdit.setDoubleWithFormatStripZeros(weightInput);
                    }

                    weightEdit.requestFocus();
                    if (keypadView != null && !keypadView.isShown())
                        calculate(false, false);
                }
                break;
            case R.id.waist_unit_spinner:
                if (waistUnitIndex != position) {
                    waistUnitIndex = position;

                    boolean isCm = position == 0;

                    AppFormatUtil.saveLastHealthValues(appContext, null, null,
                            null, null, null, null,
                            null, isCm ? "cm" : "in", null,
                            null, null, null);

                    // Waist is converted at 2.54 cm per inch and rounded to two decimals, so 32 in
                    // becomes 81.28 cm.
                    double waistInput = waistEdit.getDouble(0);
                    if (isCm) {
                        waistInput = waistInput * 0.0254 * 100;
                        waistInput = AppFormatUtil.round(waistInput, 2);
                        waistEdit.setDoubleWithFormatStripZeros(waistInput);
                    } else {
                        waistInput = waistInput / 100. * 39.370079D;
                        waistInput = AppFormatUtil.round(waistInput, 2);
                        waistEdit.setDoubleWithFormatStripZeros(waistInput);
                    }

                    waistEdit.requestFocus();
                    if (keypadView != null && !keypadView.isShown())
                        calculate(false, false);
                }
                break;
            case R.id.neck_unit_spinner:
                if (neckUnitIndex != position) {
                    neckUnitIndex = position;

                    boolean isCm = position == 0;

                    AppFormatUtil.saveLastHealthValues(appContext, null, null,
                            null, null, null, null,
                            null, null, null,
                            isCm ? "cm" : "in", null, null);

                    // Neck values are rounded to one decimal here, while waist and hip use two.
                    double neckInput = neckEdit.getDouble(0);
                    if (isCm) {
                        neckInput = neckInput * 0.0254 * 100;
                        neckInput = AppFormatUtil.round(neckInput, 1);
                        neckEdit.setDoubleWithFormatStripZeros(neckInput);
                    } else {
                        neckInput = neckInput / 100. * 39.370079;
                        neckInput = AppFormatUtil.round(neckInput, 1);
                        neckEdit.setDoubleWithFormatStripZeros(neckInput);
                    }

                    neckEdit.requestFocus();
                    if (keypadView != null && !keypadView.isShown())
                        calculate(false, false);
                }
                break;
            case R.id.hip_unit_spinner:
                if (hipUnitIndex != position) {
                    hipUnitIndex = position;

                    boolean isCm = position == 0;

                    AppFormatUtil.saveLastHealthValues(appContext, null, null,
                            null, null, null, null,
                            null, null, null,
                            null, null, isCm ? "cm" : "in");

                    double hipInput = hipEdit.getDouble(0);
                    if (isCm) {
                        hipInput = hipInput * 0.0254 * 100;
                        hipInput = AppFormatUtil.round(hipInput, 2);
                        hipEdit.setDoubleWithFormatStripZeros(hipInput);
                    } else {
                        hipInput = hipInput / 100. * 39.370079D;
                        hipInput = AppFormatUtil.round(hipInput, 2);
                        hipEdit.setDoubleWithFormatStripZeros(hipInput);
                    }

                    hipEdit.requestFocus();
                    if (keypadView != null && !keypadView.isShown())
                        calculate(false, false);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    public void calculate(boolean withAnimation, boolean doInsertDb) {
        // a focused field that is still being edited blocks the calculation
        if (ageEdit.isFocused() && ageEdit.isInputPending()) {
            return;
        }
        if (heightCmEdit.isFocused() && heightCmEdit.isInputPending()) {
            return;
        }
        if (heightFtEdit.isFocused() && heightFtEdit.isInputPending()) {
            return;
        }
        if (heightInEdit.isFocused() && heightInEdit.isInputPending()) {
            return;
        }
        if (weightEdit.isFocused() && weightEdit.isInputPending()) {
            return;
        }
        if (waistEdit.isFocused() && waistEdit.isInputPending()) {
            return;
        }
        if (neckEdit.isFocused() && neckEdit.isInputPending()) {
            return;
        }
        if (hipEdit.isFocused() && hipEdit.isInputPending()) {
            return;
        }

        boolean isMale = genderIndex == 0 ? true : false;
        // A value of 0 from any required field stops the calculation with a toast and moves focus
        // to that field.
        double ageInput = ageEdit.getDouble(0);
        if (ageInput == 0) {
            ageEdit.requestFocus();
            Toast.makeText(activity, R.string.alert_health_age, Toast.LENGTH_SHORT).show();

            return;
        }

        double height_m, height_cm, weight_kg, waist_cm, neck_cm, hip_cm;
        // Height is always read from the centimetre field, whichever unit is shown; the feet field
        // only receives focus when the value is 0.
        height_cm = heightCmEdit.getDouble(0);
        if (height_cm == 0) {
            if (heightUnitIndex == 0) {
                heightCmEdit.requestFocus();
            } else {
                heightFtEdit.requestFocus();
            }
            Toast.makeText(activity, R.string.alert_health_height, Toast.LENGTH_SHORT).show();
            return;
        }
        weight_kg = weightEdit.getDouble(0);
        if (weight_kg == 0) {
            weightEdit.requestFocus();
            Toast.makeText(activity, R.string.alert_health_weight, Toast.LENGTH_SHORT).show();
            return;
        }

        // All later math uses kg and cm, so pound and inch inputs are converted first, for example
        // 150 lb times 0.453592 gives 68.0388 kg.
        if (weightUnitIndex == 1) {
            weight_kg = weight_kg * 0.453592;
        }

        waist_cm = waistEdit.getDouble(0);
        if (waistUnitIndex == 1) {
            waist_cm = waist_cm * 0.0254 * 100;
        }

        neck_cm = neckEdit.getDouble(0);
        if (neckUnitIndex == 1) {
            neck_cm = neck_cm * 0.0254 * 100;
        }

        if (!isMale) {
            hip_cm = hipEdit.getDouble(0);
            if (hipUnitIndex == 1) {
                hip_cm = hip_cm * 0.0254 * 100;
            }
        } else {
            // Male input ignores the hip field, so hip_cm is 0 and drops out of the waist + hip
            // check below.
            hip_cm = 0;
        }

        // Body fat needs waist and neck, plus hip for female input, and the formula's waist (+ hip)
        // above the neck. Missing values show a prompt instead of a result.
        boolean canCalcBfp = waist_cm != 0 && neck_cm != 0 && waist_cm + hip_cm > neck_cm;
        // For example, female input with waist 70, neck 32 and hip 0 passes the first check (70 >
        // 32) but fails here, so the body fat prompt is shown.
        if (canCalcBfp) {
            if (!isMale) {
                canCalcBfp = hip_cm != 0;
            }
        }

        height_m = height_cm / 100.;

        double bmi;
        int bmiGrade;
        // BMI is kg over metres squared: 70 kg at 175 cm gives 70 / 3.0625 = 22.86, grade 4 in the
        // general scale and grade 2 in the Korean one.
        bmi = weight_kg / (height_m * height_m);
        if (DialogUtils.getLanguage().contains("ko")) {
            if (bmi < 18.5) {
                bmiGrade = 1;
            } else if (bmi < 23) {
                bmiGrade = 2;
            } else if (bmi < 25) {
                bmiGrade = 3;
            } else if (bmi < 30) {
                bmiGrade = 4;
            } else if (bmi < 35) {
                bmiGrade = 5;
            } else if (bmi < 40) {
                bmiGrade = 6;
            } else {
                bmiGrade = 7;
            }
        } else {
            if (bmi < 15) {
                bmiGrade = 1;
            } else if (bmi < 16) {
                bmiGrade = 2;
            } else if (bmi < 18.5) {
                bmiGrade = 3;
            } else if (bmi < 25) {
                bmiGrade = 4;
            } else if (bmi < 30) {
                bmiGrade = 5;
            } else if (bmi < 35) {
                bmiGrade = 6;
            } else if (bmi < 40) {
                bmiGrade = 7;
            } else {
                bmiGrade = 8;
            }
        }

        double idealWeight;
        if (isMale) {
            // Starts from a base weight and adds a fixed amount per inch above 60; for 175 cm,
            // 68.90 in minus 60 is 8.90, so male gives 8.90 * 2.3 + 50 = 70.47 and female 8.90 *
            // 1.7 + 49 = 64.13.
            idealWeight = (height_cm / 2.54 - 60.0) * 2.3 + 50;
        } else {
            idealWeight = (height_cm / 2.54 - 60.0) * 1.7 + 49;
        }


        String genderString, heightString, weightString;
        String waistString = null, neckString = null, hipString = null;
        String resultString = "";

        StringBuilder ageBuilder = new StringBuilder();
        FormatUtils.appendString(this.activity, R.string.health_age, ageBuilder, ": ");
        // The age is appended as a whole number, so 30 appears as "30".
        resultString = ageBuilder.append(AppFormatUtil.formatDecimal(ageInput, 0)).toString();
        String ageUnit = this.activity.getString(R.string.health_age_unit);
        // The age unit is appended only when the localized unit string is non-empty.
        if (ageUnit.length() > 0) {
            resultString = StringUtils.concat(resultString, ageUnit);
        }

        genderString = this.activity
                .getString(isMale ? R.string.health_gender_male : R.string.health_gender_female);

        String format = this.activity.getString(R.string.health_height) + ": ";
        // Height is reported in the unit shown: centimetres directly, otherwise feet as a whole
        // number followed by inches to two decimals.
        if (heightUnitIndex == 0) {
            heightString = FormatUtils
                    .appendDecimal(height_cm, 2, CalcTypeUtil.builder(format),
                            " cm");
        } else {
            double[] ft_in_double = DialogUtils.toFeetInches(height_m);

            heightString = FormatUtils.appendDecimal(ft_in_double[1], 2, CalcTypeUtil.builder(format)
                            .append(AppFormatUtil.formatNumber(ft_in_double[0]))
                            .append(" ft "),
                    " in");
        }

        format = this.activity.getString(R.string.health_weight) + ": ";
        if (weightUnitIndex == 0) {
            weightString = FormatUtils.appendDecimal(weight_kg, 2, CalcTypeUtil.builder(format),
                    " kg");
        } else {
            double h = weight_kg * 2.204623;
            weightString = FormatUtils.appendDecimal(h, 2, CalcTypeUtil.builder(format),
                    " lbs");
        }

        // Waist, neck and hip lines are added only for non-zero values, so the null strings below
        // mean that measurement is left out of the report.
        if (waist_cm != 0) {
            format = this.activity.getString(R.string.health_waist) + ": ";
            if (waistUnitIndex == 0) {
                waistString = FormatUtils
                        .appendDecimal(waist_cm, 2, CalcTypeUtil.builder(format),
                                " cm");
            } else {
                double h = waist_cm / 100 * 39.370079D;
                waistString = FormatUtils
                        .appendDecimal(h, 2, CalcTypeUtil.builder(format),
                                " in");
            }
        }

        if (neck_cm != 0) {
            format = this.activity.getString(R.string.health_neck) + ": ";
            if (neckUnitIndex == 0) {
                neckString = FormatUtils
                        .appendDecimal(neck_cm, 2, CalcTypeUtil.builder(format),
                                " cm");
            } else {
                double h = neck_cm / 100 * 39.370079D;
                neckString = FormatUtils
                        .appendDecimal(h, 2, CalcTypeUtil.builder(format),
                                " in");
            }
        }

        if (!isMale && hip_cm != 0) {
            format = this.activity.getString(R.string.health_hip) + ": ";
            if (hipUnitIndex == 0) {
                hipString = FormatUtils
                        .appendDecimal(hip_cm, 2, CalcTypeUtil.builder(format),
                                " cm");
            } else {
                double h = hip_cm / 100 * 39.370079D;
                hipString = FormatUtils
                        .appendDecimal(h, 2, CalcTypeUtil.builder(format),
                                " in");
            }
        }

        // The report reads age and gender on one line, then height, weight and any waist, neck and
        // hip lines.
        resultString = StringUtils.concat("", resultString, " (", genderString, ")\n");
        resultString = StringUtils.concat(resultString, heightString, "\n", weightString);
        if (waistString != null) {
            resultString = FormatUtils.concat(resultString, "\n", waistString);
        }
        if (neckString != null) {
            resultString = FormatUtils.concat(resultString, "\n", neckString);
        }
        if (hipString != null) {
            resultString = FormatUtils.concat(resultString, "\n", hipString);
        }

        bmiText.setText(AppFormatUtil.formatDecimal(bmi, 2));

        String bmiResultString = FormatUtils.appendDecimal(bmi, 2,
                new StringBuilder("").append(getString(R.string.health_my_bmi)).append(": "), "\n");
        if (weightUnitIndex == 0) {
            // The range is ideal weight minus and plus 5, cut to whole numbers: 70.47 gives "65 kg
            // ~ 75 kg", and in pounds 65.47 * 2.204623 = 144.33 and 75.47 * 2.204623 = 166.37 give
            // "144 lbs ~ 166 lbs".
            idealWeightText.setText(String.format("%d kg ~ %d kg", (int) (idealWeight - 5),
                    (int) (idealWeight + 5)));
        } else {
            idealWeightText.setText(
                    String.format("%d lbs ~ %d lbs", (int) ((idealWeight - 5) * 2.204623),
                            (int) ((idealWeight + 5) * 2.204623)));
        }

        // The same bounds turned back into BMI at the user's height; at 1.75 m this gives 21.38
        // and 24.64, shown as "21 ~ 24".
        double idealBmiFrom = (idealWeight - 5) / (height_m * height_m);
        double idealBmiTo = (idealWeight + 5) / (height_m * height_m);
        idealBmiText.setText(String.format("%d ~ %d", (int) idealBmiFrom, (int) idealBmiTo));

        int bfpGrade;
        if (canCalcBfp) {
            // Fat mass is weight times the percentage; for 70 kg at 15 percent that is 10.5 kg of
            // fat and 59.5 kg of lean mass.
            double bfp = DialogUtils.getBodyFatPercent(isMale, height_cm, waist_cm, neck_cm, hip_cm);
            double fatMass = weight_kg * bfp / 100;
            double leanMass = weight_kg - fatMass;

            if (isMale) {
                // Grade thresholds differ by gender; male 15 percent falls in 13.5 to 17.5 and
                // gets grade 4, highlighting the fourth row.
                if (bfp < 2) {
                    bfpGrade = 1;
                } else if (bfp < 5.5) {
                    bfpGrade = 2;
                } else if (bfp < 13.5) {
                    bfpGrade = 3;
                } else if (bfp < 17.5) {
                    bfpGrade = 4;
                } else if (bfp < 25.5) {
                    bfpGrade = 5;
                } else {
                    bfpGrade = 6;
                }
            } else {
                if (bfp < 10) {
                    bfpGrade = 1;
                } else if (bfp < 13.5) {
                    bfpGrade = 2;
                } else if (bfp < 20.5) {
                    bfpGrade = 3;
                } else if (bfp < 24.5) {
                    bfpGrade = 4;
                } else if (bfp < 31.5) {
                    bfpGrade = 5;
                } else {
                    bfpGrade = 6;
                }
            }

            // The body fat line joins the share text only when it could be computed, so the share
            // text then carries both the BMI and body fat lines.
            bmiResultString = FormatUtils.appendDecimal(bfp, 2, CalcTypeUtil.builder(bmiResultString)
                    .append(getString(R.string.health_my_bfp)).append(": "), " %\n");
            bfpText.setText(FormatUtils
                    .appendDecimal(bfp, 2, new StringBuilder(), " %"));
            // The result uses the large bold style; the prompt branch below restores the normal
            // size and weight, so each switch must set both.
            bfpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.health_bmi_result_text));
            bfpText.setTypeface(null, Typeface.BOLD);

            bfpTitleText.setVisibility(View.VISIBLE);
            resultMassLayout.setVisibility(View.VISIBLE);
            if (weightUnitIndex == 0) {
                fatText.setText(FormatUtils.appendDecimal(fatMass, 2, new StringBuilder(), " kg"));
                leanMassText.setText(FormatUtils.appendDecimal(leanMass, 2, new StringBuilder(), " kg"));
            } else {
                double h = fatMass * 2.204623;
                fatText.setText(FormatUtils.appendDecimal(h, 2, new StringBuilder(), " lbs"));
                double k = leanMass * 2.204623;
                leanMassText.setText(FormatUtils.appendDecimal(k, 2, new StringBuilder(), " lbs"));
            }
        } else {
            bfpText.setText(isMale ? R.string.health_bfp_input_alert_m : R.string.health_bfp_input_alert_f);
            bfpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
            bfpText.setTypeface(null, Typeface.NORMAL);
            bfpTitleText.setVisibility(View.GONE);
            resultMassLayout.setVisibility(View.GONE);

            // Grade 0 highlights no row in the loop below, since no index equals -1.
            bfpGrade = 0;
        }

        // Highlights exactly the row at index grade - 1 and clears every other one, so a stale
        // highlight from an earlier run never survives.
        for (int i = 0, size = bmiRows.size(); i < size; i++) {
            bmiRows.get(i).setHighlight(i == bmiGrade - 1);
        }

        for (int i = 0, size = bfpRows.size(); i < size; i++) {
            bfpRows.get(i).setHighlight(i == bfpGrade - 1);
        }

        // With animation the keypad slides out and the listener built with mode 0 deals with the
        // end of the animation; without it the keypad, back image and result swap at once.
        if (withAnimation) {
            Animation slideAnimation = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_out);
            slideAnimation.setAnimationListener(new HealthAnimationListener(this, 0));
            keypadView.startAnimation(slideAnimation);
        } else {
            keypadView.setVisibility(View.GONE);
            keypadBackImage.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
        }

        // Records that results are on screen, so onViewCreated recalculates them when the view is
        // rebuilt.
        if (appContext != null)
            StringUtils.putBoolean(appContext, 0, "last_health_keypad_state", true);

        // The share text is the input report, a blank line, the BMI and optional body fat lines,
        // and a fixed closing line.
        shareText = StringUtils.concat(resultString, "\n\n", bmiResultString, "\nhttp://share.example/health");

        if (doInsertDb) {
            HealthHistoryTable db = HealthHistoryTable.getInstance(appContext);
            HealthHistoryTable.HealthHistoryRow row = new HealthHistoryTable.HealthHistoryRow();
            // An id of -1 marks a new row, which insert gives the next id and the current date.
            row.id = -1;
            // The row stores metric values (kg and cm) with upper-case unit tags for how they were
            // entered, the same scheme used to restore them.
            row.age = AppFormatUtil.formatDecimal(ageInput, 0);
            row.gender = isMale ? "M" : "F";
            row.height = AppFormatUtil.formatDecimal(height_cm, 2);
            row.heightUnit = heightUnitIndex == 0 ? "CM" : "FT";
            row.weight = AppFormatUtil.formatDecimal(weight_kg, 2);
            row.weightUnit = weightUnitIndex == 0 ? "KG" : "LB";
            row.waist = AppFormatUtil.formatDecimal(waist_cm, 2);
            row.waistUnit = waistUnitIndex == 0 ? "CM" : "IN";
            row.neck = AppFormatUtil.formatDecimal(neck_cm, 2);
            row.neckUnit = neckUnitIndex == 0 ? "CM" : "IN";
            row.hip = AppFormatUtil.formatDecimal(hip_cm, 2);
            row.hipUnit = hipUnitIndex == 0 ? "CM" : "IN";

            // insert the new row and, when it is stored, put it at the top of the cached list
            db.insert(appContext, row);

            // The confirmation toast appears unless the setting that hides save toasts is on.
            if (!AppFormatUtil.isSaveToastHidden(appContext)) {
                Toast.makeText(this.activity, R.string.unitprice_confirm_store_msg, Toast.LENGTH_SHORT).show();
            }

            // The drawer's history list is refreshed so the new row appears there at once.
            if (historyFragment != null) {
                historyFragment.refresh();
            }
        }
    }

    /**
     * Adds one grade row to the BMI table and to bmiRows, creating the list on first use, so the
     * row's list index follows the order of calls.
     */
    public void addBmiRow(int rangeStringResId, int descStringResId) {
        final HealthTableRow row = new HealthTableRow(activity);
        row.setData(rangeStringResId, descStringResId);
        bmiTable.addView(row);
        if (bmiRows == null) {
            bmiRows = new ArrayList<>();
        }
        bmiRows.add(row);
    }

    public void addBmiDivider() {
        // Divider is a full-width view one pixel tall in the dim colour; it is added only to the
        // table, so it does not shift grade indexes.
        final View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        view.setBackgroundResource(R.color.dim);
        bmiTable.addView(view);
    }

    public void addBfpRow(int rangeStringResId, int descStringResId) {
        // Same as addBmiRow but for the body fat table and bfpRows; after bfpRows.clear() the next
        // call starts the list again at index 0.
        final HealthTableRow row = new HealthTableRow(activity);
        row.setData(rangeStringResId, descStringResId);
        bfpTable.addView(row);
        if (bfpRows == null) {
            bfpRows = new ArrayList<>();
        }
        bfpRows.add(row);
    }

    public void addBfpDivider() {
        final View view = new View(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        view.setBackgroundResource(R.color.dim);
        bfpTable.addView(view);
    }

    public void showKeypad() {
        // Reverses the result view: the back image hides, the keypad slides in under the listener
        // with mode 1, and the result fades from opaque to clear over 300 ms under the listener
        // with mode 2.
        keypadBackImage.setVisibility(View.INVISIBLE);
        keypadView.setVisibility(View.VISIBLE);
        Animation slideAnimation = AnimationUtils.loadAnimation(appContext, R.anim.keypad_slide_in);
        slideAnimation.setAnimationListener(new HealthAnimationListener(this, 1));
        keypadView.startAnimation(slideAnimation);
        Animation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(300);
        fadeAnimation.setAnimationListener(new HealthAnimationListener(this, 2));
        resultLayout.startAnimation(fadeAnimation);

        // Clearing the flag means a rebuilt view opens with the keypad instead of recalculating
        // the results.
        if (appContext != null)
            StringUtils.putBoolean(appContext, 0, "last_health_keypad_state", false);
    }
}
