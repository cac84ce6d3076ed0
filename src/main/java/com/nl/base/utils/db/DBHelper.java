package com.nl.base.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//创建数据库
public class DBHelper {
	 private static String dataBaseName;
	   private  static SQLiteHelpder sqliteHelpder;
	   private SQLiteDatabase db;
	   private static DBHelper myDbHelper;
	   private  Context mContext;
	    private DBHelper(Context context,String dataBaseName){
	    	mContext=context;
	        // The static name is read here rather than the parameter, so getInstance must assign
	        // DBHelper.dataBaseName before constructing.
	        sqliteHelpder=new SQLiteHelpder(mContext,DBHelper.dataBaseName,1);
	        db=sqliteHelpder.getWritableDatabase();
	    }
	    public static synchronized DBHelper getInstance(Context context,String dataBaseName){
	        // A new instance replaces the cached one when none exists, when a different database
	        // name is asked for, or when the cached database has been closed; otherwise the same
	        // instance is returned for any context.
	        if (myDbHelper==null||!dataBaseName.equals(DBHelper.dataBaseName)||(myDbHelper!=null&&myDbHelper.db!=null&&!myDbHelper.db.isOpen())){
	        	if (sqliteHelpder!=null) sqliteHelpder.close();
	        	DBHelper.dataBaseName=dataBaseName;
	            myDbHelper=new DBHelper(context,DBHelper.dataBaseName);
	        }
	        return myDbHelper;
	    }
	    /**
	     * Version is always 1 and both callbacks are empty, so tables must already exist or be
	     * created through executeSQL.
	     */
	    private class SQLiteHelpder extends SQLiteOpenHelper{
	    	public SQLiteHelpder(Context context, String name, int version) {
	    		super(context, name, null, version);
	    	}
	    	@Override
	    	public void onCreate(SQLiteDatabase db) {
	    	}
	    	
	    	@Override
	    	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
	    	}
	    }
	    /**
	     * Reopens through the shared helper after closeDB, so every public operation below calls
	     * this first and can run on a closed instance.
	     */
	    private void makeSureDBOpend(){
	    	if (db==null||(db !=null&&!db.isOpen()))
	    		db=sqliteHelpder.getWritableDatabase();
	    }
	    
	    //关闭当前数据库
	    public synchronized void closeDB(){
	        // Closing the helper closes the database it handed out; the next call reopens it
	        // through makeSureDBOpend.
	        if (db!=null&&db.isOpen()&&sqliteHelpder!=null) sqliteHelpder.close();
	    }
	    /**
	     * SQL insert statement.
	     * @param table			the table to insert the row into
	     * @param values		this map contains the initial column values for the
	     *						row. The keys should be the column names and the values
	     *    * 					the column values
	     * @return the row ID or -1 if any error
	     */
	    public long insert(String table,ContentValues values){
	    	makeSureDBOpend();
	        return db.insert(table,null,values);
	    }
	    
	    /**
	     * SQL delete statement.
	     * @param table		the table to delete from
	     * @param whereClause the optional WHERE clause to apply when deleting.
	     * @param whereArgs the optional WHERE clause value to apply when deleting.
	     *   * 			Values will be bound as Strings.
	     * @return the number of rows affected if a whereClause is passed in, 0
	     * otherwise.
	     */
	    public int delete(String table,String whereClause,String[] whereArgs){
	    	makeSureDBOpend();
	        return db.delete(table,whereClause,whereArgs);
	    }
	    
	    
	    /**
	     * SQL query
	     * @param table the table to query 
	     * @param columns the column to query
	     * @param selection the query condition.
	     * 				example:"height<? and age=?"
	     * @param selectionArgs the values bound to the ?s in selection
	     * @param orderBy the ORDER BY clause
	     * @return  the cursor to get the result set
	     */
	    public Cursor query(String table,String[] columns,String selection,String[] selectionArgs,String orderBy){
	    	makeSureDBOpend();
	        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
	    }
	    
	    /**
	     * SQL update statement.
	     * @param table the table to update in 
	     * @param values a map from column names to new column values. null is a 
	     * 			valid value that will be translated into a NULL.
	     * @param whereClause the optional WHERE clause to apply when updating
	     * @param whereArgs    You may include ?s in the where clause, which
	     * will be replaced by the values from whereArgs.
	     * @return 			The number of rows affected
	     */
	    public int update(String table,ContentValues values,String whereClause,String[] whereArgs){
	    	makeSureDBOpend();
	        return db.update(table, values, whereClause, whereArgs);
	    }
	    
	    /**
	     * Execute the SQL statement
	     * @param sql the SQL statement needs executing
	     */
	    public void executeSQL(String sql){
	    	makeSureDBOpend();
	    	// Failures are printed and swallowed, so callers cannot tell whether the statement
	    	// ran.
	    	try{
	    		db.execSQL(sql);
	    	}
	    	catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	    }
	    
	    /**
	     * Execute the SQL statement
	     * @param sql the SQL statement needs executing.Note,the raw SQL with specified bind parameter.
	     * @param bindArgs contains the bind params
	     */
	    public void executeSQL(String sql,Object[] bindArgs){
	    	makeSureDBOpend();
	    	try{
	    		db.execSQL(sql,bindArgs);
	    	}
	    	catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	    }
	    
	    /**
	     *调用database.rawQuery 查询数据库，返回cursor;
	     * @return 查询结果的cursor
	     */
	    public Cursor query(String sql,String[] params){
	    	makeSureDBOpend();
	    	// The returned cursor belongs to the caller, who must close it; closeDB does not track
	    	// open cursors.
	    	return db.rawQuery(sql, params);
	    }
}
