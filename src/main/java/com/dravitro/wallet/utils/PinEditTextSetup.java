/*
 * Wires a row of PIN fields so that typing one character moves focus to the next empty field,
 * delete on an empty field steps back and clears the previous one, and touching a field clears it.
 * init puts the array in a static field only while it builds the listeners, and each listener's
 * constructor copies that reference before init nulls it, so listeners can only be built inside
 * init. Once every field holds non-blank text, the field being typed in loses focus and the soft
 * keyboard is hidden.
 */
package com.dravitro.wallet.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dravitro.wallet.objects.SecureEditText;

/**
 * This class takes an array of {@link com.dravitro.wallet.objects.SecureEditText} and associate each one with listeners which will determine when to move to next field.
 *
 */
public class PinEditTextSetup {

    /**
     * Non-null only during init, where it passes the array to the listener constructors.
     */
    private static SecureEditText[] editTexts;
    private static Activity activity;

    private PinEditTextSetup(){

    }

    /**
     * Each of the three listeners gets its field's index and uses it to reach neighbouring fields
     * in the shared array.
     */
    public static void init(Activity act, SecureEditText[] editTextArray) {
        editTexts = editTextArray;
        activity = act;
        for(int i = 0; i < editTexts.length; i++) {
            editTexts[i].addTextChangedListener(new PinTextWatcher(i));
            editTexts[i].setOnKeyListener(new PinOnKeyListener(i));
            editTexts[i].setOnTouchListener(new PinOnTouchListener(i));
        }
        // The listeners already hold their own references to the array, so clearing the statics
        // drops the class's hold on the views and the activity.
        editTexts = null;
        activity = null;
    }

    public static class PinTextWatcher implements TextWatcher {

        private int currentIndex;
        /**
         * Set once from the index: 0 marks the first field and length - 1 marks the last, which
         * limits moving back and forward.
         */
        private boolean isFirst = false, isLast = false;
        private String newTypedString = "";
        private final SecureEditText[] editTexts;

        PinTextWatcher(int currentIndex) {
            this.currentIndex = currentIndex;
            this.editTexts = PinEditTextSetup.editTexts;

            if(currentIndex == 0){
                this.isFirst = true;
            }
            else if(currentIndex == editTexts.length - 1){
                this.isLast = true;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps only the inserted characters, trimmed. For example, typing 7 into an empty
            // field gives start 0 and count 1, so the result is "7". A deletion has count 0 and
            // gives an empty string.
            newTypedString = s.subSequence(start, start + count).toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Advances only when exactly one non-blank character was inserted, so deletions,
            // spaces and multi-character pastes leave focus where it is.
            if(newTypedString.length() == 1) {
                moveToNext();
            }
        }

        private void moveToNext() {
            if(!isLast){
                // If the next field already holds a digit, focus stays on the current field rather
                // than moving over it.
                if(editTexts[currentIndex + 1].length() == 0){
                    editTexts[currentIndex + 1].requestFocus();
                }
            }

            // Runs after the forward move, so filling the last blank field anywhere in the row,
            // not only the final field, dismisses the keyboard.
            if(isAllEditTextsFilled()){
                editTexts[currentIndex].clearFocus();
                hideKeyboard(editTexts[currentIndex]);
            }
        }

        private void moveToPrevious(){
            if(!isFirst){
                editTexts[currentIndex - 1].requestFocus();
            }
        }

        /**
         * Text is trimmed first, so a field holding only spaces counts as empty.
         */
        private boolean isAllEditTextsFilled(){
            for(SecureEditText editText : editTexts){
                if(editText.getText().toString().trim().length() == 0){
                    return false;
                }
            }
            return true;
        }

        private static void hideKeyboard(SecureEditText editText) {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static class PinOnKeyListener implements View.OnKeyListener {

        private int currentIndex;
        private final SecureEditText[] editTexts;

        PinOnKeyListener(int currentIndex) {
            this.currentIndex = currentIndex;
            this.editTexts = PinEditTextSetup.editTexts;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Acts only on the key-down of a delete press in an already empty field. Focus moves
            // to the previous field and its digit is cleared, so repeated deletes walk back
            // through the PIN. The first field has nothing before it and is skipped.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if(event.getAction()==KeyEvent.ACTION_DOWN){
                    if (editTexts[currentIndex].getText().toString().isEmpty()) {
                        if (currentIndex != 0) {
                            editTexts[currentIndex - 1].requestFocus();
                            editTexts[currentIndex - 1].setText("");
                        }
                    }
                }
            }
            // Returning false lets the field still handle the key itself.
            return false;
        }
    }

    public static class PinOnTouchListener implements View.OnTouchListener {

        private int currentIndex;
        private final SecureEditText[] editTexts;

        PinOnTouchListener(int currentIndex) {
            this.currentIndex = currentIndex;
            this.editTexts = PinEditTextSetup.editTexts;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The field is cleared on finger lift, so a tapped field is always re-entered from
            // empty. Returning false lets the view's own touch handling, such as taking focus,
            // still run.
            if(MotionEvent.ACTION_UP == event.getAction()){
                editTexts[currentIndex].setText("");
            }
            return false;
        }

    }

}
