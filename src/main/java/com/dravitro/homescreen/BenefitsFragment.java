/*
 * Builds a full-width white horizontal strip holding one image view, which Picasso fills with the
 * home banner drawable; the image is stretched to fill only when Utility.isGL() is true. Each time
 * the view is created, the fragment tells the hosting HomeScreen activity to stop its info
 * animation handler and start the timeout handler.
 */
package com.dravitro.homescreen;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dravitro.util.Logger;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;
import com.squareup.picasso.Picasso;

public class BenefitsFragment extends Fragment {

    public static final String TAG = "BenefitsFragment";

    public BenefitsFragment() {
        Logger.logInfo(TAG, "BenefitsFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives activity recreation such as rotation, so the constructor
        // and its log run only when a new fragment is created.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(ContextCompat.getColor(getActivity(),
                android.R.color.white));

        ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundColor(ContextCompat.getColor(
                getActivity(), android.R.color.white));
        layout.addView(imageView);

        // Without this branch the ImageView keeps its default FIT_CENTER scaling, so the banner
        // keeps its aspect ratio.
        if (Utility.isGL()) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // Picasso sets the bitmap asynchronously after this returns. The host must be a
        // HomeScreen, because the two calls below cast getActivity() to it and would throw
        // ClassCastException otherwise.
        Picasso.get().load(R.drawable.home_banner).into(imageView);

        ((HomeScreen) getActivity()).stopInfoAnimHandler();
        ((HomeScreen) getActivity()).startInfoAnimTimeoutHandler();

        return layout;
    }
}
