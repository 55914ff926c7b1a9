/*
 * Shows the saved rows of one calculator's history table in a list and lets the user delete or
 * pick them. refresh copies the chosen table's rows into items and redraws. getView asks texts for
 * the two display lines of each row, then wires that row's delete button and row tap. delete
 * removes the row through its table, reloads, and then tells the listener. Every switch must agree
 * on which table and row class belongs to each kind, because delete and texts cast the row object
 * to that class.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.db.CalcHistoryTable;
import com.bellatia.calc.currency.db.DiscountHistoryTable;
import com.bellatia.calc.currency.db.FuelHistoryTable;
import com.bellatia.calc.currency.db.HealthHistoryTable;
import com.bellatia.calc.currency.db.InterestHistoryTable;
import com.bellatia.calc.currency.db.LoanHistoryTable;
import com.bellatia.calc.currency.db.SalaryHistoryTable;
import com.bellatia.calc.currency.db.TimeHistoryTable;
import com.bellatia.calc.currency.db.TipHistoryTable;
import com.bellatia.calc.currency.db.UnitHistoryTable;
import com.bellatia.calc.currency.db.VatHistoryTable;
import com.bellatia.calc.currency.ui.control.CalcEditText;

import java.util.ArrayList;

import app.ads.CalcConstants;
import settings.AppFormatUtil;

/**
 * The rows of one history table for a history pane, newest first, each with a delete button. The
 * kind picks the table: 1 DiscountHistory, 2 TipHistory, 3 CalcHistory, 4 VatHistory, 5 LoanHistory,
 * 7 SalaryHistory, 9 InterestHistory, 11 TimeHistory, 15 HealthHistory, 16 FuelHistory, 17 UnitHistory. A tap on a
 * calculator row hands it to the listener's onItemClick, a tap on another row to its onRowClick.
 */
public class CalcHistoryAdapter extends BaseAdapter {

    /**
     * Callbacks of the owning pane, set through the listener field; each call is skipped while
     * listener is null.
     */
    public interface CalcHistoryListener {
        /**
         * Receives taps on rows that are CalcHistoryRow instances, which kind 3 loads.
         */
        void onItemClick(CalcHistoryTable.CalcHistoryRow item);

        /**
         * Runs after the row is gone and items has already been reloaded, so the listener sees the
         * new count.
         */
        void onDeleteClick();

        /** A tap on a row of another table; a pane that brings its rows back takes it. */
        default void onRowClick(Object row) {
        }
    }

    public final Activity activity;
    /**
     * Fixed for the adapter's life; 11 and any other value not listed in the switches fall to the
     * time-history table.
     */
    public final int kind;
    /**
     * Public and may stay null.
     */
    public CalcHistoryListener listener;
    /**
     * A raw list, because it holds whichever row class kind selects; each refresh replaces it
     * rather than clearing it.
     */
    private ArrayList items = new ArrayList();

    /**
     * Loading here makes getCount valid before the list view first asks for it.
     */
    public CalcHistoryAdapter(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
        refresh();
    }

    /** Reads the table's rows again. */
    public void refresh() {
        // Each case copies the table's rows into a new list, so the adapter shows the same set of
        // rows until the next refresh.
        switch (kind) {
            case 1:
                items = new ArrayList(DiscountHistoryTable.getInstance(activity).getRows());
                break;
            case 2:
                items = new ArrayList(TipHistoryTable.getInstance(activity).getRows());
                break;
            case 3:
                items = new ArrayList(CalcHistoryTable.getCalcHistoryTable(activity).getRows());
                break;
            case 4:
                items = new ArrayList(VatHistoryTable.getInstance(activity).getRows());
                break;
            case 5:
                items = new ArrayList(LoanHistoryTable.getInstance(activity).getRows());
                break;
            case 7:
                items = new ArrayList(SalaryHistoryTable.getInstance(activity).getRows());
                break;
            case 15:
                items = new ArrayList(HealthHistoryTable.getInstance(activity).getRows());
                break;
            case 9:
                items = new ArrayList(InterestHistoryTable.getInstance(activity).getRows());
                break;
            case 16:
                items = new ArrayList(FuelHistoryTable.getFuelHistoryTable(activity).getRows());
                break;
            case 17:
                items = new ArrayList(UnitHistoryTable.getInstance(activity).getRows());
                break;
            // Kind 11 and every unlisted kind read TimeHistoryTable.
            default:
                items = new ArrayList(TimeHistoryTable.getInstance(activity).getRows());
                break;
        }
        // Needed because items is a new object that the list view does not observe.
        notifyDataSetChanged();
    }

