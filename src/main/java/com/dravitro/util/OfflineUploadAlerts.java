/*
 * Shows the results of an offline item upload as a chain of dialogs: set-aside and exception items
 * first, then age-restricted items, then a success toast, and finally the finish callback's
 * onComplete. The field alertToShow holds the next step. displayAlerts picks the first step, each
 * show method sets the following step before its dialog appears, and the dialog's OK handler calls
 * showAlert again until the field is null. The response's three item lists must be non-null,
 * because isEmpty is called on them directly.
 */
package com.dravitro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.dravitro.interfaces.OfflineAlertFinishEvent;
import com.velvatra.mcommerce.vo.AddMultipleItemResponse;
import com.velvatra.mcommerce.vo.ExceptionItem;
import com.telrovan.mcscan.R;

import java.util.List;

public class OfflineUploadAlerts {

    private Activity context;
    private AddMultipleItemResponse addMultipleItemResponse;
    private OfflineAlertFinishEvent offlineAlertFinishEvent;

    private enum ALERT {
        SET_ASIDE,
        AGE_RESTRICTED,
        SUCCESS
    }

    /**
     * Next step of the chain; it is set to null by the success step, which stops the OK handlers
     * from calling showAlert again.
     */
    private com.dravitro.util.OfflineUploadAlerts.ALERT alertToShow = null;

    public OfflineUploadAlerts(Activity context, AddMultipleItemResponse addMultipleItemResponse, OfflineAlertFinishEvent offlineAlertFinishEvent) {
        this.context = context;
        this.addMultipleItemResponse = addMultipleItemResponse;
        this.offlineAlertFinishEvent = offlineAlertFinishEvent;
    }

    /**
     * Chooses only the starting step; a response with both set-aside and age-restricted items
     * starts at SET_ASIDE and reaches AGE_RESTRICTED through showSetAsideAlert.
     */
    public void displayAlerts() {
        //Alert Shown In Order
        if (!addMultipleItemResponse.getSetAsideItemList().isEmpty() || !addMultipleItemResponse.getExceptionItemList().isEmpty()) {
            alertToShow = ALERT.SET_ASIDE;
        } else if (!addMultipleItemResponse.getAgeRestrictedItemList().isEmpty()) {
            alertToShow = ALERT.AGE_RESTRICTED;
        } else {
            alertToShow = ALERT.SUCCESS;
        }
        showAlert();
    }

    private void showAlert() {
        switch (alertToShow) {
            case SET_ASIDE:
                showSetAsideAlert();
                break;
            case AGE_RESTRICTED:
                showAgeRestrictedAlert();
                break;
            case SUCCESS:
                showSuccessAlert();
                break;
        }
    }

    /**
     * Ends the chain: alertToShow is nulled before the toast and onComplete, so no later click can
     * run another step.
     */
    private void showSuccessAlert() {
        alertToShow = null;
        Utility.showToast(context, "The offline items are updated to your cart");
        offlineAlertFinishEvent.onComplete();
    }

    private void showAgeRestrictedAlert() {
        String message = "We found the following age restricted items in your cart:\n\n";
        message = getMessage(message, addMultipleItemResponse.getAgeRestrictedItemList());

        // The age-restricted dialog is always followed by the success step.
        alertToShow = ALERT.SUCCESS;
        showAlertMessage("Age Restricted Items", message);
    }

    private void showSetAsideAlert() {
        Utility.setIsSetAside(true, context);
        String message = "We found the following set aside items in your cart:\n\n";

        List<ExceptionItem> setAsideItemList = addMultipleItemResponse.getSetAsideItemList();
        List<ExceptionItem> exceptionItemList = addMultipleItemResponse.getExceptionItemList();
        // Set-aside and exception UPCs share one dialog, set-aside first; e.g. set-aside [A] and
        // exception [B] give the heading followed by "A\nB\n".
        message = getMessage(message, setAsideItemList);
        message = getMessage(message, exceptionItemList);

        // When the age-restricted list is empty, the chain goes straight from this dialog to
        // success.
        if (!addMultipleItemResponse.getAgeRestrictedItemList().isEmpty()) {
            alertToShow = ALERT.AGE_RESTRICTED;
        } else {
            alertToShow = ALERT.SUCCESS;
        }
        showAlertMessage("Set Aside Items", message);
    }

    private void showAlertMessage(String title, String message) {
        // Both branches show a non-cancelable one-button dialog whose OK resumes the chain through
        // showAlert while alertToShow is set.
        if (!Utility.isGL()) {
            GenericDialogs.showOneButtonAlertDialog(context, title, message, R.string.dialog_ok, false, new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Only a message with what 0 advances the chain; any other message returns
                    // false and is left unhandled.
                    if (msg.what == 0) {
                        if (alertToShow != null) {
                            showAlert();
                        }
                        return true;
                    }
                    return false;
                }
            }));
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (alertToShow != null) {
                                showAlert();
                            }
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Appends each item's scanned UPC plus a newline and returns the result; an empty list returns
     * message unchanged, and a null UPC is appended as the text null.
     */
    private String getMessage(String message, List<ExceptionItem> exceptionItemList) {
        for (ExceptionItem item :
                exceptionItemList) {
            message += item.getScannedItemUpc() + "\n";
        }
        return message;
    }
}
