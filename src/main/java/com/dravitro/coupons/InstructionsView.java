/*
 * Shows either the coupon terms of use or the privacy policy, chosen by a flag given to the
 * constructor, as a titled panel whose close button hides it. initializeLayout reads that flag, so
 * it must be set first, which the two-argument constructor does before calling it.
 */
package com.dravitro.coupons;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.customViews.CustomTextView;
import com.telrovan.mcscan.R;

public class InstructionsView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private ImageView closebtn;
    private CustomTextView title;
    private CustomTextView description;
    private boolean isTermsAndConditions;

    /**
     * Does not inflate the layout, and the flag stays false, so a later initializeLayout shows the
     * privacy policy.
     */
    public InstructionsView(Context context, AttributeSet atrrs) {
        super(context, atrrs);
        this.context = context;

    }

    public InstructionsView(Context context, boolean termsAndConditions) {
        super(context);
        this.context = context;
        this.isTermsAndConditions = termsAndConditions;
        initializeLayout();

    }

    public void initializeLayout() {
        View view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.instructions, this);
        closebtn = (ImageView) view.findViewById(R.id.instructions_closebtn);
        closebtn.setOnClickListener(this);
        description = (CustomTextView) view.findViewById(R.id.instructions);
        title = (CustomTextView) view.findViewById(R.id.ss_title);

        if (isTermsAndConditions) {
            // The string resource holds HTML markup, which Html.fromHtml turns into styled text.
            description.setText(Html.fromHtml(context.getResources().getString(R.string.coupon_termsnconditions)));
            title.setText(getResources().getString(R.string.terms_conditions));
            AXAAnalytics.uploadScreenshot("Coupons Terms Of Use Screen");
        } else {
            description.setText(Html.fromHtml(context.getResources().getString(R.string.coupon_privacypolicy)));
            title.setText(getResources().getString(R.string.coupon_privacypolicytitle));
            AXAAnalytics.uploadScreenshot("Coupons Privacy Policy Screen");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closebtn) {
            // Only hides the panel; it stays attached to its parent.
            this.setVisibility(View.GONE);
        }

    }

}
