package cn.oblarex.portol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.ui.FragmentFactory;

/**
 * Screen hosting one fragment: shows the title from extra "android.intent.extra.TITLE_NAME" and the
 * fragment that FragmentFactory builds for the Command in extra "android.intent.extra.ACTION".
 */
public class GenericActivity extends GenericBaseActivity {

	public static final String EXTRA_TITLE = "android.intent.extra.TITLE_NAME";
	public static final String EXTRA_ACTION = "android.intent.extra.ACTION";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_activity);
		TextView title = (TextView) findViewById(R.id.tvTitle);
		title.setText(getIntent().getStringExtra(EXTRA_TITLE));
		if (savedInstanceState == null) {
			Fragment fragment = FragmentFactory.createFragment((Command) getIntent().getSerializableExtra(EXTRA_ACTION));
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction().add(R.id.genericWrap, fragment, "generic").commit();
			}
		}
	}
}
