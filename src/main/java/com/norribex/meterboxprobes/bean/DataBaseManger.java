/*
 * Singleton that opens meterbox.db lazily through db() and maps HistoryBean and DataBean fields to
 * columns by hand. A bean's save() calls the package-private save overloads, which update when the
 * id is positive and otherwise insert, writing the new row id back into the bean. Queries walk a
 * cursor and fill beans in the order of the column arrays. Every method that touches the database
 * is synchronized on the instance or called only from one that is, so calls from different threads
 * run one at a time.
 */
package com.norribex.meterboxprobes.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norribex.meterboxprobes.ProbesApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores recordings (HistoryBean) and their samples (DataBean) in SQLite. The helper follows the
 * application context, so a new Application gets its own database.
 */
public class DataBaseManger {
    private static final String HISTORY = "HistoryBean";
    private static final String DATA = "DataBean";
    /**
     * The order must match the indexes read in findHistories; index 3, for example, is
     * historyType.
     */
    private static final String[] HISTORY_COLUMNS = {"id", "projectName", "createTime", "historyType", "note", "imagePath"};
    /**
     * The order must match the indexes read in findData; index 6, for example, is deviceContent.
     */
    private static final String[] DATA_COLUMNS = {"id", "historyId", "time", "deviceSize", "unitSize", "datatype", "deviceContent", "unitContent", "jsonContent"};

    private static DataBaseManger instance;
    private SQLiteOpenHelper helper;
    private Context helperContext;

    public static synchronized DataBaseManger getInstance() {
        if (instance == null) {
            instance = new DataBaseManger();
        }
        return instance;
    }

    /**
     * Opens a new helper when ProbesApplication.getContext() returns a different object from last
     * time, closing the old helper first.
     */
    private synchronized SQLiteDatabase db() {
        Context context = ProbesApplication.getContext();
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helperContext = context;
            // At version 1, onCreate builds both tables in a new file; onUpgrade does nothing, so
            // raising the version leaves the schema unchanged.
            helper = new SQLiteOpenHelper(context, "meterbox.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + HISTORY + " (id INTEGER PRIMARY KEY AUTOINCREMENT, projectName TEXT,"
                            + " createTime TEXT, historyType INTEGER, note TEXT, imagePath TEXT)");
                    // historyId is TEXT holding the recording's id as text, so lookups and deletes
                    // pass String.valueOf(id).
                    db.execSQL("CREATE TABLE " + DATA + " (id INTEGER PRIMARY KEY AUTOINCREMENT, historyId TEXT, time TEXT,"
                            + " deviceSize INTEGER, unitSize INTEGER, datatype INTEGER, deviceContent TEXT, unitContent TEXT, jsonContent TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // The first call creates the file and runs onCreate.
        return helper.getWritableDatabase();
    }

    synchronized void save(HistoryBean bean) {
        ContentValues values = new ContentValues();
        values.put("projectName", bean.projectName);
        values.put("createTime", bean.createTime);
        values.put("historyType", bean.historyType);
        values.put("note", bean.note);
        values.put("imagePath", bean.imagePath);
        // insert returns the new row id, or -1 on failure, and that value lands in the bean; a
        // bean holding -1 is inserted again on its next save.
        bean.id = save(HISTORY, bean.id, values);
    }

    synchronized void save(DataBean bean) {
        ContentValues values = new ContentValues();
        values.put("historyId", bean.historyId);
        values.put("time", bean.time);
        values.put("deviceSize", bean.deviceSize);
        values.put("unitSize", bean.unitSize);
        values.put("datatype", bean.datatype);
        values.put("deviceContent", bean.deviceContent);
        values.put("unitContent", bean.unitContent);
        values.put("jsonContent", bean.jsonContent);
        // Same update-or-insert rule as for recordings, with the result written into the sample
        // bean.
        bean.id = save(DATA, bean.id, values);
    }

    private long save(String table, long id, ContentValues values) {
        // AUTOINCREMENT ids start at 1, so 0, the default of a new bean, marks an unsaved row.
        if (id > 0) {
            // The number of updated rows is not checked; the id is returned unchanged either way.
            db().update(table, values, "id = ?", new String[]{String.valueOf(id)});
            return id;
        }
        return db().insert(table, null, values);
    }

    public synchronized ArrayList<HistoryBean> getAllHistoryDataBeans() {
        return findHistories(null, null);
    }

    public synchronized HistoryBean findProject(long id) {
        ArrayList<HistoryBean> list = findHistories("id = ?", new String[]{String.valueOf(id)});
        // Returns null when no row has that id.
        return list.isEmpty() ? null : list.get(0);
    }

    public void saveOrUpdateProject(HistoryBean bean) {
        // Goes through the bean so its id gets filled in.
        bean.save();
    }

    // Deletes the recording with its samples.
    public synchronized void deleteProject(HistoryBean bean) {
        SQLiteDatabase db = db();
        // Samples are deleted first, matched by the text form of the id, and then the recording
        // row itself.
        db.delete(DATA, "historyId = ?", new String[]{String.valueOf(bean.id)});
        db.delete(HISTORY, "id = ?", new String[]{String.valueOf(bean.id)});
    }

    // Samples of a recording, oldest first.
    public synchronized List<DataBean> findDataBeansByHistoryId(String historyId) {
        return findData(historyId, "id ASC", null);
    }

    // The sample with the most devices (the newest among equals): its names and units head the tables.
    public synchronized DataBean findMaxDataBean(String historyId) {
        // Given samples with deviceSize 2 (id 5), 3 (id 6) and 3 (id 9), id 9 is returned; the
        // limit "1" keeps at most one row.
        List<DataBean> list = findData(historyId, "deviceSize DESC, id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<HistoryBean> findHistories(String selection, String[] args) {
        ArrayList<HistoryBean> list = new ArrayList<>();
        // A null selection with null args returns all rows, ordered by id, which is the order of
        // insertion.
        Cursor c = db().query(HISTORY, HISTORY_COLUMNS, selection, args, null, null, "id ASC");
        while (c.moveToNext()) {
            HistoryBean bean = new HistoryBean();
            bean.id = c.getLong(0);
            bean.projectName = c.getString(1);
            bean.createTime = c.getString(2);
            bean.historyType = c.getInt(3);
            bean.note = c.getString(4);
            bean.imagePath = c.getString(5);
            list.add(bean);
        }
        c.close();
        return list;
    }

    private List<DataBean> findData(String historyId, String orderBy, String limit) {
        List<DataBean> list = new ArrayList<>();
        // The LIMIT is null for the full list and "1" for findMaxDataBean.
        Cursor c = db().query(DATA, DATA_COLUMNS, "historyId = ?", new String[]{historyId}, null, null, orderBy, limit);
        while (c.moveToNext()) {
            DataBean bean = new DataBean();
            bean.id = c.getLong(0);
            bean.historyId = c.getString(1);
            bean.time = c.getString(2);
            bean.deviceSize = c.getInt(3);
            bean.unitSize = c.getInt(4);
            bean.datatype = c.getInt(5);
            bean.deviceContent = c.getString(6);
            bean.unitContent = c.getString(7);
            bean.jsonContent = c.getString(8);
            list.add(bean);
        }
        c.close();
        return list;
    }
}
