/*
 * Inflates the screen_saver layout into this RelativeLayout and moves its logo endlessly along a
 * four-leg diamond with TranslateAnimation. startAnimation waits for the first layout pass to
 * measure the view, then starts leg one. Each time a leg ends, LogoAnimationListener chains the
 * next leg while animationRunning is true, and stopAnimation turns that off. initializeLayout must
 * run before startAnimation, and only the icon constructor calls it. The context must be an
 * Activity, because the inflater is taken from a cast.
 */
package com.dravitro.proximity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravitro.util.Logger;
import com.telrovan.mcscan.R;

import java.lang.ref.WeakReference;

public class ScreenSaverOverlay extends RelativeLayout {

    private static final String TAG = ScreenSaverOverlay.class.getSimpleName();
    private WeakReference<Context> homeScreenWeakReference;
    private Context context;
    private View view;
    private int width;
    private int height;
    private int newWidth;
    private int newHeight;
    private int animationStage;
    private ImageView imgLogo;
    private boolean animationRunning;
    private int bitmapWidth;
    private int bitmapHeight;
    private int bounceIcon;
    private Handler handler;
    private LogoAnimationListener animationListener;
    private TranslateAnimation translateAnimation;
    private DisplayMetrics displayMetrics;

    /**
     * Only this constructor builds the logo, handler and listener that startAnimation depends on.
     */
    public ScreenSaverOverlay(final Context context, int bounceIcon) {
        super(context);
        homeScreenWeakReference = new WeakReference<Context>(context);
        this.context = homeScreenWeakReference.get();
        animationRunning = false;
        this.bounceIcon = bounceIcon;
        initializeLayout();
    }

    public ScreenSaverOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        homeScreenWeakReference = new WeakReference<Context>(context);
        this.context = homeScreenWeakReference.get();
    }

    public void initializeLayout() {
        findViews();
        setLogoProperties();
        initVariables();
        // Set after initVariables, but these are read only later in the layout callback; 78 / 2
        // gives 39 in integer division.
        bitmapWidth = 78;
        bitmapHeight = 78;
    }

    private void initVariables() {
        handler = new Handler();
        animationListener = new LogoAnimationListener();
        displayMetrics = getContext().getResources().getDisplayMetrics();
    }

    private void setLogoProperties() {
        imgLogo.setBackgroundColor(Color.TRANSPARENT);
        imgLogo.setImageResource(bounceIcon);
    }

    private void findViews() {
        view = ((Activity) context).getLayoutInflater().inflate(R.layout.screen_saver, this);
        imgLogo = view.findViewById(R.id.screenSaverLogo);
    }

    public void startImageAnimation(final TranslateAnimation translate) {
        handler.post(() -> {
            if (translate != null) {
                // Each leg lasts 600 ms, and fill-after keeps the logo at the leg's end point,
                // where the next leg starts.
                translate.setDuration(600);
                translate.setFillAfter(true);
                translate.setFillEnabled(true);
                translate.setAnimationListener(animationListener);
                imgLogo.startAnimation(translate);
            }
        });
    }

    public void stopAnimation() {
        try {
            if (imgLogo != null) {
                // Cleared before clearAnimation and cancel, so any end callback they cause returns
                // in the listener without chaining a new leg.
                animationRunning = false;
                imgLogo.clearAnimation();
                if (translateAnimation != null) {
                    translateAnimation.cancel();
                    // Stage 5 matches no case in the listener's switch.
                    animationStage = 5;
                }
                Logger.logInfo(TAG, "Stopping Animation...");
            }
        } catch (Exception e) {
            Logger.logError(TAG, "<< stopAnimation >> :: " + e );
        }
    }

    /**
     * The layout listener removes itself on the first global layout pass, which computes the
     * extents and starts from stage 1.
     */
    public void startAnimation() {
        try {
            ViewTreeObserver vto = view.getViewTreeObserver();
            // If the observer is no longer alive, nothing is registered and the logo never starts
            // moving.
            if (vto.isAlive())
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        newWidth = pxToDp(view.getWidth());
                        newHeight = pxToDp(view.getHeight());
                        imgLogo.setVisibility(VISIBLE);
                        animationRunning = true;
                        animationStage = 1;
                        // Example: a 720 x 1280 px view at xdpi 320 converts to 360 x 640.
                        // Subtracting 39 gives a width of 321 and a height of 601, so leg one runs
                        // from (0,0) to (321,-601).
                        width = newWidth - bitmapWidth / 2;
                        height = newHeight - bitmapHeight / 2;
                        translateAnimation = new TranslateAnimation(
                                0, width, 0, -height);
                        startImageAnimation(translateAnimation);
                    }
                });
        } catch (Exception e) {
            Logger.logError(TAG, "<< startAnimation >> " + e);
        }
    }

    /**
     * Divides by xdpi over the default density of 160 and rounds: 720 px at xdpi 320 gives 720 /
     * 2.0 = 360.
     */
    public int pxToDp(int px) {
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private class LogoAnimationListener implements TranslateAnimation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Stops the chain once stopAnimation has cleared the flag.
            if (!animationRunning) {
                return;
            }
            switch (animationStage) {
                case 1:
                    // With the sample 321 and 601, the legs run (321,-601)→(642,0), then
                    // (642,0)→(321,601), then (321,601)→(0,0), then stage 4 restarts leg one.
                    animationStage = 2;
                    translateAnimation = new TranslateAnimation(width, width * 2, -height, 0);
                    break;
                case 2:
                    animationStage = 3;
                    translateAnimation = new TranslateAnimation(width * 2, width, 0, height);
                    break;
                case 3:
                    animationStage = 4;
                    translateAnimation = new TranslateAnimation(width, 0, height, 0);
                    break;
                case 4:
                    animationStage = 1;
                    translateAnimation = new TranslateAnimation(0, width, 0, -height);
                    break;
            }
            startImageAnimation(translateAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Logger.logDebug(TAG, "onAnimationRepeat");
        }
    }
}
