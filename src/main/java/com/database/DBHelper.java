/*
 * Creates and versions the single SQLite table that stores cart rows, through SQLiteOpenHelper.
 * The table has an integer primary key, and every other column is NOT NULL text, so price,
 * quantity and the leg-panel flag are stored as strings. When the schema version changes,
 * onUpgrade drops the table and recreates it empty, so stored rows are lost.
 */
package com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "db_kml";

    /**
     * Declared INTEGER PRIMARY KEY, so SQLite assigns the id itself on insert. Database methods
     * look rows up by this value.
     */
    public static final String CART_ID = "_id";

    public static final String PERSON_ID = "PERSON_ID";

    public static final String ARTICLE_NAME = "ARTICLE_NAME";

    public static final String SAMPLE_IMAGE_URL = "img_url";

    public static final String SAMPLE_NO = "SAMPLE_NO";

    public static final String SHADE_NAME = "SHADE_NAME";

    public static final String FINISH_CONSTRUCTION = "FINISH_CONSTRUCTION";

    public static final String WEIGHT = "WEIGHT";

    public static final String BLEND = "BLEND";

    public static final String WEAVE = "WEAVE";

    public static final String CHEM_MECH_FINISH = "CHEM_MECH_FINISH";

    public static final String CUTABLEWIDTH = "CUTABLEWIDTH";

    public static final String DYEINGTYPE = "DYEINGTYPE";

    public static final String PRICE = "PRICE";

    public static final String UOM_LENGTH = "UOM_LENGTH";

    public static final String QTY = "QTY";

    public static final String LEG_PANEL = "LEG_PANEL";

    public static final String INVENTERY_ITEM_ID = "INVENTERY_ITEM_ID";

    public static final String INVENTERY_ITEM_DESC = "INVENTERY_ITEM_DESC";

    public static final String TABLE_MY_CART = "product_info";

    /**
     * Table structure of My Cart table
     */
    private String PRODUCT_INFO_TABLE_STRING = "CREATE TABLE IF NOT EXISTS " + TABLE_MY_CART + " ( " +
            CART_ID + " INTEGER PRIMARY KEY, "+
            PERSON_ID + " TEXT NOT NULL, " +
            ARTICLE_NAME + " TEXT NOT NULL, " +
            SAMPLE_IMAGE_URL + " TEXT NOT NULL, " +
            SAMPLE_NO + " TEXT NOT NULL, " +
            SHADE_NAME + " TEXT NOT NULL, " +
            FINISH_CONSTRUCTION + " TEXT NOT NULL, " +
            WEIGHT + " TEXT NOT NULL, " +
            BLEND + " TEXT NOT NULL, " +
            WEAVE + " TEXT NOT NULL, " +
            CHEM_MECH_FINISH + " TEXT NOT NULL, " +
            CUTABLEWIDTH + " TEXT NOT NULL, " +
            DYEINGTYPE + " TEXT NOT NULL, " +
            PRICE + " TEXT NOT NULL, " +
            UOM_LENGTH + " TEXT NOT NULL, " +
            QTY + " TEXT NOT NULL, " +
            LEG_PANEL + " TEXT NOT NULL, " +
            INVENTERY_ITEM_ID + " TEXT NOT NULL, " +
            INVENTERY_ITEM_DESC + " TEXT NOT NULL);";

    public DBHelper(Context context) {
        // Schema version 1. Raising this number makes SQLiteOpenHelper call onUpgrade on existing
        // installs.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The NOT NULL constraints make SQLite reject any insert that lacks one of the text
        // columns. IF NOT EXISTS keeps the call harmless when the table already exists.
        db.execSQL(PRODUCT_INFO_TABLE_STRING);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop runs first so that onCreate builds the table from the current column list.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_CART);
        onCreate(db);
    }

}
