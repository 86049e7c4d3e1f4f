// Stand-in for the sign-in SDK (LoginRadius, com.loginradius.androidsdk): only what the app calls.
package com.loginradius.androidsdk.response.userprofile;

import com.loginradius.androidsdk.response.login.Profile;

/** The full profile; the app only passes it on. */
public class LoginRadiusUltimateUserProfile extends Profile {
}
