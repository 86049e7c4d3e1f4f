/*
 * Provides a text field for sensitive input that blocks cut, paste and share, text selection, long
 * press and autofill. Each constructor stores the context and calls init, which sets these view
 * flags, reads the secure attribute from XML and installs a selection callback that never starts
 * an action mode. On every touch-down, the field also turns off the editor's insertion handle
 * through reflection before the normal touch handling runs. Fields not marked secure get the
 * visible-password input type.
 */
package com.dravitro.wallet.objects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrovan.mcscan.R;

import java.lang.reflect.Field;

/**
 * Customise Edit Text
 *
 * <li>Handle cut paste
 * <li>Handle selection text on touch */

public class SecureEditText extends EditText {

    private Context context;
    /**
     * Starts false after init and affects only what onTextContextMenuItem returns for blocked
     * actions.
     */
    private boolean isSuggestionEnabled;
    private boolean isSecureType = false;

    @SuppressLint("ClickableViewAccessibility")
    public SecureEditText(Context context) {
        super(context);
        // The context must be stored before init, because secureInputType reads the styled
        // attributes through it and would fail on a null context.
        this.context = context;
        init(null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public SecureEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    public SecureEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs);
    }

    /**
     * Enable/Disable Suggestions
     */
    public void setSuggestionEnabled(boolean suggestionEnabled) {
        isSuggestionEnabled = suggestionEnabled;
    }

    /**
     * Cancel action for Cut, Paste, Share, etc.
     * @param id id of selected action
     * */
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Cut, paste, share and paste-as-plain-text never reach super, so they are never performed
        // either way. The method only reports isSuggestionEnabled as its result, which is false
        // after init. Every other menu id goes to the normal handling.
        switch (id) {
            case android.R.id.cut:
            case android.R.id.paste:
            case android.R.id.shareText:
            case android.R.id.pasteAsPlainText:
                return isSuggestionEnabled;
        }

        return super.onTextContextMenuItem(id);
    }

    /**
     * On ACTION_DOWN, the insertion handle is turned off before super processes the touch, so it
     * is already off for this tap. All other actions pass straight through.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            setInsertionDisabled();

        return super.onTouchEvent(event);
    }

    /**
     * Called from each constructor. attrs is null for the code-only constructor, so that field is
     * never secure and gets the visible-password input type.
     */
    public void init(AttributeSet attrs) {

        setEnabled(true);
        // Long click, selectable text and the long-click listener are all switched off, so a long
        // press does not start selection.
        setLongClickable(false);
        setTextIsSelectable(false);
        setOnLongClickListener(null);
        setFocusable(true);
        setClickable(true);
        // Suggestions start disabled, which also makes the blocked context actions report false.
        setSuggestionEnabled(false);

        // Autofill importance exists only from API 26 (O), so older versions skip this step.
        // NO_EXCLUDE_DESCENDANTS keeps autofill away from this view and its descendants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);

        secureInputType(attrs);
        // The callback refuses to create an action mode, so the selection toolbar is not shown.
        setCustomSelectionActionModeCallback(new BlockedActionModeCallback());
    }

    /**
     * Make fields as secure fields
     */
    private void secureInputType(AttributeSet attrs) {

        if (attrs != null) {
            // Reads the first attribute of the SecureEditText styleable as the secure flag,
            // defaulting to false, and recycles the TypedArray afterwards as the framework
            // requires.
            @SuppressLint("CustomViewStyleable") TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SecureEditText);
            boolean isSecure = a.getBoolean(0, false);
            setSecureType(isSecure);
            a.recycle();
        }

        // Only non-secure fields get the visible-password variation. Secure fields keep the input
        // type from XML or the default one.
        if (!isSecureType())
            setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /**
     * Reaches TextView's private mEditor field and sets Editor.mInsertionControllerEnabled to
     * false, which stops the cursor insertion handle. Any reflection failure, such as a platform
     * that lacks these fields, is swallowed, and the view then behaves normally.
     */
    private void setInsertionDisabled() {
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editorObject = editorField.get(this);

            Class<?> editorClass = Class.forName("android.widget.Editor");
            Field mInsertionControllerEnabledField = editorClass.getDeclaredField("mInsertionControllerEnabled");
            mInsertionControllerEnabledField.setAccessible(true);
            mInsertionControllerEnabledField.set(editorObject, false);
        } catch (Exception ignored) {
        }
    }

    public boolean isSecureType() {
        return isSecureType;
    }

    /**
     * Changes only the flag; the input type chosen during init is not recomputed.
     */
    public void setSecureType(boolean secureType) {
        isSecureType = secureType;
    }

    public void clear() {
        setText("");
    }

    /* Control selection on long press */
    private class BlockedActionModeCallback implements ActionMode.Callback {
        /**
         * Returning false here cancels the action mode before it is shown.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is emptied in case the mode is prepared anyway, so no item can be picked.
            menu.clear();
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    /**
     * Always returns false, whatever setSuggestionEnabled was given; that setter only drives the
     * result of onTextContextMenuItem.
     */
    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }
}
