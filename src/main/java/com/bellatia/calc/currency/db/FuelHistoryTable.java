/*
 * Keeps fuel calculation history in memory, mirrored from the FuelHistory table. Each row holds a
 * FuelCalc calculation type and fuel unit, stored by enum name, plus amount, distance, economy,
 * price, memo and date kept as strings. A single instance loads all rows id-descending in its
 * constructor. insert, update, deleteById and deleteAll write the database under the
 * DatabaseManager object's monitor and then adjust the cache, while findById and getRows read the
 * cache alone; new rows get an id one above the stored maximum and a DateTime timestamp.
 */
package com.bellatia.calc.currency.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import calc.app.core.common.fuel.model.FuelCalc;
import com.bellatia.libjee.utils.DateTime;

import java.util.ArrayList;
import java.util.Iterator;

public class FuelHistoryTable {

    /**
     * Shared instance, created on the first getFuelHistoryTable call.
     */
    private static FuelHistoryTable instance = null;

    /**
     * Cached rows, in descending id order after loading; insert adds new rows at index 0.
     */
    private ArrayList rows = new ArrayList();

    public static class FuelHistoryRow implements Parcelable {
        /**
         * -1 marks an unsaved row; insert then assigns both the id and the date.
         */
        public int id = -1;
        public FuelCalc.CalcType calcType;
        public FuelCalc.FuelUnit fuelUnit;
        public String fuelAmount; // 연료 주입량
        public String fuelDistance;  // 주행 거리
        public String fuelEconomy;  // 연비
        public String fuelPrice; // 연료 가격
        public String memo;
        public String date;

        public FuelHistoryRow() {
        }

        @Override
        public Object clone() {
            FuelHistoryRow newRow = new FuelHistoryRow();
            newRow.id = this.id;
            newRow.calcType = this.calcType;
            newRow.fuelUnit = this.fuelUnit;
            newRow.fuelAmount = this.fuelAmount;
            newRow.fuelDistance = this.fuelDistance;
            newRow.fuelEconomy = this.fuelEconomy;
            newRow.fuelPrice = this.fuelPrice;
            newRow.memo = this.memo;
            newRow.date = this.date;
            return newRow;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[FuelHistory] ").append(id).append(", ").append(calcType).append(", ").append(fuelUnit).append(", ")
                    .append(fuelAmount).append(", ").append(fuelDistance).append(", ").append(fuelEconomy).append(", ")
                    .append(fuelPrice).append(", ").append(memo).append(", ").append(date);
            return sb.toString();
        }

        // parcelable
        public static final Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new FuelHistoryRow(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new FuelHistoryRow[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            // Enums cross the parcel as names, and CalcType.valueOf and FuelUnit.valueOf rebuild
            // them on the other side.
            dest.writeString(calcType.name());
            dest.writeString(fuelUnit.name());
            dest.writeString(fuelAmount);
            dest.writeString(fuelDistance);
            dest.writeString(fuelEconomy);
            dest.writeString(fuelPrice);
            dest.writeString(memo);
            dest.writeString(date);
        }

        public FuelHistoryRow(Parcel in) {
            id = in.readInt();
            calcType = FuelCalc.CalcType.valueOf(in.readString());
            fuelUnit = FuelCalc.FuelUnit.valueOf(in.readString());
            fuelAmount = in.readString();
            fuelDistance = in.readString();
            fuelEconomy = in.readString();
            fuelPrice = in.readString();
            memo = in.readString();
            date = in.readString();
        }
    }

    /**
     * Lazily creates the instance; only the first Context is used.
     */
    public static FuelHistoryTable getFuelHistoryTable(Context context) {
        if (instance == null) {
            instance = new FuelHistoryTable(context);
        }
        return instance;
    }

