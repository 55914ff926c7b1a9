/*
 * Edits one shopping-list entry that arrives as a parcelable extra. onCreate fills the name,
 * price, quantity, discount-rate and tax-rate fields from that row, wires the watchers, focus and
 * click callbacks, and focuses the field picked by the control type. The quantity buttons call
 * updateTotal, which recomputes the original price, discount, tax and final price shown under the
 * fields. Choosing save copies the field text back into the same row object, writes it through
 * ShoppingDetailTable, may store the tax rate as the preference default, and closes with
 * RESULT_OK.
 */
package com.bellatia.calc.currency.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.ShoppingDetailTable.ShoppingDetailRow;
import com.bellatia.calc.currency.ui.activity.base.AdBaseActivity;
import com.bellatia.calc.currency.ui.control.MyEditText;

import app.ui.callbacks.EditTextFocusListener;
import app.ui.callbacks.ShoppingItemClickListener;
import app.ui.callbacks.ShoppingItemSaveRunnable;
import app.ui.callbacks.ShoppingItemTextWatcher;

import app.ui.callbacks.SwitchCheckedListener;
import platform.ScreenUtils;

import settings.AppFormatUtil;

import common.NoopTouchListener;
import com.bellatia.calc.currency.db.ShoppingDetailTable;

import dialog.DialogUtils;

import prefs.PrefUtils;

public class ShoppingItemEditActivity extends AdBaseActivity implements View.OnClickListener {
    /**
     * Value passed to getDouble for price, discount, tax and both quantity buttons; updateTotal
     * passes 1 instead when it reads the quantity.
     */
    public static final int DEFAULT_VALUE = 0;

    public ImageView bgImageView;

    public EditText itemNameEditText;
    public MyEditText priceEditText;
    public MyEditText qtyEditText;
    public MyEditText discountRateEditText;
    public MyEditText taxRateEditText;
    public ViewGroup taxRateEditLayout;
    public ViewGroup discountRateEditLayout;
    public SwitchCompat taxAlwaysOnSwitch;

    public TextView originalPriceTextView;
    public TextView discountMinusTextView;
    public TextView taxAmountTextView;
    public TextView discountFinalTextView;

