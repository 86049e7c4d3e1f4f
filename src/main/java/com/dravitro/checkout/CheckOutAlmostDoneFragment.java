/*
 * Shows the final checkout screen: either a barcode for the cashier to scan or, when the checkout
 * response has no barcode number, the stored customer credential as text, plus an optional table
 * of savings, tax and total. newInstance copies the needed response fields into the argument
 * Bundle, onCreate reads them back into fields, and onCreateView inflates the layout, chooses the
 * barcode or credential panel and fills the table. For the barcode it tries the server's encoded
 * image first, then generates an image locally from the barcode number, then from the loyalty card
 * number. When no bitmap results, it shows an error dialog. After the views are filled it starts a
 * rating request whose reply arrives in handleMessage and may open a rating dialog for the trip.
 */
package com.dravitro.checkout;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.dialogs.RatingDialog;
import com.dravitro.models.GetCsatResponse;
import com.dravitro.util.AppSettings;
import com.dravitro.util.GenericDialogs;
import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.dravitro.webservices.GetCSATRatingService;
import com.google.zxing.BarcodeFormat;
import com.velvatra.mcommerce.dataitems.TripSummary;
import com.velvatra.mcommerce.vo.CheckOutResponse;
import com.telrovan.mcscan.R;

public class CheckOutAlmostDoneFragment extends Fragment implements Handler.Callback {

    /**
     * Bundle keys that newInstance writes and onCreate reads. If a key is changed in only one
     * place, getBoolean returns false and getString returns null, so the fields keep their
     * defaults.
     */
    private static final String IS_STREAMLINE_KEY = "is_streamline";
    private static final String BARCODE_NUMBER_KEY = "barcode_number";
    private static final String BARCODE_IMAGE_KEY = "barcode_image";
    private static final String NON_TARGETED_SAVINGS_KEY = "non_targeted_savings";
    private static final String TARGETED_SAVINGS_KEY = "targeted_savings";
    private static final String TAX_KEY = "tax";
    private static final String TOTAL_KEY = "total";
    private static final String TRIP_SUMMARY_NOT_EMPTY_KEY = "trip_summary_not_empty";
    private static final String TRIP_ID = "trip_id";

    private View fscLayout;
    private View barcodeLayout;

    private TextView nonTargetedSavingsTextView;
    private TextView targetedSavingsTextView;
    private TextView taxTextView;
    private TextView totalTextView;
    private TextView taxDisclaimerTextView;
    private TextView scanInstructionsTextView;
    private String nonTargetedSavings;
    private String targetedSavings;
    private TextView totalTitle;
    private TextView cartSavingsTitle;
    private TextView scanitSavingsTitle;
    private String tax;
    private String total;
    private String trip_id = "";
    private TableRow taxRow;
    private TextView barcodeValueTextView;
    private ImageView barcodeImageView;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private TextView fscValueTextView;
    private TextView barcodeErrorTextView;
    private TextView cardFscPrompt;

    private String barcodeValue;
    private String barcodeImage;

    private String loyaltyCardnumber;
    private String TAG = "CheckOutAlmostDoneFragment";

    /**
     * Set in onCreate. It decides whether the savings, tax and total rows are filled in
     * onCreateView.
     */
    private boolean tripSummaryNotEmpty = false;

    /**
     * Set in onCreate. It is true only when the response had a non-empty barcode number, and it
     * chooses the barcode panel over the credential panel.
     */
    private boolean isStreamline = false;
    private TextView taxTitle;
    /**
     * Assigned just before each barcodeGenerator call and passed to it. The comparisons there
     * unbox it to int.
     */
    private Integer barcodeValueLength;

    /**
     * Puts into the arguments only what the screen needs, so the framework can recreate the
     * fragment from its Bundle. A null or empty barcode number stores false and no barcode keys. A
     * null trip summary stores only the false flag.
     */
    public static final CheckOutAlmostDoneFragment newInstance(CheckOutResponse checkOutResponse) {
        CheckOutAlmostDoneFragment checkOutAlmostDoneFragment = new CheckOutAlmostDoneFragment();
        Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(checkOutResponse.getCheckoutBarcodeNumber())) {
            bundle.putBoolean(IS_STREAMLINE_KEY, true);
            bundle.putString(BARCODE_NUMBER_KEY, checkOutResponse.getCheckoutBarcodeNumber());
            bundle.putString(BARCODE_IMAGE_KEY, checkOutResponse.getCheckoutEncodedBarcodeImage());
        } else {
            bundle.putBoolean(IS_STREAMLINE_KEY, false);
        }