    /**
     * Loads every stored row, newest id first; does nothing if getDatabase returns null.
     */
    public FuelHistoryTable(Context context) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db != null) {
                if (rows == null)
                    rows = new ArrayList();
                else
                    rows.clear();

                // The column order sets the cursor indexes 0 to 8 used below.
                Cursor cursor =
                        db.query("FuelHistory", new String[]{"id", "calc_type", "fuel_unit", "fuel_amount",
                                        "fuel_distance", "fuel_economy", "fuel_price", "memo", "date"},
                                null, null, null, null, "id DESC");
                while (cursor.moveToNext()) {
                    FuelHistoryRow row = new FuelHistoryRow();
                    row.id = cursor.getInt(0);
                    // The stored calc_type and fuel_unit must be constant names of the FuelCalc
                    // enums, or valueOf throws and the load stops.
                    row.calcType = FuelCalc.CalcType.valueOf(cursor.getString(1));
                    row.fuelUnit = FuelCalc.FuelUnit.valueOf(cursor.getString(2));
                    row.fuelAmount = cursor.getString(3);
                    row.fuelDistance = cursor.getString(4);
                    row.fuelEconomy = cursor.getString(5);
                    row.fuelPrice = cursor.getString(6);
                    row.memo = cursor.getString(7);
                    row.date = cursor.getString(8);
                    rows.add(row);
                }
                DatabaseManager.closeDatabase();
                cursor.close();
            }
        }
    }

    /**
     * Deletes the stored row, then removes the first cached row with that id and stops, since
     * iterating further after rows.remove would fail. Returns true only when there is both a
     * database hit and a cache match.
     */
    public boolean deleteById(Context context, int id) {
        boolean isDeleted = false;

        DatabaseManager manager = DatabaseManager.getManager(context);
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db.delete("FuelHistory", "id=" + id, null) > 0) {

                Iterator iter = rows.iterator();
                while (iter.hasNext()) {
                    FuelHistoryRow row = (FuelHistoryRow) iter.next();
                    if (row.id == id) {
                        rows.remove(row);
                        isDeleted = true;
                        break;
                    }
                }
            }
        }

        return isDeleted;
    }

    /**
     * Clears the cache and returns true only if the database deleted at least one row; an empty
     * table gives false.
     */
    public boolean deleteAll(Context context) {
        DatabaseManager manager = DatabaseManager.getManager(context);
        synchronized (manager) {
            boolean isDeleted = false;
            SQLiteDatabase db = DatabaseManager.getDatabase();
            if (db.delete("FuelHistory", null, null) > 0) {
                rows.clear();
                isDeleted = true;
            }
            DatabaseManager.closeDatabase();
            return isDeleted;
        }
    }

    /**
     * Returns the live list; edits made through it are not written to the database.
     */
    public ArrayList getRows() {
        return rows;
    }

    /**
     * A non-zero cache size is returned as is; only an empty cache falls back to a COUNT(id)
     * query.
     */
    public int count(Context context) {
        int cntFuelHistory = rows.size();
        if (cntFuelHistory == 0) {
            DatabaseManager manager = DatabaseManager.getManager(context);
            synchronized (manager) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                Cursor cursor
                        = db.query("FuelHistory", new String[]{"COUNT(id)"}, null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    cntFuelHistory = cursor.getInt(0);
                }
                DatabaseManager.closeDatabase();
                cursor.close();
            }
        }
        return cntFuelHistory;
    }

    /**
     * Cache-only lookup; returns null when no cached row has the id.
     */
    public FuelHistoryRow findById(int id) {
        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            FuelHistoryRow row = (FuelHistoryRow) iter.next();
            if (row.id == id) {
                return row;
            }
        }
        return null;
    }

    /**
     * An unsaved row (id -1) gets the highest stored id plus one, e.g. 12 gives 13 and an empty
     * table gives 1, and the current DateTime as its date; rows that already have an id keep their
     * date. Returns -1 when the insert fails, otherwise 0, the index the row was added at.
     */
    public int insert(Context context, FuelHistoryRow row) {
        DatabaseManager manager = DatabaseManager.getManager(context);

        // find max id value
        if (row.id == -1) {
            int maxId = 0;
            synchronized (DatabaseManager.getManager(context)) {
                SQLiteDatabase db = DatabaseManager.getDatabase();
                // Ordering by id descending with limit "0, 1" returns only the highest id.
                Cursor cursor = db.query("FuelHistory", new String[]{"id"}, null, null, null, null, "id desc", "0, 1");
                if (cursor.moveToFirst()) {
                    maxId = cursor.getInt(0);
                }
                DatabaseManager.closeDatabase();
                cursor.close();
            }
            row.id = maxId + 1;
            row.date = new DateTime().toString();
        }

        long id = -1;
        synchronized (manager) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            id = db.insert("FuelHistory", null, toValues(row));
            DatabaseManager.closeDatabase();
        }
        if (id == -1) {
            return -1;
        }

        rows.add(0, row);
        return rows.indexOf(row);
    }

    /**
     * Column values shared by insert and update, with both enums stored by name.
     */
    public ContentValues toValues(FuelHistoryRow row) {
        ContentValues values = new ContentValues();
        values.put("id", row.id);
        values.put("calc_type", row.calcType.name());
        values.put("fuel_unit", row.fuelUnit.name());
        values.put("fuel_amount", row.fuelAmount);
        values.put("fuel_distance", row.fuelDistance);
        values.put("fuel_economy", row.fuelEconomy);
        values.put("fuel_price", row.fuelPrice);
        values.put("memo", row.memo);
        values.put("date", row.date);
        return values;
    }

    /**
     * Rewrites the stored row matching row.id, then swaps the first cache entry with that id for
     * this object. Returns -1 when nothing was stored under the id. Otherwise it returns the row's
     * cache index, which is also -1 if no cached entry had the id and the cache does not already
     * hold this object.
     */
    public int update(Context context, FuelHistoryRow row) {
        boolean isUpdated = false;

        DatabaseManager manager1 = DatabaseManager.getManager(context);
        synchronized (manager1) {
            SQLiteDatabase db = DatabaseManager.getDatabase();
            isUpdated = db.update("FuelHistory", toValues(row), "id=" + row.id, null) > 0;
            DatabaseManager.closeDatabase();
        }
        if (!isUpdated) {
            return -1;
        }

        for (int i = 0; i < rows.size(); i++) {
            FuelHistoryRow dbRow = (FuelHistoryRow) rows.get(i);
            if (dbRow.id == row.id) {
                rows.set(i, row);
                break;
            }
        }

        return rows.indexOf(row);
    }
}
