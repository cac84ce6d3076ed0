/*
 * Main menu screen: the read, config and query buttons each open their screen with
 * startActivityForResult, and onCancel closes this one.
 */
package cn.com.selnorio.idcr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CardDemo3Activity extends Activity {
	/**
	 * Results from all three screens are ignored, which is why they can share request code 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//do nothing
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
	
	public void onReadCard(View v) {
		Intent intent=new Intent(CardDemo3Activity.this,ReadCardActivity.class);
		startActivityForResult(intent,0);
	}
	
	public void onConfig(View v) {
		Intent intent=new Intent(CardDemo3Activity.this,ConfigActivity.class);
		startActivityForResult(intent,0);
	}
	
	public void onQuery(View v) {
		Intent intent=new Intent(CardDemo3Activity.this,QueryConditionActivity.class);
		startActivityForResult(intent,0);
	}
	
	public void onCancel(View v) {
		finish();
	}
}
