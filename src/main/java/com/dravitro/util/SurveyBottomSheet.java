/*
 * Wraps a Material BottomSheetDialog that shows a SurveyView's content. The constructor builds the
 * dialog immediately. hideBottomSheet dismisses the dialog and discards it, so after hiding,
 * openBottomSheet only logs an error until initBottomSheet runs again. A null activity leaves no
 * dialog, and the open and hide calls then only log.
 */
package com.dravitro.util;

import android.app.Activity;

import com.dravitro.customViews.SurveyView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SurveyBottomSheet {

    private static final String TAG = SurveyBottomSheet.class.getSimpleName();
    private Activity activity;
    private SurveyView surveyView;
    private BottomSheetDialog dialog;

    public SurveyBottomSheet(Activity activity, SurveyView surveyView){

        this.activity = activity;
        this.surveyView = surveyView;

        initBottomSheet();
    }

    public void initBottomSheet(){

        if(activity == null){
            Logger.logError(TAG, "Activity is Null for Bottom sheet");
            return;
        }

        dialog = new BottomSheetDialog(activity);
        // surveyView must be non-null whenever activity is, because its view is read here.
        dialog.setContentView(surveyView.getView());
    }

    public void openBottomSheet(){
        if(dialog == null){
            Logger.logError(TAG, "Error opening Bottom sheet");
            return;
        }

        dialog.setCancelable(false);
        dialog.show();
    }

    public void hideBottomSheet(){
        if(dialog == null){
            Logger.logError(TAG, "Error Closing Bottom sheet");
            return;
        }

        dialog.dismiss();
        dialog = null;

        Logger.logInfo(TAG, "Survey Sheet Closed.");
    }

    public boolean isShowing(){
        return dialog != null && dialog.isShowing();
    }
}
