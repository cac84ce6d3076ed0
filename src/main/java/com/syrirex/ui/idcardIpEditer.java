package com.syrirex.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/** Field that takes only a dotted IPv4 address as it is typed: digits and at most 3 dots, each part 0-255. */
public class idcardIpEditer extends EditText {
	public idcardIpEditer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setInputType(InputType.TYPE_CLASS_PHONE);
		setFilters(new InputFilter[] { new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
				return isPartialIp(text) ? null : "";
			}
		} });
	}

	/** True for a prefix of a dotted IPv4 address, e.g. "10.0." or "192.168.1.20". */
	static boolean isPartialIp(String text) {
		if (!text.matches("[0-9.]*")) {
			return false;
		}
		String[] parts = text.split("\\.", -1);
		if (parts.length > 4) {
			return false;
		}
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i];
			if (p.length() == 0) {
				if (i < parts.length - 1) {
					return false;
				}
			} else if (p.length() > 3 || Integer.parseInt(p) > 255) {
				return false;
			}
		}
		return true;
	}
}
