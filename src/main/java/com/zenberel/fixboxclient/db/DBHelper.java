/*
 * Opens a SQLite database shipped as an asset through SQLiteAssetHelper and reads whole tables
 * into model objects. getInstance keeps one shared helper, and openDatabase caches one writable
 * handle built from that helper, so getInstance must run first. closeDatabase releases and clears
 * both so later calls rebuild them. getContents uses its own readable handle and turns each row
 * into a JSON object that Gson maps onto the caller's class.
 */
package com.zenberel.fixboxclient.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.zenberel.fixboxclient.utils.sqliteasset.SQLiteAssetHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "Fixbox.db";
    private static final int DATABASE_VERSION = 1;
    private static DBHelper mInstance;

    /**
     * Creates the helper on the first call only; later calls return the same object and ignore the
     * context passed in.
     */
    public static DBHelper getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }

        return mInstance;
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Static, so every DBHelper shares one cached handle; null means not yet opened or already
     * closed.
     */
    private static SQLiteDatabase db = null;

    /**
     * A SQLiteException is swallowed and null is returned; db stays null, so the next call tries
     * again.
     */
    public SQLiteDatabase openDatabase() {
        if (db == null) {
            try {
                db = mInstance.getWritableDatabase();
            } catch (SQLiteException e) {
            }
        }
        return db;
    }

    /**
     * The handle is closed before the helper that produced it. Any failure is printed and
     * rethrown.
     */
    public void closeDatabase() throws Throwable {
        try {

            if (db != null) {
                db.close();
                db = null;
            }

            if (mInstance != null) {
                mInstance.close();
                mInstance = null;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Errors are only printed here so that super.finalize still runs.
            closeDatabase();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.finalize();
    }


    /**
     * 获取对应表的内容
     *
     * @param tablename 表名
     */
    public List<Object> getContents(String tablename, Class clazz) {
        List<Object> results = new ArrayList<Object>();
        SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(tablename);
        // Selects every column of every row, with no filter or ordering.
        Cursor cur = qb.query(db, null, null, null, null, null, null);
        JSONArray jsonArray = new JSONArray();

        try {
            if (cur != null && cur.getCount() > 0) {

                cur.moveToFirst();

                while (!cur.isAfterLast()) {
                    JSONObject object = new JSONObject();
                    for (int j = 0; j < cur.getColumnCount(); j++) {
                        String columnName = cur.getColumnName(j);
                        // Every value is stored as text, and NULL or blob columns stay as the
                        // empty string: a row id=3, price=2.5, name=a becomes
                        // {"id":"3","price":"2.5","name":"a"}, and Gson parses the numeric strings
                        // into numeric fields of clazz.
                        String columnValue = "";
                        int type = cur.getType(j);
                        if (type == Cursor.FIELD_TYPE_INTEGER) {
                            columnValue = cur.getInt(j) + "";
                        } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                            columnValue = cur.getDouble(j) + "";
                        }
                        if (type == Cursor.FIELD_TYPE_STRING) {
                            columnValue = cur.getString(j);
                        }

                        object.put(columnName, columnValue);
                    }
                    jsonArray.put(object);
                    cur.moveToNext();
                }
            }

            Gson gson = new Gson();
            for (int k = 0; k < jsonArray.length(); k++) {

                Object info = gson.fromJson(String.valueOf(jsonArray.get(k)), clazz);
                results.add(info);
            }


        } catch (Exception e) {
            // A failure is only logged, and results keeps the objects converted before it; an
            // empty table yields an empty list.
            Log.e("", "" + e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return results;
    }


}
