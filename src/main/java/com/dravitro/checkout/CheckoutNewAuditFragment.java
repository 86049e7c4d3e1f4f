/*
 * Builds the audit screen shown at the end of checkout. newInstance records whether the response
 * carries a non-empty audit barcode number (the streamline path), along with that barcode's
 * encoded image and the trip summary's savings, tax and total; onCreate reads them back.
 * onCreateView then shows either the barcode section or the card-number section. On the barcode
 * path the server image is decoded first. If decoding yields nothing, a barcode is drawn locally
 * from the server number, or from the stored customer credential when that number is empty.
 * barcodeGenerator switches to showBarcodeError when no bitmap can be made.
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
import android.widget.TableRow;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.google.zxing.BarcodeFormat;
import com.velvatra.mcommerce.dataitems.TripSummary;
import com.velvatra.mcommerce.vo.CheckOutResponse;
import com.telrovan.mcscan.R;

public class CheckoutNewAuditFragment extends Fragment {
    private final static int WHITE = 0xFFFFFFFF;
    private final static int BLACK = 0xFF000000;

    private View fscLayout;
    private View barcodeLayout;

    private TextView scanitSavingsTitle, cartSavingsTitle, taxTitle, totalTitle;
    private TextView nonTargetedSavingsTextView;
    private TextView targetedSavingsTextView;
    private TextView totalTextView;
    private TextView taxTextView;

    private TextView taxDisclaimerTextView;
    private TextView scanInstructionsTextView;
    private TextView cardFscPrompt;

    private TableRow taxRow;

    private ImageView barcodeImageView;
    private TextView barcodeValueTextView;
    private TextView barcodeErrorTextView;

    private TextView fscValueTextView;

    private static final String TRIP_SUMMARY_NOT_EMPTY_KEY = "trip_summary_not_empty";
    private static final String NON_TARGETED_SAVINGS_KEY = "non_targeted_savings";
    private static final String TARGETED_SAVINGS_KEY = "targeted_savings";
    private static final String TOTAL_KEY = "total";
    private static final String TAX_KEY = "tax";
    private static final String BARCODE_NUMBER_KEY = "barcode_number";
    private static final String BARCODE_IMAGE_KEY = "barcode_image";
    /**
     * Stored as true only when the response has a non-empty audit barcode number. It decides
     * between the barcode display and the card-number display.
     */
    private static final String IS_STREAMLINE_KEY = "is_streamline";

    private boolean tripSummaryNotEmpty = false;
    private boolean isStreamline = false;
    private String nonTargetedSavings, targetedSavings, tax, total;
    private String barcodeValue, barcodeImage;
    /**
     * The digit count of the value drawn locally; barcodeGenerator uses it to pick the barcode
     * symbology.
     */
    private Integer barcodeValueLength;
    private String loyaltyCardnumber;

    private String TAG = CheckoutNewAuditFragment.class.getSimpleName();

    /**
     * The barcode number and image are stored only on the streamline path, and the summary strings
     * only when a trip summary exists. Anything not stored stays null after onCreate.
     */
    public static final CheckoutNewAuditFragment newInstance(CheckOutResponse response) {
        CheckoutNewAuditFragment showFragment = new CheckoutNewAuditFragment();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(response.getAuditBarcodeNumber())) {
            bundle.putBoolean(IS_STREAMLINE_KEY, true);
            bundle.putString(BARCODE_NUMBER_KEY, response.getAuditBarcodeNumber());
            bundle.putString(BARCODE_IMAGE_KEY, response.getAuditEncodedBarcodeImage());
        } else {
            bundle.putBoolean(IS_STREAMLINE_KEY, false);
        }
        TripSummary tripSummary = response.getTripSummary();
        if (tripSummary != null) {
            bundle.putBoolean(TRIP_SUMMARY_NOT_EMPTY_KEY, true);
            bundle.putString(NON_TARGETED_SAVINGS_KEY, tripSummary.getNonTargetedCouponSavingsFormatted());
            bundle.putString(TARGETED_SAVINGS_KEY, tripSummary.getTargetedCouponSavingsFormatted());
            bundle.putString(TAX_KEY, tripSummary.getTaxFormatted());
            bundle.putString(TOTAL_KEY, tripSummary.getNetTotalWithTaxFormatted());
        } else {
            bundle.putBoolean(TRIP_SUMMARY_NOT_EMPTY_KEY, false);
        }
        showFragment.setArguments(bundle);
        return showFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read without a null check, so the fragment must come from newInstance.
        isStreamline = getArguments().getBoolean(IS_STREAMLINE_KEY);
        if (isStreamline) {
            barcodeValue = getArguments().getString(BARCODE_NUMBER_KEY);
            barcodeImage = getArguments().getString(BARCODE_IMAGE_KEY);
        }
        tripSummaryNotEmpty = getArguments().getBoolean(TRIP_SUMMARY_NOT_EMPTY_KEY);
        if (tripSummaryNotEmpty) {
            nonTargetedSavings = getArguments().getString(NON_TARGETED_SAVINGS_KEY);
            targetedSavings = getArguments().getString(TARGETED_SAVINGS_KEY);
            tax = getArguments().getString(TAX_KEY);
            total = getArguments().getString(TOTAL_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View checkoutTableView = inflater.inflate(R.layout.checkout_almost_done, container, false);
        setupViews(checkoutTableView);
        if (isStreamline) {
            fscLayout.setVisibility(View.GONE);
            barcodeLayout.setVisibility(View.VISIBLE);
            scanInstructionsTextView.setText(Html.fromHtml(getString(R.string.checkout_almost_done_scan_barcode_prompt)));
            loyaltyCardnumber = AppSettings.getInstance().getCustomerCredential(getActivity());
            // The server-supplied image is preferred. Local generation runs only when decoding it
            // returns null.
            Bitmap bitmap = Utility.decodeBase64Image(barcodeImage);
            if (bitmap != null) {
                Logger.logInfo(TAG, "BarcodeImage from server is not empty .");
                barcodeImageView.setImageBitmap(bitmap);
            } else {
                // An empty server number falls back to the stored customer credential as the
                // barcode digits.
                if (barcodeValue.equals("") || barcodeValue.equals(null)) {
                    Logger.logError(TAG, "Barcode value from server is empty . ");
                    barcodeValue = loyaltyCardnumber;
                    barcodeValueLength = barcodeValue.length();
                    Logger.logInfo(TAG, "Barcode length : " + barcodeValueLength);
                    barcodeGenerator(barcodeValue, barcodeValueLength);
                } else {
                    Logger.logInfo(TAG, "Barcode value from server is not empty .");
                    barcodeValueLength = barcodeValue.length();
                    barcodeGenerator(barcodeValue, barcodeValueLength);
                }
            }
            // Shows the digits that were actually used, so after the credential fallback this text
            // is the credential, not the server number.
            barcodeValueTextView.setText(barcodeValue);
        } else {
            fscLayout.setVisibility(View.VISIBLE);
            barcodeLayout.setVisibility(View.GONE);
            scanInstructionsTextView.setText(Html.fromHtml(getString(R.string.checkout_almost_done_scan_fsc_prompt)));
            // The secondary credential is shown when it is non-null; otherwise the customer
            // credential is shown.
            String fscValue = AppSettings.getInstance().getSecondaryCredential(getActivity()) != null ? AppSettings.getInstance().getSecondaryCredential(getActivity()) :
                    AppSettings.getInstance().getCustomerCredential(getActivity());
            fscValueTextView.setText(fscValue);
        }
        if (tripSummaryNotEmpty) {
            nonTargetedSavingsTextView.setText(nonTargetedSavings);
            targetedSavingsTextView.setText(targetedSavings);
            totalTextView.setText(total);
            // The tax row is hidden while its value is still filled in, so making the row visible
            // again needs no other change.
            taxRow.setVisibility(View.GONE);
            taxTextView.setText(tax);
            taxDisclaimerTextView.setText(getString(R.string.checkout_tax_disclaimer_audit_new));
        }
        AXAAnalytics.uploadScreenshot("Checkout New Audit Screen");
        return checkoutTableView;
    }

    /**
     * Picks the symbology from the digit count: 13 gives EAN-13, and 12 or 11 gives UPC-A, both
     * drawn at 300 by 100. Any other length, say 8 or 16, leaves the bitmap null and shows the
     * error. An exception from the encoder takes the same error path through the catch.
     */
    private void barcodeGenerator(String barcodeValue, Integer barcodeValueLength) {
        try {
            Logger.logInfo(TAG, "Local Barcode generation barcodeValue : " + barcodeValue);
            Logger.logInfo(TAG, "Brand name : " + "gl");
            Bitmap bitmap = null;

            // The Integer is unboxed for this comparison, so a null length would throw here and
            // land in the catch.
            if (barcodeValueLength == 13) {
                bitmap = Utility.encodeAsBitmap(barcodeValue, BarcodeFormat.EAN_13, 300, 100);
            } else if (barcodeValueLength == 12 || barcodeValueLength == 11) {
                bitmap = Utility.encodeAsBitmap(barcodeValue, BarcodeFormat.UPC_A, 300, 100);
            }

            if (bitmap == null) {
                Logger.logError(TAG, "Local Barcode generation Bitmap null");
                showBarcodeError();
            } else {
                barcodeImageView.setImageBitmap(bitmap);
            }
            Logger.logError(TAG, "Setting barcode from local as the server generation failed");

        } catch (Exception e) {
            Logger.logError(TAG, "Error while setting local barcode : " + e.toString());
            showBarcodeError();
        }
    }

    /**
     * Looks up every view that onCreateView and showBarcodeError write to, so it must run before
     * either of them touches those views.
     */
    private void setupViews(View showView) {
        fscLayout = showView.findViewById(R.id.cad_fsc_layout);
        barcodeLayout = showView.findViewById(R.id.cad_barcode_layout);

        nonTargetedSavingsTextView = (TextView) showView.findViewById(R.id.cad_table_non_targeted_savings_value);
        targetedSavingsTextView = (TextView) showView.findViewById(R.id.cad_table_targeted_savings_value);
        taxTextView = (TextView) showView.findViewById(R.id.cad_table_tax_value);
        totalTextView = (TextView) showView.findViewById(R.id.cad_table_total_value);
        taxDisclaimerTextView = (TextView) showView.findViewById(R.id.cad_table_tax_disclaimer);
        scanInstructionsTextView = (TextView) showView.findViewById(R.id.cad_instructions);

        taxRow = (TableRow) showView.findViewById(R.id.cad_table_tax_row);

        barcodeImageView = (ImageView) showView.findViewById(R.id.checkout_barcode_image);
        barcodeValueTextView = (TextView) showView.findViewById(R.id.checkout_barcode_value);
        barcodeErrorTextView = (TextView) showView.findViewById(R.id.checkout_barcode_error);

        fscValueTextView = (TextView) showView.findViewById(R.id.checkout_fsc_value);
        cardFscPrompt = (TextView) showView.findViewById(R.id.cad_fsc_prompt);

        totalTitle = (TextView) showView.findViewById(R.id.total_title);
        cartSavingsTitle = (TextView) showView.findViewById(R.id.cart_savings_title);
        scanitSavingsTitle = (TextView) showView.findViewById(R.id.scanit_savings_title);
        taxTitle = (TextView) showView.findViewById(R.id.tax_title);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Swaps the scan prompt for the prompt to type the number in. The image is made INVISIBLE
     * rather than GONE, so it keeps its space and the layout does not shift when the error text
     * appears.
     */
    private void showBarcodeError() {
        scanInstructionsTextView.setText(Html.fromHtml(getString(R.string.checkout_almost_done_type_fsc_prompt)));
        barcodeImageView.setVisibility(View.INVISIBLE);
        barcodeErrorTextView.setVisibility(View.VISIBLE);


        // Both branches show the same title and message. The Utility.isGL() branch builds a
        // non-cancelable dialog with a single OK button, while the other branch uses the shared
        // GenericDialogs helper.
        if (Utility.isGL()) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_title_checkout_display_error).setMessage(R.string.dialog_checkout_display_error).setCancelable(false).setNeutralButton(R.string.dialog_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {

            GenericDialogs.showAlertDialog(getActivity(), getString(R.string.dialog_title_checkout_display_error), getString(R.string.dialog_checkout_display_error));
        }


    }
}