    /**
     * Deletes by the row's id in the table matching kind; the cast must match the class refresh
     * loaded for the same kind, or it throws ClassCastException.
     */
    private void delete(Object row) {
        switch (kind) {
            case 1:
                DiscountHistoryTable.getInstance(activity).deleteById(activity, ((DiscountHistoryTable.DiscountHistoryRow) row).id);
                break;
            case 2:
                TipHistoryTable.getInstance(activity).deleteById(activity, ((TipHistoryTable.TipHistoryRow) row).id);
                break;
            case 3:
                CalcHistoryTable.getCalcHistoryTable(activity).deleteById(activity, ((CalcHistoryTable.CalcHistoryRow) row).id);
                break;
            case 4:
                // The VAT table's delete method is deleteRow, with the same arguments as the other
                // tables' deleteById.
                VatHistoryTable.getInstance(activity).deleteRow(activity, ((VatHistoryTable.VatHistoryRow) row).id);
                break;
            case 5:
                LoanHistoryTable.getInstance(activity).deleteById(activity, ((LoanHistoryTable.LoanHistoryRow) row).id);
                break;
            case 7:
                SalaryHistoryTable.getInstance(activity).deleteById(activity, ((SalaryHistoryTable.SalaryHistoryRow) row).id);
                break;
            case 15:
                HealthHistoryTable.getInstance(activity).deleteById(activity, ((HealthHistoryTable.HealthHistoryRow) row).id);
                break;
            case 9:
                InterestHistoryTable.getInstance(activity).deleteById(activity, ((InterestHistoryTable.InterestHistoryRow) row).id);
                break;
            case 16:
                FuelHistoryTable.getFuelHistoryTable(activity).deleteById(activity, ((FuelHistoryTable.FuelHistoryRow) row).id);
                break;
            case 17:
                UnitHistoryTable.getInstance(activity).deleteById(activity, ((UnitHistoryTable.UnitHistoryRow) row).id);
                break;
            default:
                TimeHistoryTable.getInstance(activity).deleteById(activity, ((TimeHistoryTable.TimeHistoryRow) row).id);
                break;
        }
        // Reloading before the callback lets onDeleteClick see the shorter list.
        refresh();
        if (listener != null) {
            listener.onDeleteClick();
        }
    }

