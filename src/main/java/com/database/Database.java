/*
 * Wraps DBHelper with the cart operations the screens call. Rows are inserted one product at a
 * time, and the quantity and leg-panel fields can be read or updated by the row's _id. Rows can
 * also be listed, counted and deleted per person, or matched by inventory id, sample number or
 * image URL. Each method opens the database through the helper and stores the handle in the shared
 * db field, so the field holds only the handle from the latest call. getCart and getAllProducts
 * return open cursors, which callers must close. Most SQLite failures are caught and turned into
 * null, false or 0.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class Database {
    Context mContext;
    DBHelper dbHelper;
    SQLiteDatabase db;

    public Database(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * The first argument is stored in the PERSON_ID column. The result is true only when insert
     * returns a row id, since SQLiteDatabase.insert reports failure as -1. A null argument breaks
     * a NOT NULL constraint and gives false.
     */
    public boolean insertValuesInProductTable(String email, String articleName, String imgUrl, String
            sampleNumber, String shadeName, String finishConstruction, String weight, String blend, String weave, String
                                                      chemMechFinish, String cuttableWidth, String dyeingType, String Price ,String uomLength,
                                              String qty ,String legPanel, String inventoryItemId, String inventoryItemDesc) {
        boolean insertionStattus;
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.PERSON_ID,email);
        values.put(DBHelper.ARTICLE_NAME, articleName);
        values.put(DBHelper.SAMPLE_IMAGE_URL, imgUrl);
        values.put(DBHelper.SAMPLE_NO, sampleNumber);
        values.put(DBHelper.SHADE_NAME, shadeName);
        values.put(DBHelper.FINISH_CONSTRUCTION, finishConstruction);
        values.put(DBHelper.WEIGHT,weight);
        values.put(DBHelper.BLEND,blend);
        values.put(DBHelper.WEAVE,weave);
        values.put(DBHelper.CHEM_MECH_FINISH,chemMechFinish);
        values.put(DBHelper.CUTABLEWIDTH,cuttableWidth);
        values.put(DBHelper.DYEINGTYPE,dyeingType);
        values.put(DBHelper.PRICE,Price);
        values.put(DBHelper.UOM_LENGTH,uomLength);
        values.put(DBHelper.QTY,qty);
        values.put(DBHelper.LEG_PANEL,legPanel);
        values.put(DBHelper.INVENTERY_ITEM_ID,inventoryItemId);
        values.put(DBHelper.INVENTERY_ITEM_DESC,inventoryItemDesc);
        try {
            insertionStattus = db.insert(DBHelper.TABLE_MY_CART, null, values) != -1;
            db.close();
        } catch (SQLiteException e) {
            db.close();
            insertionStattus = false;
        }
        return insertionStattus;
    }

    /**
     * Looks up by the _id primary key and returns the LEG_PANEL text, or null when no row has that
     * id. The id is an int, so only a number goes into the SQL text.
     */
    public String getLegPanel(int productID){
        String string = null;
        db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + DBHelper.TABLE_MY_CART + " WHERE " + DBHelper.CART_ID + " = " + productID + ";";
        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                string = cursor.getString(cursor.getColumnIndex(DBHelper.LEG_PANEL));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return string;
    }

    /**
     * Changes LEG_PANEL on the row with this _id. The result is true when no exception occurred,
     * even if no row matched and nothing changed.
     */
    public boolean updateLegPanel(int productID,String legPanel) {
        boolean editStatus;
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.LEG_PANEL,legPanel);
        try {
            db.update(DBHelper.TABLE_MY_CART, values, DBHelper.CART_ID + "=?", new String[]{String.valueOf(productID)});
            db.close();
            editStatus = true;
        } catch (SQLiteException e) {
            db.close();
            editStatus = false;
        }
        return editStatus;
    }

    /**
     * Returns the QTY text of the row with this _id, or null when the row does not exist.
     */
    public String getMeters(int productID){
        String string = null;
        db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + DBHelper.TABLE_MY_CART + " WHERE " + DBHelper.CART_ID + " = " + productID + ";";
        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                string = cursor.getString(cursor.getColumnIndex(DBHelper.QTY));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return string;
    }

    /**
     * Writes QTY on the row with this _id. As with updateLegPanel, true does not mean a row was
     * changed.
     */
    public boolean updateMeters(int productID,String meters) {
        boolean editStatus;
        db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBHelper.QTY,meters);
        try {
            db.update(DBHelper.TABLE_MY_CART, values, DBHelper.CART_ID + "=?", new String[]{String.valueOf(productID)});
            db.close();
            editStatus = true;
        } catch (SQLiteException e) {
            db.close();
            editStatus = false;
        }
        return editStatus;
    }

    public Cursor getCart(String person_id) {
        // The columns come back in this fixed order: ARTICLE_NAME at index 0 and
        // INVENTERY_ITEM_DESC at index 15. _id, PERSON_ID and img_url are left out. Callers that
        // read by index depend on this order.
        String query = "SELECT " + DBHelper.ARTICLE_NAME + ","
                + DBHelper.SAMPLE_NO + ","
                + DBHelper.SHADE_NAME +","
                + DBHelper.FINISH_CONSTRUCTION +","
                + DBHelper.WEIGHT +","
                + DBHelper.BLEND +","
                + DBHelper.WEAVE +","
                + DBHelper.CHEM_MECH_FINISH +","
                + DBHelper.CUTABLEWIDTH +","
                + DBHelper.DYEINGTYPE +","
                + DBHelper.PRICE +","
                + DBHelper.UOM_LENGTH +","
                + DBHelper.QTY +","
                + DBHelper.LEG_PANEL +","
                + DBHelper.INVENTERY_ITEM_ID +","
                + DBHelper.INVENTERY_ITEM_DESC
                + " FROM " + DBHelper.TABLE_MY_CART+" WHERE "+DBHelper.PERSON_ID+"=?";

        Cursor cursor = null;
        db = dbHelper.getReadableDatabase();
        try {
            cursor = db.rawQuery(query, new String[]{person_id});

            System.out.println("query:"+query);
        } catch (SQLiteException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Null when the query threw. Otherwise an open cursor, possibly with no rows, that the
        // caller must close.
        return cursor;
    }

    /**
     * Returns every column, including _id, for this person's rows. The result is null if the query
     * fails.
     */
    public Cursor getAllProducts(String person_id) {
        Cursor cursor = null;
        db = dbHelper.getReadableDatabase();
        try {
            String selectQuery = "SELECT * FROM "
                    + DBHelper.TABLE_MY_CART+" WHERE "+DBHelper.PERSON_ID+"=?";
            cursor = db.rawQuery(selectQuery,  new String[]{person_id});
        } catch (SQLiteException e) {
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * True when this person has at least one row with this INVENTERY_ITEM_ID.
     */
    public boolean getRecordById(String inventetyID,String person_id) {
        db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        String query = "SELECT * FROM " + DBHelper.TABLE_MY_CART + " WHERE " + DBHelper.INVENTERY_ITEM_ID + "=? "+ "AND " + DBHelper.PERSON_ID + "=?";
        System.out.println("getProductById: " + query);
        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(inventetyID), String.valueOf(person_id)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return false;
    }
    /**
     * The first argument is matched against SAMPLE_NO, not the inventory id column. The method
     * returns how many of this person's rows match, or 0 when none match or the query throws.
     */
    public int getRecordCountById(String inventetyID,String person_id) {
        db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        String query = "SELECT * FROM " + DBHelper.TABLE_MY_CART + " WHERE " + DBHelper.SAMPLE_NO + "=? "+ "AND " + DBHelper.PERSON_ID + "=?";
        System.out.println("getProductById: " + query);
        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(inventetyID), String.valueOf(person_id)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getCount();
            }
            return cursor.getCount();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return 0;
    }

    /**
     * Matches the image URL across all persons' rows. The result is true if any row uses it.
     */
    public boolean getRecordByURl(String imgUrl) {
        db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM "
                    + DBHelper.TABLE_MY_CART+" WHERE "+DBHelper.SAMPLE_IMAGE_URL+"=?";
            cursor = db.rawQuery(selectQuery, new String[]{imgUrl});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the row exists and its LEG_PANEL text equals "1", ignoring case. A missing
     * row gives false.
     */
    public boolean isLegPanel(int productID) {
        db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + DBHelper.TABLE_MY_CART + " WHERE " + DBHelper.CART_ID + " = " + productID + ";";
        try {
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String legPanel = cursor.getString(cursor.getColumnIndex(DBHelper.LEG_PANEL));
                if (legPanel.equalsIgnoreCase("1")) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns SAMPLE_NO from the first row with this image URL, from any person's rows, or null
     * when none matches.
     */
    public String getSampleNum(String imgUrl) {
        String value = null;
        db = dbHelper.getReadableDatabase();
        try {
            String selectQuery = "SELECT * FROM " + DBHelper.TABLE_MY_CART + " WHERE " + DBHelper.SAMPLE_IMAGE_URL + "=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{imgUrl});
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(DBHelper.SAMPLE_NO));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Like getSampleNum, but returns INVENTERY_ITEM_ID. The result is null when no row has this
     * image URL.
     */
    public String getSampleInventoryId(String imgUrl) {
        String value = null;
        db = dbHelper.getReadableDatabase();
        try {
            String selectQuery = "SELECT * FROM " + DBHelper.TABLE_MY_CART + " WHERE " + DBHelper.SAMPLE_IMAGE_URL + " = ?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{imgUrl});
            cursor.moveToFirst();
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(DBHelper.INVENTERY_ITEM_ID));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Both the _id and the person must match, so a row owned by another person is never deleted by
     * this call.
     */
    public void deleteRecordById(int productId, String person_id) {
        db = dbHelper.getWritableDatabase();
        try {
            db.delete(DBHelper.TABLE_MY_CART, DBHelper.CART_ID+ "=? AND " + DBHelper.PERSON_ID + "=?", new String[]{String.valueOf(productId), person_id});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * True when this person owns at least one cart row.
     */
    public boolean isCartAvailable(String personID) {
        db = dbHelper.getReadableDatabase();
        String query = "SELECT * FROM " + DBHelper.TABLE_MY_CART + " WHERE " + DBHelper.PERSON_ID + " = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(personID)});
        } catch (SQLiteException e) {
            System.out.print("dbexception" + e.getMessage());
        }
        if (cursor.getCount() > 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns the number of this person's rows. Any exception makes it return 0, so a failure
     * looks the same as an empty cart.
     */
    public int getCartItemCount(String person_id) {
        db = dbHelper.getReadableDatabase();
        try {
            String countQuery = "SELECT  * FROM " + DBHelper.TABLE_MY_CART +" WHERE "+DBHelper.PERSON_ID+"=?";
            Cursor cursor = db.rawQuery(countQuery, new String[]{person_id});
            int count = cursor.getCount();
            cursor.close();
            int cartCount;
            if (count > 0) {
                cartCount = count;
            } else {
                cartCount = 0;
            }
            return cartCount;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    public int getMetersCount() {
        db = dbHelper.getReadableDatabase();
        // Sums QTY over every person's rows. SQLite's SUM reads numeric-looking text as numbers,
        // so "2.5" and "3" give 5.5, which getInt truncates to 5. An aggregate without GROUP BY
        // always yields one row, so an empty table gives a NULL sum, which getInt reads as 0.
        Cursor cur = db.rawQuery("SELECT SUM("+DBHelper.QTY+") FROM "+DBHelper.TABLE_MY_CART, null);
        int metersCount = cur.moveToFirst() ? cur.getInt(0) : -1;
        cur.close();
        return metersCount;
    }
    public void deleteAllProducts(String person_id) {
        db = dbHelper.getReadableDatabase();
        // Removes every cart row for this person and leaves other persons' rows alone.
        db.delete(DBHelper.TABLE_MY_CART,  DBHelper.PERSON_ID+" =? ", new String[]{person_id});
    }
}
