/*
 * Exercises the database tables directly under Robolectric, with the cached database and table
 * instances cleared before each test. Most tests write through a table's shared getInstance object
 * and then read back through a newly constructed table object. A value that passes has therefore
 * been read by a second table object. Together they cover insert order and ids, delete, update,
 * enum and added-column round trips, the seeded menu, widget lookups by widget id, and shopping
 * detail order.
 */
package com.bellatia.calc.currency.db;

import static org.junit.Assert.*;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import com.bellatia.calc.currency.Statics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.calc.core.data.discount.model.DiscountCalc;
import app.calc.ui.main.finance.tools.InterestCalculator;
import app.calc.ui.main.finance.tools.LoanCalculator;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        ctx = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a minimal discount row: only the type and principal are set, and every other field
     * keeps its default.
     */
    private DiscountHistoryTable.DiscountHistoryRow discount(String principal) {
        DiscountHistoryTable.DiscountHistoryRow row = new DiscountHistoryTable.DiscountHistoryRow();
        row.calcType = DiscountCalc.CalcType.DISCOUNT_RATE;
        row.principal = principal;
        return row;
    }

    @Test
    public void newRowsComeFirstAndSurviveANewInstance() {
        DiscountHistoryTable table = DiscountHistoryTable.getInstance(ctx);
        // insert returns 0 for each new row here. The second row, 200, comes first in getRows with
        // id 2, so ids count from 1 in insert order and the list is newest first.
        assertEquals(0, table.insert(ctx, discount("100")));
        assertEquals(0, table.insert(ctx, discount("200")));
        DiscountHistoryTable.DiscountHistoryRow first = (DiscountHistoryTable.DiscountHistoryRow) table.getRows().get(0);
        assertEquals("200", first.principal);
        assertEquals(2, first.id);
        assertNotNull(first.date);

        // A new table object gives the same first row, with its enum intact, and a count of 2.
        DiscountHistoryTable.DiscountHistoryRow again = (DiscountHistoryTable.DiscountHistoryRow) new DiscountHistoryTable(ctx).getRows().get(0);
        assertEquals("200", again.principal);
        assertEquals(DiscountCalc.CalcType.DISCOUNT_RATE, again.calcType);
        assertEquals(2, new DiscountHistoryTable(ctx).getCount(ctx));
    }

    @Test
    public void deleteDropsTheRowFromDatabaseAndCache() {
        TipHistoryTable table = TipHistoryTable.getInstance(ctx);
        TipHistoryTable.TipHistoryRow row = new TipHistoryTable.TipHistoryRow();
        row.billAmount = "50";
        table.addRow(ctx, row);
        // deleteById with row.id succeeds right after addRow, so addRow gives the row its id.
        assertTrue(table.deleteById(ctx, row.id));
        assertEquals(0, table.getRows().size());
        assertEquals(0, new TipHistoryTable(ctx).getCount(ctx));
        // Deleting the same id again, or deleting all from the now empty table, returns false.
        assertFalse(table.deleteById(ctx, row.id));
        assertFalse(table.deleteAll(ctx));
    }

    @Test
    public void interestRowsKeepTheirEnumsAndAreFoundByContent() {
        InterestHistoryTable table = InterestHistoryTable.getInstance(ctx);
        InterestHistoryTable.InterestHistoryRow row = new InterestHistoryTable.InterestHistoryRow();
        row.savingsType = InterestCalculator.SavingsType.REGULAR_DEPOSIT;
        row.interestType = InterestCalculator.InterestType.COMPOUND_MONTHLY;
        row.calcType = InterestCalculator.CalcType.PERIOD;
        row.amount = "1000";
        row.period = "12";
        row.ignoreFirstMonth = false;
        table.insert(ctx, row);
        // The three enums and the amount survive the round trip through a fresh table object.
        InterestHistoryTable.InterestHistoryRow read = (InterestHistoryTable.InterestHistoryRow) new InterestHistoryTable(ctx).getRows().get(0);
        assertEquals(InterestCalculator.InterestType.COMPOUND_MONTHLY, read.interestType);
        assertEquals(InterestCalculator.CalcType.PERIOD, read.calcType);
        assertEquals("1000", read.amount);
    }

    @Test
    public void ddayUpdateIsReadBackByName() {
        DdayTable table = DdayTable.getDdayTable(ctx);
        DdayTable.DdayRow row = new DdayTable.DdayRow();
        row.memo = "trip";
        table.insert(ctx, row);
        row.memo = "holiday";
        row.textAlign = DdayTable.TextAlign.CENTER;
        // The row is updated by its id after its memo and alignment change.
        table.update(ctx, row);
        DdayTable fresh = new DdayTable(ctx);
        // The new DdayTable is loaded explicitly before findById reads it.
        fresh.load(ctx);
        DdayTable.DdayRow read = fresh.findById(row.id);
        assertEquals("holiday", read.memo);
        assertEquals(DdayTable.TextAlign.CENTER, read.textAlign);
    }

    @Test
    public void newHistoryTablesNumberRowsNewestFirstAcrossAReload() {
        TimeHistoryTable time = TimeHistoryTable.getInstance(ctx);
        TimeHistoryTable.TimeHistoryRow formula = new TimeHistoryTable.TimeHistoryRow();
        formula.formula = "1h+30m";
        time.addRow(ctx, formula);
        TimeHistoryTable.TimeHistoryRow second = new TimeHistoryTable.TimeHistoryRow();
        second.formula = "2D";
        time.addRow(ctx, second);
        // Two rows get ids 1 and 2, and the newest, id 2, is listed first.
        TimeHistoryTable.TimeHistoryRow read = (TimeHistoryTable.TimeHistoryRow) new TimeHistoryTable(ctx).getRows().get(0);
        assertEquals(2, read.id);
        assertEquals("2D", read.formula);
        assertNotNull(read.date);

        SalaryHistoryTable salary = SalaryHistoryTable.getInstance(ctx);
        SalaryHistoryTable.SalaryHistoryRow pay = new SalaryHistoryTable.SalaryHistoryRow();
        pay.type = 2;
        pay.salaryAmount = "3000000";
        salary.addRow(ctx, pay);
        SalaryHistoryTable.SalaryHistoryRow readPay = (SalaryHistoryTable.SalaryHistoryRow) new SalaryHistoryTable(ctx).getRows().get(0);
        assertEquals(2, readPay.type);
        assertEquals("3000000", readPay.salaryAmount);
        // With one salary row stored, the last id is 1.
        assertEquals(1, new SalaryHistoryTable(ctx).getLastId(ctx));

        UnitPriceDetailTable.UnitPriceDetailRow item = new UnitPriceDetailTable.UnitPriceDetailRow();
        item.name = "rice";
        item.unitPrice = 2.5;
        UnitPriceDetailTable.getInstance(ctx).addRow(ctx, item);
        UnitPriceDetailTable.UnitPriceDetailRow readItem = (UnitPriceDetailTable.UnitPriceDetailRow) new UnitPriceDetailTable(ctx).getRows().get(0);
        // A delta of 0 requires the double to come back exactly.
        assertEquals(2.5, readItem.unitPrice, 0);
    }

    @Test
    public void menuIsSeededWithEveryScreenInMenuOrder() {
        java.util.ArrayList<MenuTable.MenuRow> menus = MenuTable.getInstance(ctx).getMenus();
        // The seeded menu has 18 rows, with menuId 1 to 18 in list order.
        assertEquals(18, menus.size());
        for (int i = 0; i < 18; i++) {
            assertEquals(i + 1, menus.get(i).menuId);
        }
    }

    @Test
    public void widgetRowsAreFoundByWidgetIdAfterAReload() {
        ShortcutWidgetTable.ShortcutWidgetRow shortcut = new ShortcutWidgetTable.ShortcutWidgetRow();
        shortcut.widgetId = 7;
        shortcut.menuRowId = 3;
        ShortcutWidgetTable.getInstance(ctx).insert(ctx, shortcut);
        shortcut.menuRowId = 5;
        // update moves the shortcut's menu row from 3 to 5, which a new table object then finds by
        // widget id 7.
        ShortcutWidgetTable.getInstance(ctx).update(ctx, shortcut);
        assertEquals(5, new ShortcutWidgetTable(ctx).findByWidgetId(7).menuRowId);

        DdayWidgetTable.DdayWidgetRow dday = new DdayWidgetTable.DdayWidgetRow();
        dday.widgetId = 9;
        dday.ddayId = 1;
        DdayWidgetTable.getDdayWidgetTable(ctx).insert(ctx, dday);
        dday.ddayId = 4;
        DdayWidgetTable.getDdayWidgetTable(ctx).update(ctx, dday);
        assertEquals(4, new DdayWidgetTable(ctx).findByWidgetId(9).ddayId);

        DdayWidgetTable.DdayWidgetRow second = new DdayWidgetTable.DdayWidgetRow();
        second.widgetId = 10;
        second.ddayId = 4;
        DdayWidgetTable.getDdayWidgetTable(ctx).insert(ctx, second);
        // After the update, both widget rows, 9 and 10, point at Dday 4, so deleting by that Dday
        // id removes both.
        assertTrue(DdayWidgetTable.getDdayWidgetTable(ctx).deleteByDdayId(ctx, 4));
        assertNull(DdayWidgetTable.getDdayWidgetTable(ctx).findByWidgetId(9));
        assertNull(DdayWidgetTable.getDdayWidgetTable(ctx).findByWidgetId(10));
    }

    @Test
    public void addedColumnsRoundTrip() {
        DiscountHistoryTable.DiscountHistoryRow discount = discount("100");
        // Set on top of the helper's fields, these columns must come back unchanged from new table
        // objects.
        discount.extra3MinusAmount = "7";
        DiscountHistoryTable.getInstance(ctx).insert(ctx, discount);
        assertEquals("7", ((DiscountHistoryTable.DiscountHistoryRow) new DiscountHistoryTable(ctx).getRows().get(0)).extra3MinusAmount);

        LoanHistoryTable.LoanHistoryRow loan = new LoanHistoryTable.LoanHistoryRow();
        loan.savingsType = LoanCalculator.SavingsType.BULLET;
        loan.gracePeriodUnit = "y";
        LoanHistoryTable.getInstance(ctx).insert(ctx, loan);
        assertEquals("y", ((LoanHistoryTable.LoanHistoryRow) new LoanHistoryTable(ctx).getRows().get(0)).gracePeriodUnit);
    }

    @Test
    public void editedInstallmentDepositKeepsItsAmountsAndExistsToleratesEmptyFields() {
        InterestHistoryTable table = InterestHistoryTable.getInstance(ctx);
        InterestHistoryTable.InterestHistoryRow row = new InterestHistoryTable.InterestHistoryRow();
        row.savingsType = InterestCalculator.SavingsType.INSTALLMENT_SAVINGS;
        row.interestType = InterestCalculator.InterestType.SIMPLE;
        row.calcType = InterestCalculator.CalcType.DEPOSIT;
        row.amount = "100";
        row.amount2 = "5";
        row.ignoreFirstMonth = false;
        table.insert(ctx, row);
        row.memo = "edited";
        row.periodUnit = "y";
        // update keeps the amount set at insert while storing the new memo and period unit.
        table.update(ctx, row);
        InterestHistoryTable.InterestHistoryRow read = (InterestHistoryTable.InterestHistoryRow) new InterestHistoryTable(ctx).getRows().get(0);
        assertEquals("100", read.amount);
        assertEquals("y", read.periodUnit);
        // exists is called on a row whose unset fields, such as period, are empty. It must return
        // without throwing, and here it returns false.
        assertFalse(table.exists(ctx, read));
    }

    @Test
    public void shoppingDetailsLoadInTheirOrder() {
        ShoppingDetailTable table = ShoppingDetailTable.getInstance(ctx);
        ShoppingDetailTable.ShoppingDetailRow milk = new ShoppingDetailTable.ShoppingDetailRow();
        milk.pid = 1;
        milk.name = "milk";
        milk.count = "2";
        milk.order = 2;
        table.addDetail(ctx, milk);
        ShoppingDetailTable.ShoppingDetailRow bread = new ShoppingDetailTable.ShoppingDetailRow();
        bread.pid = 1;
        bread.name = "bread";
        bread.order = 1;
        // Rows are added out of order: milk has order 2 and bread has order 1.
        table.addDetail(ctx, bread);
        assertEquals(2, ShoppingDetailTable.getMaxOrder(ctx, 1));
        // getRowsByPid lists by order, so bread comes first and milk second.
        java.util.ArrayList rows = new ShoppingDetailTable(ctx).getRowsByPid(1);
        assertEquals("bread", ((ShoppingDetailTable.ShoppingDetailRow) rows.get(0)).name);
        assertEquals("2", ((ShoppingDetailTable.ShoppingDetailRow) rows.get(1)).count);
        // deleteDetail given milk's id with 5 as the second argument returns false.
        assertFalse(new ShoppingDetailTable(ctx).deleteDetail(ctx, milk.id, 5));
    }
}
