/*
 * Single shared SQLite helper for the file PORTOL.db at schema version 2, defining the four tables
 * that PortolDao reads and writes. init creates the instance once from the application context,
 * and getInstance returns null until init has run.
 */
package cn.oblarex.portol.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.oblarex.db.base.BaseDbHelper;

/**
 * 门户数据库
 */
public class PortolDbHelper extends
        BaseDbHelper {

    private static PortolDbHelper instance = null;

    private Context context = null;

    private PortolDbHelper(Context context) {

        super(context, "PORTOL.db", 2);
        this.context = context;
    }

    public static PortolDbHelper getInstance() {

        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore the
     * context they pass.
     */
    public synchronized static void init(Context context) {

        if (instance == null) {

            instance =
                    new PortolDbHelper(context.getApplicationContext());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table t_downloading(id Integer primary key autoincrement,"
                + "server_id varchar(50),name varchar(50),logoSrc varchar(150),"
                + "downloadUrl varchar(300),size Integer(10),path varchar(100),state Integer(2))");
        db.execSQL("create table t_downloaded(id Integer primary key autoincrement,"
                + "server_id varchar(50),name varchar(50),logoSrc varchar(150),"
                + "downloadUrl varchar(300),size Integer(10),path varchar(100),flag Integer(2),"
                + "packageName varchar(100),updateState Integer(2))");
        db.execSQL("create table t_cache_data(id Integer primary key autoincrement,"
                + "url varchar(100),data varchar(10000),create_time varchar(20))");

        // id is text and the primary key, so business ids must be unique and sort as strings. The
        // params column is already present here for fresh installs.
        db.execSQL("create table t_add_bussiness(id varchar(100) primary key, funcId varchar(20),"
                + " funcName varchar(10),appId varchar(20),clientId varchar(40), linkType varchar(2),"
                + " funcInfo varchar(100), checkPrv  varchar(2),bkColor varchar(15),"
                + "funcImgUrl varchar(100),passKey varchar(50) ,params varchar(50) ,type Integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Runs only when the stored version is below 2, and adds the params column that fresh
        // databases already get from onCreate; no other column or table changes.
        db.execSQL("ALTER TABLE t_add_bussiness ADD COLUMN params varchar(50) ");

    }
}