    /** The row's two lines: its main values and, below, the result or the date it was stored. */
    private String[] texts(Object row) {
        // For a tip row with bill 100, tip 15 and 4 people, the first line is number("100")
        // followed by " + 15%, ×4", and the second line is the stored date.
        switch (kind) {
            case 1: {
                DiscountHistoryTable.DiscountHistoryRow r = (DiscountHistoryTable.DiscountHistoryRow) row;
                return new String[]{number(r.principal) + " \u2192 " + number(r.finalAmount), r.date};
            }
            case 2: {
                TipHistoryTable.TipHistoryRow r = (TipHistoryTable.TipHistoryRow) row;
                return new String[]{number(r.billAmount) + " + " + r.tipPercent + "%, \u00d7" + r.numPeople, r.date};
            }
            case 3: {
                CalcHistoryTable.CalcHistoryRow r = (CalcHistoryTable.CalcHistoryRow) row;
                // Both formula and result pass through formula(), so they use the screen's decimal
                // separator and operator glyphs.
                return new String[]{formula(r.formula), "= " + formula(r.result)};
            }
            case 4: {
                VatHistoryTable.VatHistoryRow r = (VatHistoryTable.VatHistoryRow) row;
                return new String[]{number(r.netAmount) + " + " + r.vatRate + "% = " + number(r.grossAmount), r.date};
            }
            case 5: {
                LoanHistoryTable.LoanHistoryRow r = (LoanHistoryTable.LoanHistoryRow) row;
                // Loan rows show the monthly payment on the second line instead of a date.
                return new String[]{number(r.principal) + ", " + r.intRate + "%", number(r.monthlyPayment)};
            }
            case 7: {
                SalaryHistoryTable.SalaryHistoryRow r = (SalaryHistoryTable.SalaryHistoryRow) row;
                return new String[]{number(r.salaryAmount), r.date};
            }
            case 15: {
                HealthHistoryTable.HealthHistoryRow r = (HealthHistoryTable.HealthHistoryRow) row;
                return new String[]{number(r.height) + " cm, " + number(r.weight) + " kg", r.date};
            }
            case 9: {
                InterestHistoryTable.InterestHistoryRow r = (InterestHistoryTable.InterestHistoryRow) row;
                // The savings total is formatted with the user's decimal places, unlike the other
                // amounts, which use formatNumber's defaults through number().
                return new String[]{number(r.amount) + ", " + r.intRate + "%",
                        AppFormatUtil.formatNumber(AppFormatUtil.parseDouble(r.totalSavings), AppFormatUtil.getDecimalPlaces(), false)};
            }
            case 16: {
                FuelHistoryTable.FuelHistoryRow r = (FuelHistoryTable.FuelHistoryRow) row;
                // The fuel unit's ordinal picks a row of symbols: index 0 follows the amount, 1
                // the distance and 2 the economy.
                String[] units = app.calc.ui.FuelFragment.UNIT_SYMBOLS[r.fuelUnit.ordinal()];
                return new String[]{number(r.fuelAmount) + " " + units[0] + ", " + number(r.fuelDistance) + " " + units[1],
                        number(r.fuelEconomy) + " " + units[2]};
            }
            case 17: {
                UnitHistoryTable.UnitHistoryRow r = (UnitHistoryTable.UnitHistoryRow) row;
                // category and unit index UNITS, and category also indexes the unit_categories
                // string array, so both arrays must keep the same category order.
                return new String[]{number(r.value) + " " + app.calc.ui.UnitFragment.UNITS[r.category][r.unit],
                        activity.getResources().getStringArray(R.array.unit_categories)[r.category]};
            }
            default: {
                TimeHistoryTable.TimeHistoryRow r = (TimeHistoryTable.TimeHistoryRow) row;
                // The result text is parsed to a double and formatted by formatValue with mode
                // 'Y'.
                return new String[]{formula(r.formula),
                        "= " + AppFormatUtil.formatValue(activity, AppFormatUtil.parseDouble(r.result), 'Y')};
            }
        }
    }

    /**
     * Stored values are text, so each is parsed to a double before formatting.
     */
    private static String number(String value) {
        return AppFormatUtil.formatNumber(AppFormatUtil.parseDouble(value));
    }

    /** A stored formula ('.' decimals, * / -) as the formula field shows it. */
    private static String formula(String stored) {
        // Null gives an empty line. In a locale whose decimal separator is a comma, "1.5*2"
        // becomes "1,5", the TIMES glyph and "2" before formatFormula lays it out.
        return stored == null ? "" : CalcEditText.formatFormula(stored.replace('.', CalcConstants.DECIMAL_SEPARATOR)
                .replace('-', CalcEditText.MINUS).replace('*', CalcEditText.TIMES).replace('/', CalcEditText.DIVIDE));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a delete and are not the table's row ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view gets both texts and both listeners set again below, so nothing from its
        // previous row remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.layout_calc_history_item, parent, false);
        // Captured by the click lambdas, so each tap acts on the row bound here and not on a later
        // one.
        final Object row = items.get(position);
        String[] texts = texts(row);
        ((TextView) view.findViewById(R.id.history_item_textview1)).setText(texts[0]);
        ((TextView) view.findViewById(R.id.history_item_textview2)).setText(texts[1]);
        view.findViewById(R.id.history_item_delete_button).setOnClickListener(v -> delete(row));
        view.setOnClickListener(v -> {
            // A CalcHistoryRow goes to onItemClick; any other row goes to onRowClick, whose
            // default does nothing.
            if (listener != null && row instanceof CalcHistoryTable.CalcHistoryRow) {
                listener.onItemClick((CalcHistoryTable.CalcHistoryRow) row);
            } else if (listener != null) {
                listener.onRowClick(row);
            }
        });
        return view;
    }
}