        TripSummary tripSummary = checkOutResponse.getTripSummary();
        if (tripSummary != null) {

            bundle.putBoolean(TRIP_SUMMARY_NOT_EMPTY_KEY, true);
            bundle.putString(NON_TARGETED_SAVINGS_KEY, tripSummary.getNonTargetedCouponSavingsFormatted());
            bundle.putString(TARGETED_SAVINGS_KEY, tripSummary.getTargetedCouponSavingsFormatted());
            bundle.putString(TAX_KEY, tripSummary.getTaxFormatted());
            bundle.putString(TOTAL_KEY, tripSummary.getNetTotalWithTaxFormatted());
            // The trip id later tags the rating dialog.
            bundle.putString(TRIP_ID, tripSummary.getTripId());
        } else {
            bundle.putBoolean(TRIP_SUMMARY_NOT_EMPTY_KEY, false);
        }

        checkOutAlmostDoneFragment.setArguments(bundle);
        return checkOutAlmostDoneFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The assignment inside the condition both stores the flag and guards the reads. The
        // barcode strings are read only when the flag is true.
        if (isStreamline = getArguments().getBoolean(IS_STREAMLINE_KEY)) {
            barcodeValue = getArguments().getString(BARCODE_NUMBER_KEY);
            barcodeImage = getArguments().getString(BARCODE_IMAGE_KEY);
        }

        // Same pattern as above. When there is no trip summary, trip_id keeps its empty-string
        // default and the other summary strings stay null.
        if (tripSummaryNotEmpty = getArguments().getBoolean(TRIP_SUMMARY_NOT_EMPTY_KEY)) {
            nonTargetedSavings = getArguments().getString(NON_TARGETED_SAVINGS_KEY);
            targetedSavings = getArguments().getString(TARGETED_SAVINGS_KEY);
            tax = getArguments().getString(TAX_KEY);
            total = getArguments().getString(TOTAL_KEY);
            trip_id=getArguments().getString(TRIP_ID);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching because the framework adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.checkout_almost_done, container, false);

        // Must run before any view field below is used, or those fields are still null.
        setupViews(rootView);

        if (isStreamline) {
            fscLayout.setVisibility(View.GONE);
            barcodeLayout.setVisibility(View.VISIBLE);
            scanInstructionsTextView.setText(Html.fromHtml(getString(R.string.checkout_almost_done_scan_barcode_prompt)));

            // Read here only so it can serve as the last barcode source.
            loyaltyCardnumber = AppSettings.getInstance().getCustomerCredential(getActivity());


            // Image sources are tried in order: server image, then barcode number, then loyalty
            // card number. A null bitmap from the decoder falls through to local generation.
            Bitmap bmp = Utility.decodeBase64Image(barcodeImage);
            if (bmp != null) {

                Logger.logInfo(TAG, "BarcodeImage from server is not empty .");
                barcodeImageView.setImageBitmap(bmp);
            } else if (!(barcodeValue.equals("")) && !(barcodeValue.equals(null))) {
                Logger.logInfo(TAG, "Barcode value from server is not empty .");

                barcodeValueLength = barcodeValue.length();

                // Example: a 13-character number is drawn as EAN-13, a 12- or 11-character number
                // as UPC-A, and any other length ends in the error state.
                barcodeGenerator(barcodeValue, barcodeValueLength);
            } else {
                Logger.logError(TAG, "Barcode value from server is empty . ");

                // Fall back to the loyalty card number
                barcodeValue = loyaltyCardnumber;
                barcodeValueLength = barcodeValue.length();
                Logger.logInfo(TAG, "Barcode length : " + barcodeValueLength);

                barcodeGenerator(barcodeValue, barcodeValueLength);
            }


            // The number text is set whichever source was used, including the loyalty card
            // fallback, and it stays visible even when the image is hidden by the error state.
            barcodeValueTextView.setText(barcodeValue);
        } else {
            fscLayout.setVisibility(View.VISIBLE);
            barcodeLayout.setVisibility(View.GONE);
            scanInstructionsTextView.setText(Html.fromHtml(getString(R.string.checkout_almost_done_scan_fsc_prompt)));

            // Prefers the secondary credential and uses the customer credential only when the
            // secondary one is null. An empty secondary string is still shown.
            String fscValue = AppSettings.getInstance().getSecondaryCredential(getActivity()) != null ? AppSettings.getInstance().getSecondaryCredential(getActivity()) : AppSettings.getInstance().getCustomerCredential(getActivity());
            fscValueTextView.setText(fscValue);
        }

        // Without a trip summary, the table cells and the tax row keep whatever the layout
        // defines.
        if (tripSummaryNotEmpty) {
            nonTargetedSavingsTextView.setText(nonTargetedSavings);
            targetedSavingsTextView.setText(targetedSavings);
            totalTextView.setText(total);
            taxRow.setVisibility(View.VISIBLE);
            taxTextView.setText(tax);
            taxDisclaimerTextView.setText(getString(R.string.checkout_tax_disclaimer_online));
        }

