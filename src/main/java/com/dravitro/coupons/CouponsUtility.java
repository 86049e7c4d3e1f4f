package com.dravitro.coupons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.telrovan.mcscan.R;

/**
 * class with some useful methods for getting the images for the list and offer thumbnails
 */

public class CouponsUtility {

    /**
     * Relative path put after the shop_base_url string. The trailing slash lets the image name
     * follow directly.
     */
    public static final String IMG_BASE_URL = "static/full/common/images/my_opco/estatement/";

    public static final String IMG_EXT = ".jpg";

    /*
Here we process the URL for building a full URL for the offer image thumbnail and also the image used for the
list of offers. Two things can happen when we enter the method
1 - The URL of the image has everything we need for display the thumbnail (full image URL)
2 - The URL has only the image name, this means that we need to "build the full url for displaying the image"
     */
    public static String processImageUrl(String url, Context context) {
        // Returned for null input, so callers always get a non-null string.
        String res = ".";

        //is null so no need to continue
        if (url == null) return res;

        //contains a "." so it is already a full image URL
        if (url.contains(".")) {
            res = url;
        } else {
            // For example, "my img" becomes shop_base_url +
            // "static/full/common/images/my_opco/estatement/my img.jpg".
            res = context.getResources().getString(R.string.shop_base_url) + CouponsUtility.getImgBaseUrl() + url + IMG_EXT;
            // Only built URLs get spaces encoded as %20, which turns the example into
            // ".../my%20img.jpg".
            res = res.replace(" ", "%20");
        }

        return res;
    }

    // we get the drawable with the banner for the coupon.
    public static Drawable getImageDrawableForBanners(String bannerID, Context c) {

        Drawable returnVal = null;

        // A null bannerID throws NullPointerException, and an unmatched ID returns null. "21" and
        // "AUSA BONUS" share one drawable.
        switch (bannerID) {

            case "2":
                returnVal = c.getResources().getDrawable(R.drawable.best);
                break;

            case "21":
                returnVal = c.getResources().getDrawable(R.drawable.bonusbuy);
                break;

            case "23":
                returnVal = c.getResources().getDrawable(R.drawable.associate);
                break;

            case "AUSA BONUS":
                returnVal = c.getResources().getDrawable(R.drawable.bonusbuy);
                break;
            case "AUSA SAVORY":
                returnVal = c.getResources().getDrawable(R.drawable.savory);
                break;
            case "AUSA FREE":
                returnVal = c.getResources().getDrawable(R.drawable.freeday);
                break;

        }
        return returnVal;
    }


    public static String getImgBaseUrl() {
        return IMG_BASE_URL;
    }
}
