package cn.oblarex.portol.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's message box: a title, a content area (a message or any view) and up to two buttons.
 * A button calls its listener with this dialog and then closes the dialog; a null label means no
 * button.
 */
public class MessageDialog extends Dialog {

	private final TextView titleView;
	private final FrameLayout contentLayout;
	private final LinearLayout buttonBar;

	public MessageDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dp(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth(dp(context, 280));

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.BLACK);
		titleView.setPadding(pad, pad, pad, 0);
		titleView.setVisibility(View.GONE);
		root.addView(titleView);

		contentLayout = new FrameLayout(context);
		contentLayout.setPadding(pad, pad, pad, pad);
		root.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		buttonBar = new LinearLayout(context);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setGravity(Gravity.END);
		buttonBar.setVisibility(View.GONE);
		root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	private static int dp(Context context, int value) {
		return Math.round(value * context.getResources().getDisplayMetrics().density);
	}

	public static MessageDialog create(Context context, String title, CharSequence message) {
		return create(context, title, message, null, null, null, null);
	}

	public static MessageDialog create(Context context, String title, CharSequence message, String button,
			DialogInterface.OnClickListener listener) {
		return create(context, title, message, button, listener, null, null);
	}

	public static MessageDialog create(Context context, String title, CharSequence message, String button1,
			DialogInterface.OnClickListener listener1, String button2, DialogInterface.OnClickListener listener2) {
		MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.addButton(button1, listener1, DialogInterface.BUTTON_POSITIVE);
		dialog.addButton(button2, listener2, DialogInterface.BUTTON_NEGATIVE);
		return dialog;
	}

	public static MessageDialog createWithButton(Context context, String title, CharSequence message, String button,
			DialogInterface.OnClickListener listener) {
		return create(context, title, message, button, listener);
	}

	public static MessageDialog newInstance(Context context, String title, CharSequence message, String button,
			DialogInterface.OnClickListener listener) {
		return create(context, title, message, button, listener);
	}

	public static MessageDialog createWithTwoButtons(Context context, String title, CharSequence message,
			String button1, DialogInterface.OnClickListener listener1, String button2,
			DialogInterface.OnClickListener listener2) {
		return create(context, title, message, button1, listener1, button2, listener2);
	}

	private void setMessage(CharSequence message) {
		if (message == null) {
			return;
		}
		TextView text = new TextView(getContext());
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		text.setTextColor(Color.DKGRAY);
		text.setText(message);
		setView(text);
	}

	private void addButton(String label, final DialogInterface.OnClickListener listener, final int which) {
		if (label == null) {
			return;
		}
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(MessageDialog.this, which);
				}
				dismiss();
			}
		});
		buttonBar.addView(button);
		buttonBar.setVisibility(View.VISIBLE);
	}

	/** The area that holds the message or the view set with setView. */
	public ViewGroup getContentLayout() {
		return contentLayout;
	}

	public ViewGroup getContentView() {
		return getContentLayout();
	}

	/** Replaces the content area with the view. */
	public void setView(View view) {
		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}

	public void setDialogContent(View view) {
		setView(view);
	}

	/** Replaces the content area with the layout; its views are then found with findViewById. */
	public void setContentLayout(int layoutId) {
		setView(LayoutInflater.from(getContext()).inflate(layoutId, contentLayout, false));
	}

	public void setDetailLayout(int layoutId) {
		setContentLayout(layoutId);
	}

	/** A null or empty title hides the title line. */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
		titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setDialogTitle(CharSequence title) {
		setTitle(title);
	}

	public void setTitleText(CharSequence title) {
		setTitle(title);
	}
}
