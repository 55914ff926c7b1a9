/*
 * Orders unit price detail rows by ascending unitPrice, with equal prices comparing as 0; any
 * element that is not a UnitPriceDetailRow makes the cast throw ClassCastException.
 */
package app.calc.ui;

import com.bellatia.calc.currency.db.UnitPriceDetailTable;

import java.util.Comparator;

public final class UnitPriceComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        UnitPriceDetailTable.UnitPriceDetailRow firstRow = (UnitPriceDetailTable.UnitPriceDetailRow) first;
        UnitPriceDetailTable.UnitPriceDetailRow secondRow = (UnitPriceDetailTable.UnitPriceDetailRow) second;
        return firstRow.unitPrice > secondRow.unitPrice ? 1 : (firstRow.unitPrice < secondRow.unitPrice ? -1 : 0);
    }
}
