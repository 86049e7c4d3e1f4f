/*
 * Shows the audit step of checkout: the server's audit barcode image and number when the response
 * has an audit barcode number, otherwise the stored credential as text. newInstance packs the
 * barcode fields into the arguments, onCreate reads them back, and onCreateView chooses the panel
 * and fills it. Unlike the almost-done screen, there is no local barcode generation, so an image
 * that decodes to null goes straight to the error state.
 */
package com.dravitro.checkout;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Utility;
import com.velvatra.mcommerce.vo.CheckOutResponse;
import com.telrovan.mcscan.R;

public class CheckOutAuditFragment extends Fragment {

    private static final String IS_STREAMLINE_KEY = "is_streamline";
    private static final String BARCODE_NUMBER_KEY = "barcode_number";
    private static final String BARCODE_IMAGE_KEY = "barcode_image";

    private View fscLayout;
    private TextView fscValueTextView;
    private View barcodeLayout;
    private TextView barcodeValueTextView;
    private ImageView barcodeImageView;
    private TextView barcodeErrorTextView;
    private TextView scanInstructionsTextView;
    private TextView checkoutCashierAssistanceHeader;
    private TextView checkoutAuditFscPrompt;

    private String barcodeValue;
    private String barcodeImage;

    private boolean isStreamline = false;

    /**
     * Reads only the audit barcode fields from the response. A null or empty audit number stores
     * false and no barcode keys, which selects the credential panel.
     */
    public static final CheckOutAuditFragment newInstance(CheckOutResponse checkOutResponse) {
        CheckOutAuditFragment checkOutAuditFragment = new CheckOutAuditFragment();
        Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(checkOutResponse.getAuditBarcodeNumber())) {
            bundle.putBoolean(IS_STREAMLINE_KEY, true);
            bundle.putString(BARCODE_NUMBER_KEY, checkOutResponse.getAuditBarcodeNumber());
            bundle.putString(BARCODE_IMAGE_KEY, checkOutResponse.getAuditEncodedBarcodeImage());
        } else {
            bundle.putBoolean(IS_STREAMLINE_KEY, false);
        }
        checkOutAuditFragment.setArguments(bundle);
        return checkOutAuditFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The assignment inside the condition stores the flag. The barcode strings are read only
        // when it is true.
        if (isStreamline = getArguments().getBoolean(IS_STREAMLINE_KEY)) {
            barcodeValue = getArguments().getString(BARCODE_NUMBER_KEY);
            barcodeImage = getArguments().getString(BARCODE_IMAGE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching because the framework adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.checkout_audit, container, false);

        setupViews(rootView);

        if (isStreamline) {
            fscLayout.setVisibility(View.GONE);
            barcodeLayout.setVisibility(View.VISIBLE);
            scanInstructionsTextView.setText(Html.fromHtml(getString(R.string.checkout_audit_scan_barcode_prompt)));

            // Has no fallback source: a null bitmap leads straight to showBarcodeError, while the
            // number text below is still filled in.
            Bitmap bmp = Utility.decodeBase64Image(barcodeImage);
            if (bmp != null) {
                barcodeImageView.setImageBitmap(bmp);
            } else {
                showBarcodeError();
            }

            barcodeValueTextView.setText(barcodeValue);
        } else {
            fscLayout.setVisibility(View.VISIBLE);
            barcodeLayout.setVisibility(View.GONE);
            scanInstructionsTextView.setText(Html.fromHtml(getString(R.string.checkout_audit_scan_fsc_prompt)));

            // Prefers the secondary credential and uses the customer credential only when the
            // secondary one is null.
            String fscValue = AppSettings.getInstance().getSecondaryCredential(getActivity()) != null?AppSettings.getInstance().getSecondaryCredential(getActivity()):AppSettings.getInstance().getCustomerCredential(getActivity());
            fscValueTextView.setText(fscValue);
        }

        // Uploaded on every view creation under a fixed screen label.
        AXAAnalytics.uploadScreenshot("Checkout Audit Screen");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the fields to ids in the checkout_audit layout. The scan prompt id differs from the
     * one on the almost-done screen, while the barcode and credential value ids are the same.
     */
    private void setupViews(View parent) {
        fscLayout = parent.findViewById(R.id.checkout_audit_fsc_layout);
        fscValueTextView = (TextView) parent.findViewById(R.id.checkout_fsc_value);
        barcodeLayout = parent.findViewById(R.id.checkout_audit_barcode_layout);
        barcodeImageView = (ImageView) parent.findViewById(R.id.checkout_barcode_image);
        barcodeValueTextView = (TextView) parent.findViewById(R.id.checkout_barcode_value);
        barcodeErrorTextView = (TextView) parent.findViewById(R.id.checkout_barcode_error);
        scanInstructionsTextView = (TextView) parent.findViewById(R.id.checkout_audit_scan_prompt);
        checkoutCashierAssistanceHeader = (TextView) parent.findViewById(R.id.checkout_cashier_assistance_header);
        checkoutAuditFscPrompt = (TextView) parent.findViewById(R.id.checkout_audit_fsc_prompt);

    }

    /**
     * Puts the screen in the same error state as the almost-done screen and reuses its type_fsc
     * prompt string. It hides the image but keeps its space, then shows the error text. On the
     * isGL branch the dialog is not cancelable, so only its OK button closes it.
     */
    private void showBarcodeError() {

        scanInstructionsTextView.setText(Html.fromHtml(getString(R.string.checkout_almost_done_type_fsc_prompt)));
        barcodeImageView.setVisibility(View.INVISIBLE);
        barcodeErrorTextView.setVisibility(View.VISIBLE);
        if (Utility.isGL()) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.dialog_checkout_display_error)
                    .setTitle(R.string.dialog_title_checkout_display_error)
                    .setCancelable(false)
                    .setNeutralButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                            dialogInterface.dismiss();
                        }
                    })
                    .create();
            dialog.show();
        } else {
            GenericDialogs.showAlertDialog(getActivity(),
                    getString(R.string.dialog_title_checkout_display_error),
                    getString(R.string.dialog_checkout_display_error));
        }
    }
}
