/*
 * Host callbacks fragments use to navigate between coded screens, set results or close.
 */
package com.dravitro.registration;

public interface RegistrationFragmentListener {

	void showFragment(int fragmentToShow);

	void setActivityResult(int result);

	void finishActivity();

	int chooseFragmentAfter(int currentFragment);
}
