/*
 * Keeps two recently used lists, stickers and templates, in a SQLite database named history, and
 * caps each one by deleting its oldest rows after every save. getInstance creates the helper once
 * but fetches a writable database on every call and stores it in the static database field, which
 * every static method then uses. The public read, save and delete methods close that handle after
 * their work, so getInstance must be called again before the next one. Saves run in a transaction
 * that inserts or updates by id, stamps s_date with the current time and then trims the table.
 * Reads return rows newest first.
 */
package com.belribex.lolicam;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belribex.lolicam.entity.StickerInfo;
import com.belribex.lolicam.entity.TemplateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建存放历史记录的数据库文件history
 */
public class HistoryDatabase extends SQLiteOpenHelper {

    private final String tag = HistoryDatabase.class.getSimpleName();
    /**
     * Schema version passed to SQLiteOpenHelper; a higher value on an existing file makes the
     * helper call onUpgrade.
     */
    private static int VERSION = 1;
    private static HistoryDatabase instance;
    /**
     * Shared handle for every static method below; it is assigned only in getInstance, so
     * getInstance must run before any of them.
     */
    private static SQLiteDatabase database;

    /**
     * 单例模式
     */
    private HistoryDatabase(Context context, String database) {
        super(context, database, null, VERSION);
    }

    public static HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabase(context, "history");
        }
        // Runs on every call, not just the first, because the public methods close this handle;
        // getWritableDatabase reopens it, or returns it as is if it is still open.
        database = instance.getWritableDatabase();
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Called only when the history file is first created; a failure is printed and not
        // rethrown, so the tables may be missing afterward.
        try {
            // Column order is relied on: getStickers reads indexes 0 to 3 and queryStickerDates
            // reads s_date at index 4. s_date is declared text but receives
            // System.currentTimeMillis(), so it is stored and compared as a string, which sorts
            // like the number only while every value has the same digit count.
            sqLiteDatabase.execSQL("create table t_sticker" +
                    "(s_id text primary key," +
                    "s_thumb text," +
                    "s_image text," +
                    "s_fileType text," +
                    "s_date text)");
            // Same positional rule here: getTemplates reads indexes 0 to 8 and queryTemplateDates
            // reads s_date at index 9.
            sqLiteDatabase.execSQL("create table t_template" +
                    "(s_id text primary key," +
                    "s_unickname text," +
                    "s_image text," +
                    "s_scale float," +
                    "s_zipurl text," +
                    "s_md5 text," +
                    "s_userindexpage text," +
                    "s_svgurl text," +
                    "s_svgmd5 text," +
                    "s_date text)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    //Sticker:
    //按s_date倒序读取全部贴纸记录
    public static List<StickerInfo.Sticker> getStickers() {
        // Null columns return every column in declared order, which the index-based reads below
        // depend on.
        Cursor cursor = database.query("t_sticker", null, null, null, null, null, "s_date desc");
        List<StickerInfo.Sticker> stickers = new ArrayList<>();
        // On an empty table moveToFirst fails and isAfterLast is already true, so an empty list is
        // returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {//query出来的cursor是数据库的表，此循环读表
            StickerInfo.Sticker table = new StickerInfo.Sticker();
            table.setId(cursor.getString(0));//table存放数据库表里的数据
            table.setThumb(cursor.getString(1));
            table.setImage(cursor.getString(2));
            // s_date at index 4 is used only for ordering and is not copied.
            table.setFileType(cursor.getString(3));
            stickers.add(table);//将table的值赋给arraylist
            cursor.moveToNext();
        }
        cursor.close();
        // Closes the shared handle, so getInstance is needed before the next database call.
        database.close();
        return stickers;
    }
    //存入data库 & 刷新data库
    public static void saveSticker(String id, String thumb, String image, String fileType) {
        // If the handle is already closed, nothing is saved and no error is raised.
        if (database.isOpen()) {
            database.beginTransaction();//开始事物//保证数据为整体不能半点数据
            try {
                // Both branches stamp s_date with the current time, so the saved sticker becomes
                // the newest row and is kept by the trim below.
                if (!stickerExists(id)) {
                    insertSticker(id, thumb, image, fileType); //插入新记录
                } else {
                    updateSticker(id, thumb, image, fileType);
                }
                List<String> stickersData = queryStickerDates();

                // Keeps the 60 newest rows. With 61 rows sorted newest first, get(59) is the 60th
                // newest, and deleting rows with an earlier s_date removes only the 61st. With
                // exactly 60 rows nothing is older than the last one, so nothing is deleted, and
                // rows tied with the 60th value all stay.
                if (stickersData.size() >= 60) {
                    deleteStickersBefore(stickersData.get(59)); //删除多余
                }
                // Reached only if every step succeeded; after an exception, endTransaction rolls
                // back the insert or update together with the trim.
                database.setTransactionSuccessful();//事务成功
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            // Closed after both commit and rollback.
            database.close();
        }
    }
    //按id删除贴纸记录
    public static void deleteSticker(String id) {
        if (database.isOpen()) {
            String where = "s_id=?";
            String[] whereArg = {
                    id
            };
            // An id with no matching row deletes nothing.
            database.delete("t_sticker", where, whereArg);
            database.close();
        }
    }
    //插入贴纸记录
    private static void insertSticker(String id, String thumb, String image, String fileType) {
        if (database.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("s_id", id);
            values.put("s_thumb", thumb);
            values.put("s_image", image);
            values.put("s_fileType", fileType);
            // A long put into a text column, stored as its decimal string.
            values.put("s_date", System.currentTimeMillis());
            database.insert("t_sticker", null, values);
        }
    }
    //按时间倒序查询所有贴纸的s_date
    private static List<String> queryStickerDates() {
        Cursor cursor = database.query("t_sticker", null, null, null, null, null, "s_date desc");
        List<String> dates = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Index 4 is s_date; it is read as text so it can be bound directly as the argument of
            // deleteStickersBefore.
            dates.add(cursor.getString(4));
            cursor.moveToNext();
        }
        cursor.close();
        return dates;
    }
    //判断贴纸记录是否已存在
    private static boolean stickerExists(String id) {
        String s_id = null;
        if (database.isOpen()) {
            String[] columns = {
                    "s_id",
                    "s_thumb",
                    "s_image",
                    "s_fileType"
            };
            String selection = "s_id=?";
            String[] selectionArg = {
                    id
            };
            Cursor cursor = database.query("t_sticker", columns, selection, selectionArg, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                s_id = cursor.getString(0); //将sid赋给了s_id
            }
            if (cursor != null) {
                cursor.close();//关闭cursor
            }
        }
        return !(s_id == null || s_id.isEmpty());
        //取出值不为空时返回true，否则返回false
    }
    //更新贴纸记录
    private static void updateSticker(String id, String thumb, String image, String fileType) {
        if (database.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("s_thumb", thumb);
            values.put("s_image", image);
            values.put("s_fileType", fileType);
            values.put("s_date", System.currentTimeMillis());
            String where = "s_id=?";
            String[] whereArg = {
                    id
            };
            // s_id is not in values, so the row keeps its id and only its data and timestamp
            // change.
            database.update("t_sticker", values, where, whereArg);
            //update data, selection, selectionArgs
        }
    }
    //删除早于给定时间的贴纸记录
    private static void deleteStickersBefore(String date) {
        if (database.isOpen()) {
            // The date is bound as a string, so this is a text comparison, matching how s_date is
            // stored.
            String where = "s_date<?";
            String[] whereArg = {
                    date
            };
            database.delete("t_sticker", where, whereArg);
        }
    }

    //template:
    public static List<TemplateInfo.Template> getTemplates() {
        // Reads columns 0 to 8 by position; s_scale at index 3 is read as a float, and s_date at
        // index 9 is left out.
        Cursor cursor = database.query("t_template", null, null, null, null, null, "s_date desc");
        List<TemplateInfo.Template> templates = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TemplateInfo.Template table = new TemplateInfo.Template();
            table.setId(cursor.getString(0));
            table.setUNickname(cursor.getString(1));
            table.setImage(cursor.getString(2));
            table.setScale(cursor.getFloat(3));
            table.setZipurl(cursor.getString(4));
            table.setMd5(cursor.getString(5));
            table.setUserIndexPage(cursor.getString(6));
            table.setSvgurl(cursor.getString(7));
            table.setSvgmd5(cursor.getString(8));
            templates.add(table);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return templates;
    }

    public static void saveTemplate(TemplateInfo.Template data) {
        // A null template returns before touching the handle, so the handle stays open.
        if (data == null)
            return ;
        if (database.isOpen()) {
            database.beginTransaction();
            try {
                // Same insert-or-update, trim and commit sequence as saveSticker.
                if (!templateExists(data.getId())) {
                    insertTemplate(data);
                } else {
                    updateTemplate(data);
                }
                List<String> templatesData = queryTemplateDates();

                // Keeps the 30 newest templates: get(29) is the 30th newest, and only rows with an
                // earlier s_date are deleted.
                if (templatesData.size() >= 30) {
                    deleteTemplatesBefore(templatesData.get(29));
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            database.close();
        }
    }

    public static void deleteTemplate(String id) {
        if (database.isOpen()) {
            String where = "s_id=?";
            String[] whereArg = {
                    id
            };
            database.delete("t_template", where, whereArg);
            // Closes the shared handle like the other public methods.
            database.close();
        }
    }

    private static void insertTemplate(TemplateInfo.Template template) {
        if (template == null)
            return ;
        if (database.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("s_id", template.getId());
            values.put("s_unickname", template.getUNickname());
            values.put("s_image", template.getImage());
            values.put("s_scale", template.getScale());
            values.put("s_zipurl", template.getZipurl());
            values.put("s_md5", template.getMd5());
            values.put("s_userindexpage", template.getUserIndexPage());
            values.put("s_svgurl", template.getSvgurl());
            values.put("s_svgmd5", template.getSvgmd5());
            // Refreshed on both insert and update; it decides the read order and which rows the
            // trim keeps.
            values.put("s_date", System.currentTimeMillis());
            database.insert("t_template", null, values);
        }
    }

    private static List<String> queryTemplateDates() {
        Cursor cursor = database.query("t_template", null, null, null, null, null, "s_date desc");
        List<String> dates = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Index 9 is s_date in the declared column order of t_template.
            dates.add(cursor.getString(9));
            cursor.moveToNext();
        }
        cursor.close();
        return dates;
    }

    private static boolean templateExists(String id) {
        String s_id = null;
        if (database.isOpen()) {
            // Only s_id is needed to decide whether the row exists.
            String[] columns = {
                    "s_id"
            };
            String selection = "s_id=?";
            String[] selectionArg = {
                    id
            };
            Cursor cursor = database.query("t_template", columns, selection, selectionArg, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                s_id = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return !(s_id == null || s_id.isEmpty());
    }

    private static void updateTemplate(TemplateInfo.Template data) {
        if (data == null)
            return ;
        if (database.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("s_unickname", data.getUNickname());
            values.put("s_image", data.getImage());
            values.put("s_scale", data.getScale());
            values.put("s_zipurl", data.getZipurl());
            values.put("s_md5", data.getMd5());
            values.put("s_userindexpage", data.getUserIndexPage());
            values.put("s_svgurl", data.getSvgurl());
            values.put("s_svgmd5", data.getSvgmd5());
            values.put("s_date", System.currentTimeMillis());
            String where = "s_id=?";
            String[] whereArg = {
                    data.getId()
            };
            // Matches on the template's own id; its s_id column is left unchanged.
            database.update("t_template", values, where, whereArg);
            //update data, selection, selectionArgs
        }
    }

    private static void deleteTemplatesBefore(String date) {
        if (database.isOpen()) {
            String where = "s_date<?";
            String[] whereArg = {
                    date
            };
            // Like deleteStickersBefore, this compares s_date as text.
            database.delete("t_template", where, whereArg);
        }
    }
}
