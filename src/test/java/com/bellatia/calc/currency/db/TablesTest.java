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

@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    private Context ctx;

    @Before
    public void setUp() throws Exception {
        Statics.resetDatabase();
        ctx = RuntimeEnvironment.getApplication();
    }

    private DiscountHistoryTable.DiscountHistoryRow discount(String principal) {
        DiscountHistoryTable.DiscountHistoryRow row = new DiscountHistoryTable.DiscountHistoryRow();
        row.calcType = DiscountCalc.CalcType.DISCOUNT_RATE;
        row.principal = principal;
        return row;
    }

    @Test
    public void newRowsComeFirstAndSurviveANewInstance() {
        DiscountHistoryTable table = DiscountHistoryTable.getInstance(ctx);
        assertEquals(0, table.insert(ctx, discount("100")));
        assertEquals(0, table.insert(ctx, discount("200")));
        DiscountHistoryTable.DiscountHistoryRow first = (DiscountHistoryTable.DiscountHistoryRow) table.getRows().get(0);
        assertEquals("200", first.principal);
        assertEquals(2, first.id);
        assertNotNull(first.date);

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
        assertTrue(table.deleteById(ctx, row.id));
        assertEquals(0, table.getRows().size());
        assertEquals(0, new TipHistoryTable(ctx).getCount(ctx));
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
        table.update(ctx, row);
        DdayTable fresh = new DdayTable(ctx);
        fresh.load(ctx);
        DdayTable.DdayRow read = fresh.findById(row.id);
        assertEquals("holiday", read.memo);
        assertEquals(DdayTable.TextAlign.CENTER, read.textAlign);
    }
}
