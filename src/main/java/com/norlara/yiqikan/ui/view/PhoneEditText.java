package com.norlara.yiqikan.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A phone number field that shows the number in groups, "138 1234 5678"; readers remove the
 * spaces.
 */
public class PhoneEditText extends EditText {

	public PhoneEditText(Context context) {
		this(context, null);
	}

	public PhoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String digits = s.toString().replace(" ", "");
				StringBuilder grouped = new StringBuilder();
				for (int i = 0; i < digits.length(); i++) {
					if (i == 3 || i == 7) {
						grouped.append(' ');
					}
					grouped.append(digits.charAt(i));
				}
				if (!grouped.toString().equals(s.toString())) {
					s.replace(0, s.length(), grouped);
				}
			}
		});
	}
}
