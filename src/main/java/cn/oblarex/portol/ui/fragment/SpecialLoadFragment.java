/*
 * Builds a fragment's view from a Serializable result that subclasses load in the background.
 * onCreateView first restores a result saved in the state Bundle. With a result it asks
 * createContentView for the content; without one it shows an empty centered LinearLayout and
 * starts an AsyncWeakTask that runs loadInBackground on getSerializable(). On success the result
 * is stored and reloadContent runs the base refresh. On failure the layout gets a tappable retry
 * text that calls refresh(), which clears the result first.
 */
package cn.oblarex.portol.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblarex.portol.model.TransactBusiness;
import cn.oblarex.util.AsyncWeakTask;

import com.nl.base.app.BaseFragment;

import java.io.Serializable;

/**
 * 描述： 说明：自己定义一个fragment 的基类 以后如果有新的功能请在次扩展
 */
public abstract class SpecialLoadFragment extends BaseFragment {

	/**
	 * Held so onDestroyView can cancel a load that is still running.
	 */
	private AsyncWeakTask<Serializable, Object, Serializable> loadTask;
	public TransactBusiness state;

	/**
	 * 负责创建内容View，result 为已加载的结果
	 */
	public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState, Object result);
	/**
	 * Loaded data shared by the task callbacks, onSaveInstanceState and onCreateView; null means
	 * the next onCreateView starts a load.
	 */
	private Serializable result = null;

	/**
	 * 在后台加载信息，参数为 getSerializable() 的值
	 */
	public abstract Serializable loadInBackground(Serializable arguments);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = null;
		if (savedInstanceState != null) {
			// Reads back the value onSaveInstanceState wrote under the same key, so a recreated
			// fragment skips reloading.
			Serializable serial = savedInstanceState.getSerializable("BASELOADFRAGMENT_RESULT");
			if (serial != null) {
				this.result = serial;
			}
		}

		if (this.result != null) {
			View v = createContentView(inflater, container, savedInstanceState, this.result);
			v.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			result = v;
		} else {
			LinearLayout content = new LinearLayout(getActivity());
			result = content;
			content.setGravity(Gravity.CENTER);
			result.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			final SpecialLoadFragment fragment = this;

			// The fragment and layout passed here come back as params[0] and params[1] in the
			// callbacks below.
			loadTask = new AsyncWeakTask<Serializable, Object, Serializable>(this, content) {

				@Override
				protected Serializable doInBackgroundImpl(Serializable... params) {
					return fragment.loadInBackground(params[0]);
				}

				@Override
				protected void onPostExecute(Object[] params, Serializable result) {

					super .onPostExecute(params, result);
					fragment.result = result;

					SpecialLoadFragment contentFragment = (SpecialLoadFragment) params[0];
					contentFragment.reloadContent();
				}

				@Override
				protected void onException(Object[] params, Exception exception) {

					super .onException(params, exception);
					System.out.println("异常mmmmmmmmmmmmmm");
					final SpecialLoadFragment contentFragment = (SpecialLoadFragment) params[0];
					LinearLayout layout = (LinearLayout) params[1];
					layout.removeAllViews();

					TextView text = new TextView(contentFragment.getActivity());
					text.setGravity(Gravity.CENTER);
					text.setText("点击加载");
					LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					text.setLayoutParams(params2);
					layout.addView(text);
					text.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							contentFragment.refresh();
						}
					});
				}
			};
			// The background call receives this value as params[0] and hands it to
			// loadInBackground.
			loadTask.execute(this.getSerializable());
		}
		return result;
	}

	@Override
	public void onDestroyView() {
		super .onDestroyView();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super .onSaveInstanceState(outState);
		if (result != null) {
			outState.putSerializable("BASELOADFRAGMENT_RESULT", result);
		}
	}

	/**
	 * Unlike refresh(), this keeps the loaded result, so a following onCreateView shows it through
	 * createContentView instead of loading again.
	 */
	private void reloadContent() {
		super .refresh();
	}

	@Override
	public void refresh() {
		// Clearing first makes the next onCreateView start a new load instead of reusing the old
		// result.
		result = null;
		super .refresh();
	}
}
