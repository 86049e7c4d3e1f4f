/*
 * A CheckBox that wraps the app's click listener. The app's listener runs first, and then a
 * "check_box_pressed" control action is recorded with the label, the checked state as 1 or 0, and
 * the view id. Unlike the button wrapper, there is no try/catch, so ordering and failure behaviour
 * differ: the listener always runs before recording, and recording errors propagate.
 */
package com.ca.android.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.ca.mdo.CAMobileDevOps;

import java.util.HashMap;

public class CaMDOCheckBox extends CheckBox {

    /**
     * Holds the app's listener; null means only the recording happens.
     */
    OnClickListener listener;

    public CaMDOCheckBox(Context context) {
        super(context);
    }

    public CaMDOCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaMDOCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CaMDOCheckBox(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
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

                // A failure while recording also reaches the click handling.
                String control_name = getText().toString();
                if ( control_name == null || control_name.trim().length() == 0 ) {
                    // An empty or blank label falls back to the id, for example id 7 gives
                    // "CheckBox_7".
                    control_name = "CheckBox_" + CaMDOCheckBox.this.getId();
                }

                HashMap<String, Object> attributes = new HashMap<String, Object>();
                attributes.put("control_name", control_name);
                // The state is read after the app's listener has run, so any change made by that
                // listener is what gets recorded; checked is sent as 1 and unchecked as 0.
                attributes.put("control_value", isChecked() ? 1 : 0);
                attributes.put("control_id", CaMDOCheckBox.this.getId());

                CAMobileDevOps.inputControlActionEvent(
                        "check_box_pressed", System.currentTimeMillis(), attributes);
            }
        });
    }
}