        Logger.logInfo(TAG, "tripSummaryNotEmpty: " + tripSummaryNotEmpty + " trip_id: " + trip_id);
        // Runs on every view creation, so recreating the view sends a new rating request.
        callGetCsatRating();
        AXAAnalytics.uploadScreenshot("Checkout Barcode Screen");

        return rootView;
    }

    /**
     * Draws a 300 by 100 barcode from the value, choosing the format by length: 13 gives EAN-13,
     * 12 or 11 gives UPC-A, and any other length leaves the bitmap null. A null bitmap or any
     * exception thrown while encoding switches the screen to the error state through
     * showBarcodeError.
     */
    private void barcodeGenerator(String barcodeValue, Integer barcodeValueLength) {

        try {

            Logger.logInfo(TAG, "Local Barcode generation barcodeValue : " + barcodeValue);

            Logger.logInfo(TAG, "Brand name : gl");

            Bitmap bitmap = null;


            // Only EAN-13 and UPC-A lengths can be generated locally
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
     * Binds the view fields to their ids in the checkout_almost_done layout. onCreateView calls it
     * right after inflation.
     */
    private void setupViews(View parent) {
        fscLayout = parent.findViewById(R.id.cad_fsc_layout);
        barcodeLayout = parent.findViewById(R.id.cad_barcode_layout);
        nonTargetedSavingsTextView = (TextView) parent.findViewById(R.id.cad_table_non_targeted_savings_value);
        targetedSavingsTextView = (TextView) parent.findViewById(R.id.cad_table_targeted_savings_value);
        taxTextView = (TextView) parent.findViewById(R.id.cad_table_tax_value);
        totalTextView = (TextView) parent.findViewById(R.id.cad_table_total_value);
        taxDisclaimerTextView = (TextView) parent.findViewById(R.id.cad_table_tax_disclaimer);

        scanInstructionsTextView = (TextView) parent.findViewById(R.id.cad_instructions);
        taxRow = (TableRow) parent.findViewById(R.id.cad_table_tax_row);

        barcodeImageView = (ImageView) parent.findViewById(R.id.checkout_barcode_image);
        barcodeValueTextView = (TextView) parent.findViewById(R.id.checkout_barcode_value);
        barcodeErrorTextView = (TextView) parent.findViewById(R.id.checkout_barcode_error);
        fscValueTextView = (TextView) parent.findViewById(R.id.checkout_fsc_value);
        cardFscPrompt = (TextView) parent.findViewById(R.id.cad_fsc_prompt);
        totalTitle = (TextView) parent.findViewById(R.id.total_title);
        cartSavingsTitle = (TextView) parent.findViewById(R.id.cart_savings_title);
        scanitSavingsTitle = (TextView) parent.findViewById(R.id.scanit_savings_title);
        taxTitle = (TextView) parent.findViewById(R.id.tax_title);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Switches the scan prompt to the type_fsc prompt string and makes the image INVISIBLE, which
     * keeps its space unlike GONE. It then shows the error text. Utility.isGL chooses between a
     * local dialog and the shared GenericDialogs alert, which use the same title and message.
     */
    private void showBarcodeError() {

        scanInstructionsTextView.setText(Html.fromHtml(getString(R.string.checkout_almost_done_type_fsc_prompt)));
        barcodeImageView.setVisibility(View.INVISIBLE);
        barcodeErrorTextView.setVisibility(View.VISIBLE);
        if (Utility.isGL()) {
            // Because the dialog is not cancelable, back presses and outside touches do not close
            // it; only its OK button does.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.dialog_title_checkout_display_error)
                    .setMessage(R.string.dialog_checkout_display_error)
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

    /**
     * Receives replies from the rating service through the Handler created in callGetCsatRating. A
     * null obj returns false, leaving the message unhandled. Any non-null object returns true,
     * even when it is not a GetCsatResponse and nothing is shown.
     */
    @Override
    public boolean handleMessage(Message message) {


        if (message.obj == null)
            return false;

        if (message.obj instanceof GetCsatResponse) {
            GetCsatResponse getCsatResponse = (GetCsatResponse) message.obj;
            // The rating prompt appears only when the service sets the flag and the screen is
            // still shown.
            if (getCsatResponse.getFlag() && isAdded()) {
                // The trip id comes from the trip summary and stays an empty string when the
                // response had no summary.
                RatingDialog ratingDialog = new RatingDialog(getActivity());
                ratingDialog.setTripID(trip_id);
                ratingDialog.show();
            }
        }
        return true;
    }

    /**
     * Creates the service with the hosting activity and a Handler bound to this fragment. The
     * Handler uses the current thread's Looper, so replies are handled on that thread. setParams
     * is called before execute.
     */
    private void callGetCsatRating() {
        GetCSATRatingService getCsatRatingService = new GetCSATRatingService(getActivity(), new Handler(this));
        getCsatRatingService.setParams();
        getCsatRatingService.execute();

    }
}
