/*
 * Shows an authentication screen for the TransactBusiness held in the first argument of the
 * fragment's Command. Its button starts an AsyncWeakTask that shows a progress dialog while it
 * runs. The background step returns null, and the success handler only unpacks its parameters. On
 * an exception, a dialog reports the failure unless the task was cancelled or the progress dialog
 * was dismissed. onDestroyView cancels the running task.
 */
package cn.oblarex.portol.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.oblarex.portol.R;
import cn.oblarex.portol.model.Command;
import cn.oblarex.portol.model.TransactBusiness;
import cn.oblarex.ui.dialog.DialogHelper;
import cn.oblarex.util.AsyncWeakTask;

import com.nl.base.app.BaseFragment;

public class AuthenticFragment extends BaseFragment
{

	/**
	 * Kept so onDestroyView can cancel it; each button click replaces it with a new task.
	 */
	private AsyncWeakTask<Object, Object, Object> authTask;

	private void startAuth(final TransactBusiness business)
	{
		authTask = new AsyncWeakTask<Object, Object, Object>(getActivity(),
				business)
		{
			ProgressDialog progressDialog = null;

			// Set by the progress dialog's dismiss listener; once it is true, both result handlers
			// return without showing anything.
			private boolean cancelled = false;

			@Override
			protected Object doInBackgroundImpl(Object... params)
			{
				return null;
			}

			@Override
			protected void onException(Object[] params, Exception e)
			{
				super.onException(params, e);
				progressDialog.dismiss();
				if (cancelled)
					return;
				if (isCancelled())
				{
					return;
				}
				// params are the constructor's extra arguments: index 0 is the activity and index
				// 1 is the business.
				Context context = (Context) params[0];
				DialogHelper.showDialog(context, "提示", "鉴权失败",
						new String[]
						{ "确定" }, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								dialog.dismiss();
							}
						}, true, false);

			}

			@Override
			protected void onPostExecute(Object[] params, Object result)
			{
				super.onPostExecute(params, result);
				progressDialog.dismiss();
				if (cancelled)
				{
					return;
				}
				if (isCancelled())
				{
					return;
				}
				Context context = (Context) params[0];
				TransactBusiness business = (TransactBusiness) params[1];
				
			}

			@Override
			protected void onPreExecute(Object[] params)
			{
				super.onPreExecute(params);
				Context context = (Context) params[0];
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("正在鉴权...");
				progressDialog.show();
				// Any dismissal of the progress dialog, including by the back key, marks this task
				// as cancelled.
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{

					@Override
					public void onDismiss(DialogInterface dialog)
					{
						cancelled = true;
					}

				});
			}
		};
		authTask.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Command command = (Command) getSerializable();
		// The Command's first argument must be a TransactBusiness, or this cast throws
		// ClassCastException.
		final TransactBusiness business = (TransactBusiness) command.getArgs()[0];
		View root = inflater.inflate(R.layout.authentication, null);
		Button authBtn = (Button) root.findViewById(R.id.btnAuth);
		authBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startAuth(business);
			}
		});
		root.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (authTask != null)
		{
			// After cancel(true), the isCancelled checks in the handlers keep them from touching
			// the UI once the view is gone.
			authTask.cancel(true);
		}
	}
}
