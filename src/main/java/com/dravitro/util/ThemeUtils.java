/*
 * Gives thumb colours: two gray entries, whatever context is passed.
 */
package com.dravitro.util;

import android.content.Context;
import android.graphics.Color;

public class ThemeUtils {


    public static int[] getThumbColors(Context context) {
        return new int[]{Color.GRAY, Color.GRAY};
    }

}
