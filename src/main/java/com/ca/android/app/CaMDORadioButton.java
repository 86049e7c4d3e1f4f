/*
 * A RadioButton that wraps the app's click listener. The app's listener runs first, and then a
 * "radio_button_pressed" control action is recorded with the label, the checked state as 1 or 0,
 * and the view id. There is no try/catch, so an exception during recording propagates after the
 * listener has already run.
 */
package com.ca.android.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.ca.mdo.CAMobileDevOps;

import java.util.HashMap;

public class CaMDORadioButton extends RadioButton {

	/**
	 * Holds the app's listener; when it is null, only the recording happens.
	 */
	OnClickListener listener;

	public CaMDORadioButton(Context context) {
		super(context);
	}

	public CaMDORadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaMDORadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CaMDORadioButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {

		this.listener = onClickListener;
		super.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A null listener is skipped; an exception from the app's listener reaches the
				// click handling, and nothing is recorded.
				if (listener != null) {
					listener.onClick(v);
				}

				String control_name = getText().toString();
				if ( control_name == null || control_name.trim().length() == 0 ) {
					// A blank label falls back to the id, for example id 3 gives "RadioButton_3".
					control_name = "RadioButton_" + CaMDORadioButton.this.getId();
				}

				HashMap<String, Object> attributes = new HashMap<String, Object>();
				attributes.put("control_name", control_name);
				// The state is read after the app's listener, so any change that listener makes is
				// what gets sent as 1 or 0.
				attributes.put("control_value", isChecked() ? 1 : 0);
				attributes.put("control_id", CaMDORadioButton.this.getId());

				CAMobileDevOps.inputControlActionEvent(
						"radio_button_pressed", System.currentTimeMillis(), attributes);
			}
		});
	}
}
