/*
 * Base for fragments whose content is built from data loaded off the main thread. onCreateView
 * either builds the content through the subclass's createContentView from a stored result, or
 * shows a loading placeholder inside container. The load runs parseData with the fragment's
 * serializable argument on a shared pool. On success the result is stored and the superclass
 * refresh is called. On a null result or an exception, the placeholder is replaced by a text that
 * retries when tapped. A load starts from onCreateView when autoLoad is set, or from
 * setUserVisibleHint when the page becomes visible.
 */
package cn.oblarex.portol.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.oblarex.portol.R;
import cn.oblarex.util.AsyncWeakTask;
import cn.oblarex.util.LogManager;

import com.nl.base.app.BaseFragment;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseLoadFragment extends BaseFragment
{
	/**
	 * The placeholder layout; it is non-null only after onCreateView took the loading path, and
	 * setUserVisibleHint needs it before starting a load.
	 */
	LinearLayout container;
	/**
	 * Loaded data; when it is non-null, onCreateView builds the content directly. It is saved in
	 * onSaveInstanceState and cleared by refresh.
	 */
	private Serializable result = null;

	private boolean autoLoad = false;

	private AsyncWeakTask<Serializable, Object, Serializable> loadTask;
	/**
	 * Static, so all instances share it: at most seven loads run at once, and further loads wait
	 * in the queue.
	 */
	private static final ExecutorService LOAD_EXECUTOR = Executors.newFixedThreadPool(7);
	public BaseLoadFragment()
	{
		
	}
	public BaseLoadFragment(boolean autoLoad)
	{
		this.autoLoad = autoLoad;
	}
	public abstract Serializable parseData(Serializable input);

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// All four conditions are needed: visible, no data yet, a placeholder to fill, and no
		// earlier hint-started load. loadPending is only ever set to false, so this path starts at
		// most one load per instance, and retries go through autoLoad instead.
		if (isVisibleToUser && result == null && container != null && loadPending)
		{
			loadPending = false;
			startLoad();
		}
	}

	private boolean loadPending = true;

	// Loads the data in the background; on failure shows a "tap to load" text
	private void startLoad()
	{
		// this and container become the task's contexts, which the handlers read back as index 0
		// and index 1.
		loadTask = new AsyncWeakTask( this, container)
		{

			protected Serializable parse(Serializable... params)
			{
				return parseData(params[0]);
			}

			protected void deliverResult(Object[] contexts, Serializable result)
			{
				// The onPostExecute override below delegates here, so the superclass version is
				// called from this method.
				super.onPostExecute(contexts, result);
				if (result == null)
				{
					LogManager.logI(BaseLoadFragment.class, "未加载到数据");
					final BaseLoadFragment fragment = (BaseLoadFragment) contexts[0];
					LinearLayout linearLayout = (LinearLayout) contexts[1];
					linearLayout.removeAllViews();
					TextView loadMoreTextView = new TextView(
							fragment.getActivity());
					loadMoreTextView.setGravity(Gravity.CENTER);
					loadMoreTextView.setText("点击加载");
					loadMoreTextView

					.setLayoutParams(

					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					linearLayout.addView(loadMoreTextView);
					loadMoreTextView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// Setting autoLoad makes the next onCreateView start a load again
							// after refresh.
							autoLoad = true;
							fragment.refresh();
						}

					});
				}
				else
				{
					// The result is stored before reloadData, so the content path in onCreateView
					// can find it.
					BaseLoadFragment.this.result = result;
					((BaseLoadFragment) contexts[0]).reloadData();
				}
			}

			@Override
			protected Object doInBackgroundImpl(Object[] params)
			{
				return parse((Serializable[]) params);
			}

			@Override
			protected void onException(Object[] params, Exception e)
			{
				super.onException(params, e);
				LogManager.logI(BaseLoadFragment.class, "加载异常");
				BaseLoadFragment fragment = (BaseLoadFragment) params[0];
				final BaseLoadFragment fragment2 = fragment;
				LinearLayout linearLayout = (LinearLayout) params[1];
				linearLayout.removeAllViews();
				TextView loadMoreTextView = new TextView(fragment.getActivity());
				loadMoreTextView.setGravity(Gravity.CENTER);
				loadMoreTextView.setText("点击加载");
				loadMoreTextView
						.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				linearLayout.addView(loadMoreTextView);
				loadMoreTextView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						autoLoad = true;
						fragment2.refresh();
					}

				});
			}
			@Override
			protected void onPostExecute(Object[] contexts, Object result)
			{
				deliverResult(contexts, (Serializable) result);
			}
		};
		// The fragment's serializable argument becomes params[0], which is what parseData
		// receives.
		loadTask.executeOnExecutor(LOAD_EXECUTOR, getSerializable());
	}

	private void reloadData()
	{
		// Calls BaseFragment's refresh directly and skips this class's override, which would clear
		// the result that was just stored.
		super.refresh();

	}

	public abstract View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState, Object data);

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// A result restored from saved state lets a recreated fragment show its content
			// without loading again.
			Serializable tmp = savedInstanceState
					.getSerializable("BASELOADFRAGMENT_RESULT");
			if (tmp != null)
				result = tmp;
		}
		View rootView = null;
		if (result != null)
		{
			rootView = createContentView(inflater, container,
					savedInstanceState, result);
			rootView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else
		{
			this.container = new LinearLayout(getActivity());
			this.container.setGravity(Gravity.CENTER);
			this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout loading = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.generic_loading, null);
			loading.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			this.container.addView(loading);
			// mContext is set to the placeholder's context.
			this.mContext = this.container.getContext();
			if (autoLoad)
			{
				startLoad();
				// autoLoad is cleared so later view creations do not load again unless a retry tap
				// sets it.
				autoLoad = false;
			}
			rootView = this.container;
		}
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (loadTask != null)
		{
			loadTask.cancel(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (result != null)
			outState.putSerializable("BASELOADFRAGMENT_RESULT", result);
	}

	@Override
	public void refresh()
	{
		// Clearing the result sends the next view creation down the loading path.
		result = null;
		super.refresh();
	}
}