    /**
     * The row being edited. Save changes this same object and hands it to updateDetail, so it must
     * be non-null once onCreate passes its early-exit check.
     */
    public ShoppingDetailRow shoppingDetailRow;
    /**
     * Picks the field that gets first focus: 1 is the item name and is also used when the extra is
     * missing, 3 is the price, 2 is the quantity, and any other value focuses nothing.
     */
    public int controlType;
    /**
     * Tax rate the row had when the screen opened; save compares the new rate against it to decide
     * whether to store a new preference default.
     */
    public String defaultTaxRate;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopping_item_edit);

        Intent intent = getIntent();
        shoppingDetailRow = intent.getParcelableExtra("shopping_detail_row");
        controlType = intent.getIntExtra("shopping_detail_control_type", 1);
        // With no row there is nothing to show or save, so the activity closes; the return stops
        // the rest of setup from dereferencing the null row.
        if (shoppingDetailRow == null) {
            finish();
            return;
        }

        defaultTaxRate = shoppingDetailRow.taxRate;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new ShoppingItemClickListener(this, 0));

        bgImageView = findViewById(R.id.calc_bg_imageview);
        // The background is a solid drawable in the background colour, multiplied by the theme
        // colour where tinting is supported; the status bar colour comes from scaleColor applied
        // to the theme colour.
        int mainColor = AppFormatUtil.getBackgroundColor(getApplicationContext());
        bgImageView.setImageDrawable(new ColorDrawable(mainColor));

        int accentColor = AppFormatUtil.getThemeColor(getApplicationContext());
        if (ScreenUtils.canTintBackground) {
            bgImageView.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
        }

        if (ScreenUtils.canColorStatusBar) {
            getWindow().setStatusBarColor(DialogUtils.scaleColor(0.1f, accentColor));
        }

        itemNameEditText = findViewById(R.id.item_name_edittext);
        priceEditText = findViewById(R.id.price_edittext);
        qtyEditText = findViewById(R.id.qty_edittext);
        discountRateEditText = findViewById(R.id.discount_rate_edittext);
        taxRateEditText = findViewById(R.id.tax_rate_edittext);
        discountRateEditLayout = findViewById(R.id.discount_rate_edit_layout);
        taxRateEditLayout = findViewById(R.id.tax_rate_edit_layout);
        taxAlwaysOnSwitch = findViewById(R.id.tax_always_on_switch);

        originalPriceTextView = findViewById(R.id.original_price_textview);
        discountMinusTextView = findViewById(R.id.discount_minus_textview);
        taxAmountTextView = findViewById(R.id.tax_amount_textview);
        discountFinalTextView = findViewById(R.id.discount_final_textview);

        View upQtyImageView = findViewById(R.id.qty_up_imageview);
        View downQtyImageView = findViewById(R.id.qty_down_imageview);

        upQtyImageView.setOnClickListener(this);
        upQtyImageView.setOnTouchListener(new NoopTouchListener());

        downQtyImageView.setOnClickListener(this);
        downQtyImageView.setOnTouchListener(new NoopTouchListener());

        findViewById(R.id.tax_rate_title_layout).setOnClickListener(this);

        // The watchers are attached before the fields are filled below, so the setText calls made
        // while loading already pass through them.
        priceEditText.addTextChangedListener(new ShoppingItemTextWatcher(this, priceEditText, 16, 0));
        qtyEditText.addTextChangedListener(new ShoppingItemTextWatcher(this, qtyEditText, 10, 1));
        discountRateEditText.addTextChangedListener(new ShoppingItemTextWatcher(this, discountRateEditText, 6, 2));
        taxRateEditText.addTextChangedListener(new ShoppingItemTextWatcher(this, taxRateEditText, 6, 3));

        priceEditText.setAlwaysCursorToEnd();
        qtyEditText.setAlwaysCursorToEnd();
        discountRateEditText.setAlwaysCursorToEnd();
        taxRateEditText.setAlwaysCursorToEnd();

        // Row values go into the fields as stored; on save the numeric fields are read back with
        // getPlainText.
        itemNameEditText.setText(shoppingDetailRow.name);
        priceEditText.setText(shoppingDetailRow.cost);
        qtyEditText.setText(shoppingDetailRow.count);
        discountRateEditText.setText(shoppingDetailRow.discountRate);
        taxRateEditText.setText(shoppingDetailRow.taxRate);

        discountRateEditText.setOnFocusChangeListener(new EditTextFocusListener(this, 0));
        taxRateEditText.setOnFocusChangeListener(new EditTextFocusListener(this, 1));

        findViewById(R.id.tax_always_on_layout).setOnClickListener(new ShoppingItemClickListener(this, 1));
        // The listener is registered before setChecked, so restoring a stored true value fires it
        // once during creation; without an application context the switch stays off.
        taxAlwaysOnSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this, 3));

        Context applicationContext = getApplicationContext();
        taxAlwaysOnSwitch.setChecked(applicationContext == null ? false
                : PrefUtils.getBoolean(applicationContext, 0, "shop_tax_always_on", false));

        // Each branch requests focus on its field and posts a runnable variant (0, 1 or 2) to that
        // same field 200 ms later.
        if (controlType == 1) {
            itemNameEditText.requestFocus();
            itemNameEditText.postDelayed(new ShoppingItemSaveRunnable(this, 0), 200);
        } else if (controlType == 3) {
            priceEditText.requestFocus();
            priceEditText.postDelayed(new ShoppingItemSaveRunnable(this, 1), 200);
        } else if (controlType == 2) {
            qtyEditText.requestFocus();
            qtyEditText.postDelayed(new ShoppingItemSaveRunnable(this, 2), 200);
        }

        adLayout = findViewById(R.id.ad_layout);
        adEmptyLayout = findViewById(R.id.ad_empty_layout);
        loadAds();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_confirm_save, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            // The name keeps its text exactly as typed, while price, quantity and both rates take
            // MyEditText's plain text.
            shoppingDetailRow.name = itemNameEditText.getText().toString();
            shoppingDetailRow.cost = priceEditText.getPlainText();
            shoppingDetailRow.count = qtyEditText.getPlainText();
            shoppingDetailRow.discountRate = discountRateEditText.getPlainText();
            shoppingDetailRow.taxRate = taxRateEditText.getPlainText();

            ShoppingDetailTable.getInstance(this).updateDetail(this, shoppingDetailRow);

            // Remember a newly entered tax rate as the default for the next items
            if (shoppingDetailRow.taxRate.length() > 0 && !shoppingDetailRow.taxRate.equals(defaultTaxRate)) {
                // An empty rate, or one equal to the rate at opening, leaves the stored default
                // unchanged; apply writes asynchronously, so the activity can finish at once.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("shop_tax_rate_default", shoppingDetailRow.taxRate);
                editor.apply();
            }

            // Only this save path sets a result in this class.
            setResult(RESULT_OK);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        double qty;
        // Up adds one to the current quantity. Down subtracts one but clamps at zero, so 0.5 gives
        // -0.5, which is raised to 0. Both rewrite the field and refresh the totals.
        switch (v.getId()) {
            case R.id.qty_up_imageview:
                qty = qtyEditText.getDouble(DEFAULT_VALUE) + 1;
                qtyEditText.setText(AppFormatUtil.toPlainString(qty));
                updateTotal();
                break;
            case R.id.qty_down_imageview:
                qty = qtyEditText.getDouble(DEFAULT_VALUE) - 1;
                if (qty < 0) {
                    qty = 0;
                }
                qtyEditText.setText(AppFormatUtil.toPlainString(qty));
                updateTotal();
                break;

            // Tapping the tax-rate title only shows an explanation dialog with an OK button;
            // nothing is changed.
            case R.id.tax_rate_title_layout:
                String desc = "";
                desc += getString(R.string.shop_tax_rate_desc);
                DialogUtils.showMessageDialog(this, getString(R.string.shop_tax_rate), desc, getString(android.R.string.ok), false);
                break;
        }
    }

    /**
     * The discount applies to price times quantity, and tax applies after the discount. Example:
     * price 10, quantity 3, discount 20 and tax 10 give original 30, discount 6, discounted 24,
     * tax 2.4 and final 26.4.
     */
    public final void updateTotal() {
        double price = priceEditText.getDouble(DEFAULT_VALUE);
        double qty = qtyEditText.getDouble(1);
        double discountRate = discountRateEditText.getDouble(DEFAULT_VALUE);
        double taxRate = taxRateEditText.getDouble(DEFAULT_VALUE);

        double originalPrice = price * qty;
        double discountAmount = originalPrice * discountRate / 100;
        double discountedPrice = originalPrice - discountAmount;
        double taxAmount = discountedPrice * taxRate / 100;
        double finalPrice = discountedPrice + taxAmount;

        // A number format of 2 turns on formatNumber's last flag, and all four amounts are
        // formatted with that same flag and with 2 as the second argument.
        boolean isSupCurrency = AppFormatUtil.getNumberFormat() == 2;

        originalPriceTextView.setText(AppFormatUtil.formatNumber(originalPrice, 2, isSupCurrency));

        String discountAmountText = AppFormatUtil.formatNumber(discountAmount, 2, isSupCurrency);
        // The discount is prefixed with an en dash (U+2013) and the tax with a plus sign, so both
        // read as adjustments to the original price.
        discountMinusTextView.setText(String.format("\u2013 %s", discountAmountText));

        String taxAmountText = AppFormatUtil.formatNumber(taxAmount, 2, isSupCurrency);
        taxAmountTextView.setText(String.format("+ %s", taxAmountText));

        discountFinalTextView.setText(AppFormatUtil.formatNumber(finalPrice, 2, isSupCurrency));
    }
}
