/*
 * Settings screen: onCreate fills the checkbox and count field from the MyApplication instance,
 * onOK writes both back, saves and returns RESULT_OK, onCancel returns RESULT_CANCELED without
 * writing, and onDelete asks for confirmation before emptying the CardInfo table.
 */
package cn.com.selnorio.idcr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class ConfigActivity extends Activity {
	
	CheckBox ckSave_Enable=null;
	EditText etSave_MaxCount=null;
	
	MyApplication ma=null;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config1);
        
        ckSave_Enable=(CheckBox)findViewById(R.id.cfg_Save_Enable);
        etSave_MaxCount=(EditText)findViewById(R.id.cfg_Save_MaxCount);
        
        ma=(MyApplication)getApplication();
        
        ckSave_Enable.setChecked(ma.getSave_Enable());
        etSave_MaxCount.setText(String.valueOf(ma.getSave_MaxCount()));
    }
    
    public void onCancel(View v) {
    	setResult(RESULT_CANCELED);
    	finish();
    }
    
    public void onDelete(View v) {
    	DeleteWarningClicked dwclick=new DeleteWarningClicked();
    	new AlertDialog.Builder(this)
    		.setTitle("警告")
    		.setMessage("是否想要删除所有记录？")
    		.setPositiveButton("确定",dwclick)
    		.setNegativeButton("取消",dwclick)
    		.show();
    }
    
    class DeleteWarningClicked implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button deletes; every CardInfo row is removed, and the database is
			// opened and closed just for this statement.
			if (DialogInterface.BUTTON_POSITIVE==which) {
				SQLiteDatabase db = new DBOpenHelper(ConfigActivity.this).getWritableDatabase();
				db.execSQL("delete from CardInfo;");
				db.close();
			} else {
				//do nothing
			}
		}
    }
    
    public void onOK(View v) {
    	ma.setSave_Enable(ckSave_Enable.isChecked());
    	
    	String txt=etSave_MaxCount.getText().toString();
    	try {
    		// Integer.valueOf throws on empty or non-numeric text, which keeps the stored count
    		// while the checkbox value is still saved.
    		ma.setSave_MaxCount(Integer.valueOf(txt));
    	} catch (NumberFormatException e) {
    		//keep the current max count
    	}
    	
    	// Runs after both setters so it sees the new values.
    	ma.save();
    	setResult(RESULT_OK);
    	finish();
    }
}
