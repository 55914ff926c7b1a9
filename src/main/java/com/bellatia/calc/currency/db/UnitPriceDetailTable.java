package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * Database table of the items of a unit-price comparison: each item's name, price and quantity,
 * and the price of one unit (price / quantity), which the comparison sorts by.
 */
public class UnitPriceDetailTable extends IdRowTable<UnitPriceDetailTable.UnitPriceDetailRow> {

    private static UnitPriceDetailTable instance;

    public UnitPriceDetailTable(Context context) {
        super(context, "UnitPriceDetail", new String[] { "id", "name", "price", "quantity", "unit_price" });
    }

    /**
     * Builds the shared instance on the first call. Later calls return that same instance,
     * whatever context they pass.
     */
    public static UnitPriceDetailTable getInstance(Context context) {
        if (instance == null) {
            instance = new UnitPriceDetailTable(context);
        }
        return instance;
    }

    @Override
    protected UnitPriceDetailRow read(Cursor c) {
        UnitPriceDetailRow row = new UnitPriceDetailRow();
        row.id = c.getInt(0);
        row.name = c.getString(1);
        row.price = c.getString(2);
        row.quantity = c.getString(3);
        row.unitPrice = c.getDouble(4);
        return row;
    }

    /**
     * The keys must match the five UnitPriceDetail column names that the loader reads.
     */
    @Override
    protected ContentValues values(UnitPriceDetailRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("name", row.name);
        values.put("price", row.price);
        values.put("quantity", row.quantity);
        values.put("unit_price", row.unitPrice);
        return values;
    }

    // DTO
    public static class UnitPriceDetailRow extends IdRowTable.Row {

        public String name;
        public String price;
        public String quantity;
        public double unitPrice;
    } // UnitPriceDetailRow

}
