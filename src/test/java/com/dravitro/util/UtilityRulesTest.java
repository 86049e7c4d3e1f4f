package com.dravitro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dravitro.customization.base.CredentialValidationResult;
import com.dravitro.customization.base.CredentialValidationResult.CredentialValidation;
import com.dravitro.customization.base.CredentialValidationResult.CustomerCredentialType;
import com.dravitro.customization.impl.Customization;
import com.velvatra.mcommerce.enums.Symbology;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilityRulesTest {

    /** A typed loyalty card ends in a UPC/EAN check digit: missing, it is added; wrong, the card is refused; the rewards call gets the card without it. */
    @Test
    public void loyaltyCheckDigit() {
        Context context = RuntimeEnvironment.getApplication();
        CredentialValidationResult corrected = Customization.validateCredential(context, "44001234567");
        assertEquals(CustomerCredentialType.CORRECTED_CARD, corrected.getCredentialType());
        assertEquals("440012345674", corrected.getCorrectedCredential());
        assertEquals(CustomerCredentialType.LOYALTY_CARD,
                Customization.validateCredential(context, "440012345674").getCredentialType());
        assertEquals(CredentialValidation.INVALID_CHECKDIGIT,
                Customization.validateCredential(context, "440012345675").getValidationType());

        assertEquals(2, Utility.calculateLoyaltyCodeCheckDigit("03600029145")); // UPC-A 036000291452
        assertEquals(1, Utility.calculateLoyaltyCodeCheckDigit("400638133393")); // EAN-13 4006381333931
        assertEquals("44001234567", Utility.removeCheckDigit(context, "440012345674"));
        assertEquals("440012345675", Utility.removeCheckDigit(context, "440012345675"));
    }

    /** Versions before 7.2 (and unreadable ones) are old: the user goes through tutorial and registration again. */
    @Test
    public void versionsBeforeSuite72AreOld() {
        assertTrue(Utility.oldVersionLessThanSuite72("7.1.9"));
        assertTrue(Utility.oldVersionLessThanSuite72("6.10"));
        assertTrue(Utility.oldVersionLessThanSuite72("unknown"));
        assertFalse(Utility.oldVersionLessThanSuite72("7.2"));
        assertFalse(Utility.oldVersionLessThanSuite72("7.10.1"));
        assertFalse(Utility.oldVersionLessThanSuite72("23.20.00"));
    }

    /** The backend version compares number by number: 21.10 is newer than the 21.4.0 that a trip start with terms needs, 21.3 is older. */
    @Test
    public void backendVersionComparesEachNumber() {
        AppSettings.getInstance().setBackendReleaseVersion("21.10");
        assertTrue(AppSettings.getInstance().isRequiredBackendVersion("21.4.0"));
        AppSettings.getInstance().setBackendReleaseVersion("21.3");
        assertFalse(AppSettings.getInstance().isRequiredBackendVersion("21.4.0"));
    }

    /** The store network is recognised whatever quotes or letter case Android reports; addresses are checked as IPv4. */
    @Test
    public void wifiNameAndAddressRules() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Utility.wifiNameCheck(context, "\"ScanItStore\"", "scanitstore"));
        assertFalse(Utility.wifiNameCheck(context, "ScanItStore2", "ScanItStore"));
        assertFalse(Utility.wifiNameCheck(context, "", ""));
        assertEquals("ScanItStore", Utility.getWifiName("\"ScanItStore\""));

        assertEquals("192.168.0.1", Utility.intToIp(0x0100A8C0));
        assertTrue(Utility.validateIpAddress("10.0.255.7"));
        assertFalse(Utility.validateIpAddress("256.1.1.1"));
        assertFalse(Utility.validateIpAddress("10.0.0"));
    }

    /** Wallet PINs may not be one repeated digit or a run up or down. */
    @Test
    public void weakPins() {
        assertTrue(Utility.isPasscodeSameValue("7777".toCharArray()));
        assertTrue(Utility.isPasscodeIncrementalValue("3456".toCharArray()));
        assertTrue(Utility.isPasscodeDecrementalValue("6543".toCharArray()));
        char[] ok = "1357".toCharArray();
        assertFalse(Utility.isPasscodeSameValue(ok) || Utility.isPasscodeIncrementalValue(ok)
                || Utility.isPasscodeDecrementalValue(ok));
    }

    /** Scanner symbology names map to the cart service's; survey pins count 20 characters without spaces. */
    @Test
    public void scanAndSurveyCodes() {
        assertEquals(Symbology.UPCEAN, Utility.getCurrentSymbology("EAN13_UPCA"));
        assertEquals(Symbology.CODE128, Utility.getCurrentSymbology("CODE128"));
        assertEquals(Symbology.UNKNOWN, Utility.getCurrentSymbology("QR"));
        assertTrue(Utility.isBarcodeAlphanumeric("A12B"));
        assertFalse(Utility.isBarcodeAlphanumeric("A 12"));

        assertTrue(Utility.isValidSurveyPin("ABCD EFGH 1234 5678 9012"));
        assertFalse(Utility.isValidSurveyPin("ABCD EFGH 1234 5678 901"));
    }

    /** Money shows two decimals rounded half up; coupon end dates show as month/day/year. */
    @Test
    public void moneyAndDates() {
        assertEquals("2.01", Utility.round(2.005));
        assertEquals("10.00", Utility.round(10));
        assertEquals("05/31/2024", Utility.formatDateForCoupons("2024-05-31"));
        assertEquals("soon", Utility.formatDateForCoupons("soon"));
        assertEquals("s***n@example.com", Utility.getMaskedEmail("shopn@example.com"));
    }

    /** Ending a trip forgets its checkout flags and totals, but not whether Bluetooth may be used. */
    @Test
    public void endedTripClearsCheckoutFlags() {
        Context context = RuntimeEnvironment.getApplication();
        Utility.setIsSetAside(true, context);
        Utility.setIsAgeRestricted(true, context);
        Utility.setSavings("1.50", context);
        Utility.setBluetoothAllowsApp(true, context);
        Utility.clearProximityPref(context);
        assertFalse(Utility.getIsSetAside(context));
        assertFalse(Utility.getIsAgeRestricted(context));
        assertEquals(null, Utility.getSavings(context));
        assertTrue(Utility.getIsBluetoothAllowsApp(context));
    }
}
