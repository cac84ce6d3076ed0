/*
 * Edits three server IP strings and stores them in the setipconfig table of the SQLite file
 * usingservice.db, in rows with ID 1, 2 and 3. onCreate builds three label-and-editor rows, opens
 * the database, creates the table if needed, and loads each existing row into a static field and
 * its editor. The confirm button writes each editor back, inserting or updating its row, and then
 * finishes the activity. onDestroy closes the database and then its helper.
 */
package com.syrirex.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblarex.portol.R;

public class idcardSetServerIPActivity extends Activity {
	private LinearLayout rootLayout;
	
	private TextView label1;
	private TextView label2;
	private TextView label3;
	
	private EditText ipEdit1;
	private EditText ipEdit2;
	private EditText ipEdit3;
	private Button confirmButton;
	
	/**
	 * These are static, so they outlive the activity. A row missing at load time leaves the field
	 * with the value from an earlier instance, not an empty string.
	 */
	private static String savedIp1 = "";
	private static String savedIp2 = "";
	private static String savedIp3 = "";
  
	/**
	 * Must be set before DatabaseHelper is constructed, because the helper's constructor passes it
	 * as the file name.
	 */
	private static String databaseName;  
	private static DatabaseHelper dbHelper;
	private static SQLiteDatabase database;
	/**
	 * ID is the integer primary key, so each of the three IDs holds at most one row.
	 */
	public static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS [setipconfig] ([ID] INTEGER PRIMARY KEY,[IP] VARCHAR)"; 

	
	/**
	 * State sets are matched in the order added: pressed-and-enabled wins over enabled, and the
	 * empty set is the fallback.
	 */
	public static StateListDrawable makeStateDrawable(Context context, ColorDrawable normal_state, ColorDrawable focused_state,ColorDrawable del_state,ColorDrawable focused_state2) {
	      StateListDrawable stateListDrawable = new StateListDrawable();
	     stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, focused_state);
	      stateListDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, del_state);
	      stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, normal_state);
	     stateListDrawable.addState(new int[] { android.R.attr.state_focused }, del_state);
	      stateListDrawable.addState(new int[] { android.R.attr.state_window_focused }, focused_state2);
	      
	      stateListDrawable.addState(new int[] { }, normal_state);
	      return stateListDrawable;
	  }
	//创建数据库表

		public void createTable(SQLiteDatabase db)
		{ 
			 
			// IF NOT EXISTS lets this run on every start, even after the helper's onCreate has
			// already made the table.
			db.execSQL(CREATE_TABLE_SQL);
				
		}
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must precede setContentView. The custom title colors are applied to the default title
		// view.
		this. requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		View viewTitle;
		((TextView)(viewTitle = findViewById(android.R.id.title)))
		.setTextColor(Color.WHITE);
		(((View) viewTitle.getParent()))
		.setBackgroundColor(Color.parseColor("#008000"));
		
		this.getWindow().setTitle("服务器IP设置");		
		rootLayout = new LinearLayout(this);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);		
		// One params object with a 10-pixel top margin is shared by all three labels.
		LinearLayout.LayoutParams layParam2 = new LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.FILL_PARENT,
                 LinearLayout.LayoutParams.WRAP_CONTENT);
		layParam2.setMargins(0, 10, 0, 0);
		this.setContentView(rootLayout);	
        label1 = new TextView(this);
        LinearLayout ll1 = new LinearLayout(this);
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll1.setOrientation(LinearLayout.HORIZONTAL);
        ll1.setBackgroundColor(Color.WHITE);
        ll1.setLayoutParams(llp1);
        label1.setText("  IP 1:");
        label1.setTextColor(Color.BLACK);
        label1.setTextSize(20.0f);
        label1.setGravity(Gravity.CENTER);
        label1.setLayoutParams(layParam2);
        ll1.addView(label1);
        // Each editor gets a fixed width of 450 pixels and wraps its height.
        LinearLayout.LayoutParams textViewParams1 = new LinearLayout.LayoutParams(
                450,
              LinearLayout.LayoutParams.WRAP_CONTENT);
       
        ipEdit1 = new idcardIpEditer(this,null);
        ipEdit1.setLayoutParams(textViewParams1);
        ll1.addView(ipEdit1);
        rootLayout.addView(ll1);
        
        label2 = new TextView(this);
        LinearLayout ll2 = new LinearLayout(this);
        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setBackgroundColor(Color.WHITE);
        ll2.setLayoutParams(llp2);
        label2.setText("  IP 2:");
        label2.setTextColor(Color.BLACK);
        label2.setTextSize(20.0f);
        label2.setGravity(Gravity.CENTER);
        label2.setLayoutParams(layParam2);
        ll2.addView(label2);
        LinearLayout.LayoutParams textViewParams2 = new LinearLayout.LayoutParams(
                  450,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ipEdit2 = new idcardIpEditer(this, null);
        ipEdit2.setLayoutParams(textViewParams2);
        ll2.addView(ipEdit2);
        rootLayout.addView(ll2);
        
        label3 = new TextView(this);
        LinearLayout ll3 = new LinearLayout(this);
        LinearLayout.LayoutParams llp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll3.setOrientation(LinearLayout.HORIZONTAL);
        ll3.setBackgroundColor(Color.WHITE);
        ll3.setLayoutParams(llp3);
        label3.setText("  IP 3:");
        label3.setTextColor(Color.BLACK);
        label3.setTextSize(20.0f);
        label3.setGravity(Gravity.CENTER);
        label3.setLayoutParams(layParam2);
        ll3.addView(label3);
        LinearLayout.LayoutParams textViewParams3 = new LinearLayout.LayoutParams(
                 450,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ipEdit3 = new idcardIpEditer(this,null);
        ipEdit3.setLayoutParams(textViewParams3);
        ll3.addView(ipEdit3);
        rootLayout.addView(ll3);
       
        this.setContentView(rootLayout);	
        
      // Set just before the helper is built; see databaseName.
      databaseName =  "usingservice.db"; 
   	  this.dbHelper = new DatabaseHelper(this);
   	  // Opening a writable database runs DatabaseHelper.onCreate when the file is new.
   	  this.database = dbHelper.getWritableDatabase();
   	  createTable(database);     
   		// A missing row makes moveToFirst return false, so the field keeps its value. A loaded
   		// value is trimmed of surrounding spaces.
   		Cursor cs = database.rawQuery("select IP from setipconfig where ID=1;", null); 
   		if(cs.moveToFirst()&&!cs.isAfterLast())
   		  {
   			savedIp1=cs.getString(0).trim();
   		  }
   		 cs.close();
   		 
   		 cs = database.rawQuery("select IP from setipconfig where ID=2;", null); 
   		 if(cs.moveToFirst()&&!cs.isAfterLast())
    		  {
    			savedIp2=cs.getString(0).trim();
    		  }
    		 cs.close();
    		 
    		 cs = database.rawQuery("select IP from setipconfig where ID=3;", null); 
    		 if(cs.moveToFirst()&&!cs.isAfterLast())
     		  {
     			savedIp3=cs.getString(0).trim();
     		  }
    		 cs.close();
    		 
   		 ipEdit1.setText(savedIp1);
   		 ipEdit2.setText(savedIp2);
   		 ipEdit3.setText(savedIp3);
   		 
   		confirmButton = (Button) findViewById(R.string.abc_searchview_description_clear);
		confirmButton = new Button(this);
        confirmButton.setText("确        定");
        confirmButton.setTextSize(20.0f);
        confirmButton.setTextColor(Color.WHITE);
        rootLayout.addView(confirmButton);   		
   		//确认按钮	
        confirmButton.setOnClickListener(new View.OnClickListener() {
        	@Override	
        	public void onClick(View v) {
        		// For each ID in turn, a select decides between insert and update. Values are
        		// bound through ? placeholders and saved untrimmed, so clearing an editor stores
        		// an empty string. For example, if only row 1 exists, ID 1 is updated and IDs 2
        		// and 3 are inserted.
        		boolean exist = false;        		 
        		savedIp1 = ipEdit1.getText().toString();
        		Cursor cs = database.rawQuery("select IP from setipconfig where ID=1;", null); 
        		if(cs.moveToFirst()&&!cs.isAfterLast())
        		  {
        		     exist = true;
        		  }
        		cs.close();
        		if(!exist)
        		{
        			String sql = "insert into setipconfig (ID,IP) values(1,?);";
        			database.execSQL(sql, new Object[] { savedIp1 });
        		}         		 
        		 else
        		 {   
        		  String sql = "update setipconfig set IP=? where ID=1;";
        		  database.execSQL(sql, new Object[] { savedIp1 });
        		 }
        		 
        		 savedIp2 = ipEdit2.getText().toString();
        		 exist = false;  
        		 cs = database.rawQuery("select IP from setipconfig where ID=2;", null); 
          		if(cs.moveToFirst()&&!cs.isAfterLast())
          		  {
          		     exist = true;
          		  }
          		cs.close();
          		if(!exist)
          		{
          			String sql = "insert into setipconfig (ID,IP) values(2,?);";
          			database.execSQL(sql, new Object[] { savedIp2 });
          		}         		 
          		 else
          		 {   
          		  String sql = "update setipconfig set IP=? where ID=2;";
          		  database.execSQL(sql, new Object[] { savedIp2 });
          		 }
          		 
          		 savedIp3 = ipEdit3.getText().toString();
        		 exist = false;  
        		 cs = database.rawQuery("select IP from setipconfig where ID=3;", null); 
          		if(cs.moveToFirst()&&!cs.isAfterLast())
          		  {
          		     exist = true;
          		  }
          		cs.close();
          		if(!exist)
          		{
          			String sql = "insert into setipconfig (ID,IP) values(3,?);";
          			database.execSQL(sql, new Object[] { savedIp3 });
          		}         		 
          		 else
          		 {   
          		  String sql = "update setipconfig set IP=? where ID=3;";
          		  database.execSQL(sql, new Object[] { savedIp3 });
          		 }
        		//销毁当前的activity
        		idcardSetServerIPActivity.this.finish();	  
        	}
        }); 
        
        //设置颜色，使其可动态变化
		ColorDrawable hl = new ColorDrawable(Color.parseColor("#008000"));
		ColorDrawable uhl = new ColorDrawable(Color.parseColor("#228B22"));
		// hl covers the normal and window-focused states, and uhl covers the pressed and focused
		// states.
		confirmButton.setBackgroundDrawable(makeStateDrawable(this, hl, uhl, uhl, hl));
  }
	
	@Override
	  protected void onDestroy() {
	    super.onDestroy();
	    // The database is closed before the helper that opened it.
	    database.close();  
	    dbHelper.close();   
	  }
	/**
	 * Version 2 with an empty onUpgrade means an older file is only stamped with the new version,
	 * and its table is left as it is.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper { 
		     DatabaseHelper(Context context) {
                          super(context, databaseName, null, 2); 
                     } 
		     
		     @Override
             public void onCreate(SQLiteDatabase db) { 
            	 db.execSQL(CREATE_TABLE_SQL); 
            	
             }  
             @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {                    
             } 
	}  
}
