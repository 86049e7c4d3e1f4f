/*
 * A Button that wraps whatever click listener the app sets. On each click it first records a
 * "button_pressed" control action with the label, the label again as the value, and the view id,
 * and then calls the app's listener. Any exception during recording is swallowed, so the app's
 * listener still runs.
 */
package com.ca.android.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ca.mdo.CAMobileDevOps;

import java.util.HashMap;

public class CaMDOButton extends Button {

	/**
	 * Holds the app's listener, which may be null.
	 */
	OnClickListener listener;

	public CaMDOButton(Context context) {
		super(context);
	}

	public CaMDOButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaMDOButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CaMDOButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {

		this.listener = onClickListener;
		super.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String control_name = getText().toString();
					if (control_name == null || control_name.trim().length() == 0) {
						// A blank or whitespace-only label falls back to the id, for example id 42
						// gives "Button_42"; a view with no id (-1) gives "Button_-1".
						control_name = "Button_" + CaMDOButton.this.getId();
					}
					HashMap<String, Object> attributes = new HashMap<String, Object>();
					attributes.put("control_name", control_name);
					// For a button the value is the same string as the name, whereas the check-box
					// and radio-button wrappers send a 1/0 state.
					attributes.put("control_value", control_name);
                    attributes.put("control_id", CaMDOButton.this.getId());
					CAMobileDevOps.inputControlActionEvent(
							"button_pressed", System.currentTimeMillis(), attributes);
				} catch (Exception E) {
				}
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}
}
