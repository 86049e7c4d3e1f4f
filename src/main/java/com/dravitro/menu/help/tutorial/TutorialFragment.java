/*
 * Shows a three-page tutorial: a ViewPager of pages, with a title and description above it, a row
 * of three indicator circles, left and right arrows, and a get-started button. onCreateView finds
 * the views, sets up the pager, reads the saved and installed app versions, and then shows page 0.
 * Arrow clicks and the pager's scroll callback both update currentPage and call setPageContents.
 * That method, through showPage, recolours the indicator, sets the page text, tags analytics and
 * uploads a screenshot once per page. The intentSource argument decides whether get-started is
 * shown and whether it moves on in registration or finishes the activity.
 */
package com.dravitro.menu.help.tutorial;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravitro.analytics.AXAAnalytics;
import com.dravitro.listadapters.IntroductionPagerAdapter;
import com.dravitro.registration.RegistrationFragmentListener;
import com.dravitro.util.AppSettings;
import com.dravitro.util.CircleView;
import com.dravitro.util.Logger;
import com.dravitro.util.TripStatus;
import com.dravitro.util.Utility;
import com.telrovan.mcscan.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This class display tutorial to user
 *
 */

public class TutorialFragment extends Fragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private static final String TAG = TutorialFragment.class.getSimpleName();

	/**
	 * Set in setPageContents so each page's screenshot is uploaded at most once per fragment
	 * instance, even though onPageScrolled calls setPageContents on every scroll callback.
	 */
	private boolean tutorial1uploaded = false;
	private boolean tutorial2uploaded = false;
	private boolean tutorial3uploaded = false;

	private Context context;
	private View view;
	private TextView tutorialDescriptionOne;
	private TextView tutorialTitle;
	private TextView tutorialGetStarted;
	/**
	 * Filled by setAppVersion and compared with savedAppVersion when page index 2 is shown; it
	 * stays null if the package lookup fails.
	 */
	private String currentAppVersion;

	private RegistrationFragmentListener registrationFragmentListener;
	/**
	 * Read from the "intentfrom" argument in onCreate. 0 shows the get-started button and wires
	 * its click listener; 1 hides it.
	 */
	private int intentSource;
	private LinearLayout tutorialIndicatorLin;

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private ImageView rightArrow;
	private ImageView leftArrow;
	
	/**
	 * Index of the page on screen. Arrow clicks move it by one and onPageScrolled overwrites it
	 * with the pager's position.
	 */
	private int currentPage;
	/**
	 * Version stored in AppSettings by an earlier run; tagPageViewed treats the value "unknown" as
	 * having no stored version.
	 */
	private String savedAppVersion;

	/**
	 * Stores intentFrom in the arguments Bundle so onCreate can read it back, even after the
	 * framework recreates the fragment.
	 */
	public static final TutorialFragment newInstance(int intentFrom) {

		Bundle bundle = new Bundle();
		bundle.putInt("intentfrom", intentFrom);
		TutorialFragment tutorialFragment = new TutorialFragment();
		tutorialFragment.setArguments(bundle);
		return tutorialFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
		try {
			// If the host activity does not implement the listener, the cast exception is logged
			// and the listener stays null; only this overload sets the context field.
			registrationFragmentListener = (RegistrationFragmentListener) getActivity();

		} catch (Exception ex) {
			Logger.logError(TAG, "ERROR : " + ex);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			registrationFragmentListener = (RegistrationFragmentListener) getActivity();
		} catch (Exception ex) {
			Logger.logError(TAG, "ERROR : " + ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing argument defaults to 0, the registration flow.
		intentSource = getArguments().getInt("intentfrom", 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActivity().getActionBar().hide();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hidden again on every resume, because returning to the activity can bring the action bar
		// back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActivity().getActionBar().hide();

		// The "from_more" tag is "no" only for intentSource 0; the "in_trip" tag reflects the trip
		// status in AppSettings.
		Map<String, String> tags = new HashMap<String, String>();
		// [from_more] set: yes/no
		if (intentSource == 0)
			tags.put("from_more", "no");
		else
			tags.put("from_more", "yes");

		// [in_trip] set: yes/no
		if (AppSettings.getInstance().getTripStatus() == TripStatus.IN_TRIP)
			tags.put("in_trip", "yes");
		else
			tags.put("in_trip", "no");

		Utility.tagEvent("tutorial", tags);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view field is assigned before findViews because setPage looks up the indicator
		// circles through this field. setAppVersion must run before page index 2 can be shown.
		view = inflater.inflate(R.layout.tutorial, container, false);
		findViews(view);
		checkTutFragment();
		setUpViewPager(view);
		setAppVersion();
		setPageContents(0);
		return view;
	}

	private void checkTutFragment() {

		if (intentSource == 1) {
			tutorialGetStarted.setVisibility(View.INVISIBLE);
		} else if (intentSource == 0) {
			tutorialGetStarted.setOnClickListener(this);
		}
	}

	private void setAppVersion() {

		// getting saved app version
		savedAppVersion = AppSettings.getInstance().getApplicationVersion(
				context);
		try {
			currentAppVersion = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			Logger.logError(TAG, "ERROR : " + ex);
		}
	}

	/**
	 * The adapter gets a page count of 3. An offscreen limit of 3 is at least the two neighbours
	 * any page has, so all three pages stay alive.
	 */
	private void setUpViewPager(View view) {

		viewPager = (ViewPager) view.findViewById(R.id.tutorial_viewpager);
		viewPager.addOnPageChangeListener(this);
		pagerAdapter = new IntroductionPagerAdapter(getChildFragmentManager(),
				3);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(3);
	}

	private void findViews(View view) {

		tutorialDescriptionOne = (TextView) view
				.findViewById(R.id.tutorial_description_one);
		tutorialTitle = (TextView) view.findViewById(R.id.tutorial_title);
		tutorialGetStarted = (TextView) view
				.findViewById(R.id.tutorial_getstarted);
		tutorialIndicatorLin = (LinearLayout) view
				.findViewById(R.id.tutorial_indicator);
		leftArrow = (ImageView) view.findViewById(R.id.img_left_arrow);
		rightArrow = (ImageView) view.findViewById(R.id.img_right_arrow);
		addPageIndicator();
		setPage(0);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
	}

	/**
	 * Adds three circles with ids 1000, 1001 and 1002, so setPage can find them by id. Each is
	 * 20×20 px with equal weight; the side margins are 5 less than page_indicator_margin, e.g. a
	 * margin of 12 gives 7 at the sides and 12 above and below.
	 */
	void addPageIndicator() {

		int selColor = ContextCompat.getColor(getActivity(),
				R.color.page_ind_color1);
		for (int ctr = 0; ctr < 3; ctr++) {
			CircleView circleView = new CircleView(getActivity());
			circleView.setCircleColor(selColor);
			circleView.setId(1000 + ctr);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,
					20, 1.0f);
			int margin = (int) getResources().getDimension(
					R.dimen.page_indicator_margin);
			params.setMargins(margin - 5, margin, margin - 5, margin);
			circleView.setLayoutParams(params);
			tutorialIndicatorLin.addView(circleView);
		}
	}

	/**
	 * Colours the circle for pageNum dark and the rest light. For example, pageNum 1 darkens id
	 * 1001 and lightens 1000 and 1002; an index outside 0..2 leaves all three light.
	 */
	void setPage(int pageNum) {

		for (int ctr = 0; ctr < 3; ctr++)
		{
			int color;
			if (ctr == pageNum)
			{
				color = ContextCompat.
						getColor(getActivity(), R.color.tutorial_indicator);
			}
			else
			{
				color = ContextCompat.
						getColor(getActivity(), R.color.tutorial_indicator_light);
			}
			CircleView circleView = (CircleView) view.findViewById(1000 + ctr);
			if (circleView != null) {
				circleView.setCircleColor(color);
			}
		}
	}

	public void tagTutorialClose() {

		Map<String, String> tags = new HashMap<String, String>();
		// page_closed is 1-based, so current item 0 is reported as "1".
		tags.put("page_closed",
				String.valueOf(viewPager.getCurrentItem() + 1));
		tags.put("get_started", "no");
		Utility.tagEvent("tutorial", tags);
	}

	/**
	 * Indices outside 0..2 change nothing.
	 */
	private void setPageContents(int currentPage) {

		switch (currentPage) {

		case 0:
			showPage(0);
			Logger.logError(TAG, "Tutorial 1");
			if(!tutorial1uploaded){
				AXAAnalytics.uploadScreenshot("App Tutorial 1 Screen");
				tutorial1uploaded = true;
			}
			break;

		case 1:
			showPage(1);
			Logger.logError(TAG, "Tutorial 2");
			if(!tutorial2uploaded){
				AXAAnalytics.uploadScreenshot("App Tutorial 2 Screen");
				tutorial2uploaded = true;
			}
			break;

		case 2:
			showPage(2);
			Logger.logError(TAG, "Tutorial 3");
			if(!tutorial3uploaded){
				AXAAnalytics.uploadScreenshot("App Tutorial 3 Screen");
				tutorial3uploaded = true;
			}
			break;

		default:
			break;
		}
	}

	private void tagTut() {
		// The same map goes to both analytics calls, and page_viewed is always "1" here whatever
		// page is shown.
		Map<String, String> tags = new HashMap<String, String>();
		tags.put("page_viewed", "1");
		Utility.tagEvent("tutorial", tags);

		tags.put("page_viewed", "1");
		AXAAnalytics.logEvent("app_registration",
				"app_registration_tutorial", tags);
	}

	private void setTitleAndDescription(Spanned title, Spanned description) {
		tutorialTitle.setText(title);
		tutorialDescriptionOne.setText(description);
	}

	private void updateGetStartedVisibility() {
		if (intentSource == 0) {
			tutorialGetStarted.setVisibility(View.VISIBLE);
		} else {
			tutorialGetStarted.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * pageNum indexes three-element arrays, so it must be 0 to 2; setPageContents passes only
	 * those. The text set is chosen by Utility.isGHorMRorGC, then Utility.isSS, else the default.
	 * Html.fromHtml turns the font, b and br tags into styled spans.
	 */
	private void showPage(final int pageNum) {
		setPage(pageNum);
		if (Utility.isGHorMRorGC()) {
			final String[] titleStrings = {
					"Welcome to <font color='#E4002B'><b>SCAN IT!</b></font>",
					"Scan items <font color='#E0004D'><b>anywhere in store</b></font>",
					"Track <font color='#E0004D'><b>prices and checkout</b></font>" };
			final String[] descriptionStrings = {
					"Control your store shopping trip from the<br />palm of your hands.",
					"Scan items using your phone camera as you take them off the shelf.",
					"Save money while you shop using Price Check. <br/>Checkout from your Shopping Cart." };
			setTitleAndDescription(
					Html.fromHtml(titleStrings[pageNum]),
					Html.fromHtml(descriptionStrings[pageNum]));
		} else if (Utility.isSS()) {
			final String[] titleStrings = {
					"Welcome to <font color='#E0004D'><b>Scan It</b></font>",
					"Scan items <font color='#E4002B'><b>anywhere in store</b></font>",
					"Track <font color='#E4002B'><b>prices and checkout</b></font>" };
			final String[] descriptionStrings = {
					"Control your store shopping trip from the<br />palm of your hands.",
					"Scan items using your phone camera as you take them off the shelf.",
					"Save money while you shop using Price Check. <br/>Checkout from your Shopping Cart." };
			setTitleAndDescription(
					Html.fromHtml(titleStrings[pageNum]),
					Html.fromHtml(descriptionStrings[pageNum]));
		} else {
			final String[] titleStrings = {
					"Welcome to <font color='#F5A717'><b>SCAN IT!</b></font>",
					"Scan items <font color='#F5A717'><b>anywhere in store</b></font>",
					"Track <font color='#F5A717'><b>prices and checkout</b></font>" };
			final String[] descriptionStrings = {
					"Control your store shopping trip from the<br />palm of your hands.",
					"Scan items using your phone camera as you take them off the shelf.",
					"Save money while you shop using Price Check. <br/> Checkout from your Shopping Cart." };
			setTitleAndDescription(
					Html.fromHtml(titleStrings[pageNum]),
					Html.fromHtml(descriptionStrings[pageNum]));
		}
		// Runs after the title is set because on page index 2 it may replace that title.
		tagPageViewed(pageNum);
		updateGetStartedVisibility();
		
		// Tagging analytics events
		tagTut();
	}

	private void tagPageViewed(int pageNum) {

		// Shows the old-app message only when a version was saved before, it differs from the
		// installed one, and Utility.oldVersionLessThanSuite72 accepts the saved one.
		if (pageNum==2 && !"unknown".equals(savedAppVersion)
				&& !currentAppVersion.equals(savedAppVersion)
				&& Utility.oldVersionLessThanSuite72(savedAppVersion)) {

			tutorialTitle.setText(getResources().getString(
					R.string.tutorial_old_app_message));
		}
		Map<String, String> tags = new HashMap<String, String>();

		Utility.tagEvent("tutorial", tags);

		// Here page_viewed is the 0-based index, unlike page_closed in tagTutorialClose.
		tags.put("page_viewed", String.valueOf(pageNum));
		AXAAnalytics.logEvent("app_registration",
				"app_registration_tutorial", tags);
	}

	@Override
	public void onClick(View view) {
		// Matches the clicked view by reference against the three views that were given this
		// listener.
		if (view == rightArrow) {
			sRight();
		}
		if (view == leftArrow) {
			sLeft();
		}
		if (view == tutorialGetStarted) {
			sGetStarted();
		}

	}

	private void sGetStarted() {

		// Tagging analytics events
		tagTutorialClose();
		tagGetStarted();

		// In the registration flow the installed version is saved first, so a later run compares
		// against it. The listener is then asked which fragment follows position 0, and that
		// fragment is shown.
		if (intentSource == 0) {
			setCurrentAppVersion();
			int position = registrationFragmentListener.chooseFragmentAfter(0);
			registrationFragmentListener.showFragment(position);
		} else if (intentSource == 1) {
			registrationFragmentListener.finishActivity();
		}
	}

	private void sLeft() {

		// setCurrentItem triggers onPageScrolled, which overwrites currentPage with the pager's
		// position. onPageScrolled hides the left arrow on page 0 and the right arrow on page 2,
		// which keeps the index within 0..2.
		currentPage--;
		viewPager.setCurrentItem(currentPage);
		setPageContents(currentPage);
	}

	private void sRight() {

		currentPage++;
		viewPager.setCurrentItem(currentPage);
		setPageContents(currentPage);
	}

	private void tagGetStarted() {
		Map<String, String> tags = new HashMap<String, String>();
		// [get_started] set: yes/no
		tags.put("get_started", "yes");
		Utility.tagEvent("tutorial", tags);
		
		tags.put("get_started", "yes");
		AXAAnalytics.logEvent("app_registration",
				"app_registration_register_now_button", tags);
	}

	/**
	 * This method Sets current version of app to application settings
	 */
	private void setCurrentAppVersion() {
		try {
			currentAppVersion = getActivity()
					.getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(TAG, "ERROR : " + ex);
		}

		// Skipping null keeps a failed lookup from overwriting the stored version.
		if (currentAppVersion != null) {
			AppSettings.getInstance().setApplicationVersion(context,
					currentAppVersion);
		}
	}

	/**
	 * Called repeatedly while a page is dragged or settles, with position as the left-hand page.
	 * Every call re-runs setPageContents, so the text and analytics tags refresh each time, while
	 * the uploaded flags stop repeat screenshots. Arrow visibility follows: page 0 hides left,
	 * page 2 hides right, page 1 shows both.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		currentPage = position;
		setPageContents(currentPage);
		if(currentPage==1){
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
		if(currentPage==2){
			rightArrow.setVisibility(View.GONE);
			leftArrow.setVisibility(View.VISIBLE);
		}
		if(currentPage==0){
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
		}
		Logger.logError(TAG, "Tutorial :" + currentPage);
	}

	@Override
	public void onPageSelected(int position) {
		// Only logs; page handling happens in onPageScrolled.
		Logger.logInfo(TAG, "Page Scrolled : " + position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Logger.logInfo(TAG, "Page Scrolled : " + state);		
	}
}
