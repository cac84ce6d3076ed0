/*
 * Opens the SQLite database card2.db; when the file is first created, onCreate builds the CardInfo
 * table, keyed by integer InfoNo, plus an ascending index on IDNumber.
 */
package cn.com.selnorio.idcr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	
	//构造
	public DBOpenHelper(Context context) {
		// SQLiteOpenHelper runs onCreate only when the database file is first made, so edits to
		// the schema below do not reach existing installs at this version.
		super(context, "card2.db", null, 1);
	}
	
	public DBOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlCardInfo="CREATE TABLE CardInfo ("
			+"InfoNo INTEGER PRIMARY KEY,"
			+"NameL TEXT,"
			+"Sex TEXT,"
			+"Ethnic TEXT,"
			+"BirthDate TEXT,"
			+"Address TEXT,"
			+"IDNumber TEXT,"
			+"IssueAuthority TEXT,"
			+"ValidTermBegin TEXT,"
			+"ValidTermEnd TEXT,"
			+"NewAddress TEXT,"
			+"Photo BLOB,"
			+"ReadTime DATETIME"
			+");";
		String sqlCardInfoIx1="create index if not exists index_CardInfo_IDNumber on CardInfo(IDNumber asc);";
		// The table must exist before the index that refers to it.
		db.execSQL(sqlCardInfo);
		db.execSQL(sqlCardInfoIx1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
