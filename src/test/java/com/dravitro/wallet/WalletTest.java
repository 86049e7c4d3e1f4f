/*
 * Drives the wallet's own screens through Robolectric against a WalletServer that each test starts
 * on a free port; setUp points the wallet's shared preference at that server. The helpers poll the
 * main looper, because server replies arrive on other threads, and read the topmost fragment of
 * WalletMainActivity to find the current screen. createWallet chains the setup screens and returns
 * the Intent of the next screen, which addCard then opens. State crosses steps through Preferences
 * and through the PaymentAccounts paid flag, which tearDown clears after every test.
 */
package com.dravitro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.api.PaymentAccounts;
import com.dravitro.wallet.activities.WalletMainActivity;
import com.dravitro.wallet.activities.WalletPaymentActivity;
import com.dravitro.wallet.activities.WalletPaymentCardsActivity;
import com.dravitro.wallet.loginradius.LoginRadius;
import com.dravitro.wallet.objects.LRLoginVO;
import com.dravitro.wallet.objects.PaymentCardObject;
import com.dravitro.wallet.utils.Preferences;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.PicassoProvider;
import com.telrovan.mcscan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.WalletServer;

/**
 * The wallet's jobs through its own screens, against the wallet server replacement in-process and
 * the sign-in and payment SDK stand-ins. The sign-in stand-in keeps its accounts for the whole
 * run, so each test registers its own e-mail address.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * The same password is used for creation, for e-mail login and for the delete-wallet
     * confirmation, so those flows agree.
     */
    private static final String PASSWORD = "Analytical1";
    /**
     * The PIN must have exactly four characters, because enterPin takes one substring per field.
     */
    private static final String PIN = "2580";

    private WalletServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port, which port() then reports for the URLs.
        server = WalletServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the address is stored before any screen opened later
        // reads it.
        app.getSharedPreferences("WALLET_PREF", 0).edit()
                .putString("WALLET_SERVER_ADDRESS", "http://127.0.0.1:" + server.port() + "/").commit();
        // A device starts the image loader's provider (from its library manifest) with the app;
        // Robolectric installs no providers, so the test does.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        // Card tests set the paid flag to true; resetting it here keeps the decline test correct
        // whatever order the tests run in.
        PaymentAccounts.setPaid(false);
        server.stop();
    }

    /** Runs the main looper and its clock until the condition holds; the server answers on other threads. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop gives up after 300 rounds: about 30 s of looper time and about 6 s of real
        // sleep.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            // Advancing the looper clock runs the callbacks that server replies post, including
            // delayed ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives the server and network threads time to deliver before the next
            // check.
            Thread.sleep(20);
        }
        // The condition is checked once more after the last round, so a timeout fails here rather
        // than in a later step.
        assertTrue(condition.getAsBoolean());
    }

    /** The screen on top: the wallet adds its fragments over each other. */
    private static View top(Activity activity) {
        // The cast means this helper works only on WalletMainActivity; the last fragment in the
        // list is treated as the visible one.
        List<androidx.fragment.app.Fragment> fragments = ((WalletMainActivity) activity).getSupportFragmentManager().getFragments();
        // The result is null while no fragment has been added yet, which await treats as not
        // ready.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1).getView();
    }

    private static View await(Activity activity, int id) throws InterruptedException {
        // The id must be inside the topmost fragment; a match in a fragment lower in the stack
        // does not count.
        waitUntil(() -> top(activity) != null && top(activity).findViewById(id) != null);
        return top(activity);
    }

    /**
     * The view under the id must be a TextView, or the cast fails.
     */
    private static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void click(View screen, int id) {
        // performClick runs the listener at once on the test thread.
        screen.findViewById(id).performClick();
        // Advancing 1.6 s lets tasks that a click posts with a delay run before the next step
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    private static void enterPin(View screen, String pin) {
        // The four digits go into these fields in order, one character each.
        int[] ids = {R.id.edit_p1, R.id.edit_p2, R.id.edit_p3, R.id.edit_p4};
        for (int i = 0; i < 4; i++)
            type(screen, ids[i], pin.substring(i, i + 1));
        click(screen, R.id.button_next);
    }

    /** The security questions screen: the answer fields are views 100 and 101. */
    private static void answerQuestions(Activity activity) throws InterruptedException {
        View questions = await(activity, 101);
        // Creation and both login paths use this helper, so the answers given at login always
        // match those stored at creation.
        type(questions, 100, "Rex");
        type(questions, 101, "London");
        click(questions, R.id.btnNext);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is null when there is no dialog, the dialog is hidden or it has no message
        // view, so callers can poll for a dialog appearing.
        View message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tvMessage);
        return message == null ? null : ((TextView) message).getText().toString();
    }

    /** Taps OK on the dialog on top; its reply goes through the main looper. */
    private static void confirm() {
        // This assumes a dialog with an OK button exists; with none, it throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // idle runs only tasks that are due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through creation to a visible, resumed state, so its first
        // screen is attached.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates a wallet through the setup screens; returns the add-payment screen it opens. */
    private Intent createWallet(String email) throws InterruptedException {
        return createWallet(email, false);
    }

    /** The same; a migrated account is told its wallet needs an update and goes on with "Enter New PIN". */
    private Intent createWallet(String email, boolean migrated) throws InterruptedException {
        // Opening with no intent reaches the welcome screen only when no login is stored on the
        // device.
        WalletMainActivity main = open(WalletMainActivity.class, null);
        click(await(main, R.id.button_create_new_wallet), R.id.button_create_new_wallet);
        View form = await(main, R.id.edit_first_name);
        type(form, R.id.edit_first_name, "Ada");
        type(form, R.id.edit_last_name, "Lovelace");
        type(form, R.id.edit_email_address, email);
        type(form, R.id.edit_password, PASSWORD);
        type(form, R.id.edit_confirm_password, PASSWORD);
        click(form, R.id.button_create_wallet);
        // Only a migrated account sees the extra screen with this button before the PIN screens.
        if (migrated)
            click(await(main, R.id.button_enterpin), R.id.button_enterpin);
        enterPin(await(main, R.id.edit_p1), PIN);
        // The second PIN screen is recognised by its confirm text and repeats the same PIN.
        enterPin(await(main, R.id.text_confirm_pin), PIN);
        answerQuestions(main);
        // A finishing activity marks the end of setup; only after that is its started intent read.
        waitUntil(main::isFinishing);
        // The result is the intent that WalletMainActivity started, which the createWallet test
        // checks points at the add-payment screen.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Adds a card on the add-payment screen; returns the screen. */
    private WalletPaymentActivity addCard(Intent addPayment, String number) throws InterruptedException {
        return addCard(addPayment, number, "12-2030");
    }

    /** The same with the expiry date given. */
    private WalletPaymentActivity addCard(Intent addPayment, String number, String expiry) throws InterruptedException {
        WalletPaymentActivity payment = open(WalletPaymentActivity.class, addPayment);
        // The first tap on this id opens the card form; the same id on the form submits it later.
        click(payment.findViewById(R.id.wallet_view_holder), R.id.button_add_card);
        waitUntil(() -> payment.findViewById(R.id.edit_cardnumber) != null);
        // The holder is looked up again because its contents have changed to the form.
        View form = payment.findViewById(R.id.wallet_view_holder);
        type(form, R.id.edit_nickname, "Travel");
        type(form, R.id.edit_cardnumber, number);
        type(form, R.id.edit_cvv, "123");
        type(form, R.id.edit_mmyy, expiry);
        type(form, R.id.edit_zipcode, "02110");
        click(form, R.id.button_add_card);
        // Success finishes the screen and failure shows a dialog; waiting for either lets each
        // test assert which one happened.
        waitUntil(() -> payment.isFinishing() || dialogMessage() != null);
        return payment;
    }

    /** The cards the cards screen shows once its list has loaded. */
    private static List<PaymentCardObject> cards(WalletPaymentCardsActivity cards) throws InterruptedException {
        // One of the two views becomes visible once loading ends; before that, neither is shown.
        waitUntil(() -> cards.findViewById(R.id.linear_cards).isShown() || cards.findViewById(R.id.linear_nocards).isShown());
        // When the no-cards view is shown, an empty list is returned instead of the activity's
        // list.
        return cards.findViewById(R.id.linear_cards).isShown() ? cards.getPaymentCardsList() : List.of();
    }

    @Test
    public void createWallet() throws Exception {
        Intent next = createWallet("create@example.com");

        assertEquals(WalletPaymentActivity.class.getName(), next.getComponent().getClassName());
        // The 0 default would show that the extra was missing.
        assertEquals(101, next.getIntExtra("fragmentValue", 0));
        assertEquals("create@example.com", Preferences.getLRLoginData(app).getLrProfile().getEmailInfo().getEmailAddress());
        assertTrue(Preferences.isCustomerExists(app));
    }

    /** An account carried over from the earlier wallet sets a new PIN, and logs in with it. */
    @Test
    public void migratedAccountSetsNewPin() throws Exception {
        OkHttpClient http = new OkHttpClient();
        String api = "http://127.0.0.1:" + server.port() + "/wallet/api/";
        // A sott value must be fetched first and passed with the register call.
        String sott = JsonParser.parseString(http.newCall(new Request.Builder().url(api + "sott").build()).execute()
                .body().string()).getAsJsonObject().get("sottValue").getAsString();
        // The body comes from the app's own builder, so it has the same shape as a normal
        // registration, plus the migration flag.
        JsonObject old = LoginRadius.getRegistrationPostData("Ada", "Lovelace", "moved@example.com", PASSWORD, new JsonObject(), false, "1111");
        // The builder's output must already contain CustomFields, or this call throws.
        old.getAsJsonObject("CustomFields").addProperty("isMigrated", true);
        // The reply body is not read, only closed.
        http.newCall(new Request.Builder().url(api + "register?sott=" + sott)
                .post(RequestBody.create(old.toString(), MediaType.get("application/json"))).build()).execute().close();

        createWallet("moved@example.com", true);
        // After setup, a stored login makes the wallet open on the PIN screen, which is recognised
        // by its forgot-PIN button.
        WalletMainActivity main = open(WalletMainActivity.class, null);
        enterPin(await(main, R.id.button_forgot_pin), PIN);
        waitUntil(main::isFinishing);

        assertEquals(WalletPaymentCardsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the wallet, chooses "I have a wallet" and logs in with this e-mail and the password. */
    private WalletMainActivity logInWithEmail(String email) throws Exception {
        WalletMainActivity main = open(WalletMainActivity.class, null);
        // The welcome screen appears because the caller has cleared the stored login or never had
        // one.
        click(await(main, R.id.button_have_wallet), R.id.button_have_wallet);
        View login = await(main, R.id.button_login);
        type(login, R.id.edit_email_address, email);
        type(login, R.id.edit_password, PASSWORD);
        click(login, R.id.button_login);
        // The activity is returned without waiting, so callers decide which screen to wait for
        // next.
        return main;
    }

    @Test
    public void logInByEmail() throws Exception {
        createWallet("email@example.com");
        // The token from registration is kept to show that logging in issues a new one.
        String registeredSession = Preferences.getLRLoginData(app).getSessionToken();
        // Clearing the stored login sends the wallet to the welcome screen instead of the PIN
        // screen.
        Preferences.setLRLoginData(app, null);

        WalletMainActivity main = logInWithEmail("email@example.com");
        answerQuestions(main);
        waitUntil(main::isFinishing);

        assertEquals(WalletPaymentCardsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        LRLoginVO login = Preferences.getLRLoginData(app);
        assertEquals("email@example.com", login.getLrProfile().getEmailInfo().getEmailAddress());
        assertNotEquals(registeredSession, login.getSessionToken());
    }

    /** An account registered without security answers gets an empty questions screen; Next tells of the error. */
    @Test
    public void logInByEmailWithoutQuestions() throws Exception {
        String sott = WalletAccount.call("GET", "http://127.0.0.1:" + server.port() + "/wallet/api/sott", null, null).get("sottValue").getAsString();
        // An array lets the handler lambda set the flag from the main looper.
        boolean[] registered = {false};
        // Registration goes through the app's LoginRadius call with no security answers; any
        // message to the handler sets the flag, success or not.
        LoginRadius.instance().registerUser(app, LoginRadius.getRegistrationPostData("Ada", "Lovelace", "noq@example.com", PASSWORD, new JsonObject(), false, PIN),
                sott, new Handler(Looper.getMainLooper(), msg -> registered[0] = true));
        waitUntil(() -> registered[0]);

        WalletMainActivity main = logInWithEmail("noq@example.com");
        // The reset button identifies the questions screen, since this account has no answer
        // fields.
        View questions = await(main, R.id.btnResetSecQ);
        click(questions, R.id.btnNext);

        assertEquals(app.getString(R.string.unexpected_error), ((TextView) questions.findViewById(R.id.tvError)).getText().toString());
    }

    @Test
    public void logInByPin() throws Exception {
        createWallet("pin@example.com");
        // The token from setup is kept to show that a PIN login replaces it.
        String accessToken = Preferences.getAccessToken(app);

        WalletMainActivity main = open(WalletMainActivity.class, null);
        enterPin(await(main, R.id.button_forgot_pin), PIN);
        waitUntil(main::isFinishing);

        assertEquals(WalletPaymentCardsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(accessToken, Preferences.getAccessToken(app));
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        createWallet("wrongpin@example.com");
        String accessToken = Preferences.getAccessToken(app);

        WalletMainActivity main = open(WalletMainActivity.class, null);
        View pinScreen = await(main, R.id.button_forgot_pin);
        // This PIN differs from the registered one only in its last digit.
        enterPin(pinScreen, "2581");
        TextView inline = pinScreen.findViewById(R.id.text_error_info);
        // The error may come as a dialog or as inline text, so either one ends the wait.
        waitUntil(() -> dialogMessage() != null || inline.getText().length() > 0);

        // A dialog takes precedence when both are present.
        String shown = dialogMessage() != null ? dialogMessage() : inline.getText().toString();
        assertEquals("The PIN you entered is incorrect.", shown);
        assertFalse(main.isFinishing());
        // An unchanged token shows that the refused PIN did not sign the user in again.
        assertEquals(accessToken, Preferences.getAccessToken(app));
    }

    @Test
    public void addCardIsDeclinedWithoutPaidAccount() throws Exception {
        // setPaid(true) is absent here; the test relies on tearDown having left the flag false.
        Intent addPayment = createWallet("declined@example.com");

        WalletPaymentActivity payment = addCard(addPayment, "4111111111111111");

        assertFalse(payment.isFinishing());
        assertEquals(app.getString(R.string.add_card_fail_message), dialogMessage());
        // A freshly opened cards screen loads from the server, so it shows whether the card was
        // stored.
        assertTrue(cards(open(WalletPaymentCardsActivity.class, null)).isEmpty());
    }

    @Test
    public void addCard() throws Exception {
        Intent addPayment = createWallet("card@example.com");
        // The flag is set after wallet creation and before the card is added.
        PaymentAccounts.setPaid(true);

        assertTrue(addCard(addPayment, "4111111111111111").isFinishing());

        List<PaymentCardObject> list = cards(open(WalletPaymentCardsActivity.class, null));
        assertEquals(1, list.size());
        assertEquals("Visa", list.get(0).getCardType());
        assertEquals("1111", list.get(0).getCardNumber());
        // The only card is the default one.
        assertTrue(list.get(0).isDefaultflag());
    }

    @Test
    public void addCardWithoutExpiryIsRefused() throws Exception {
        Intent addPayment = createWallet("noexpiry@example.com");
        PaymentAccounts.setPaid(true);

        // An empty expiry is passed to the overload that takes a date.
        WalletPaymentActivity payment = addCard(addPayment, "4111111111111111", "");

        assertFalse(payment.isFinishing());
        assertEquals(app.getString(R.string.wallet_error_payment_card_info), dialogMessage());
        assertTrue(cards(open(WalletPaymentCardsActivity.class, null)).isEmpty());
    }

    @Test
    public void setDefaultCard() throws Exception {
        Intent addPayment = createWallet("default@example.com");
        PaymentAccounts.setPaid(true);
        // Both cards use the same add-payment intent; each call opens a new payment screen.
        addCard(addPayment, "4111111111111111");
        addCard(addPayment, "5555555555554444");
        WalletPaymentCardsActivity cards = open(WalletPaymentCardsActivity.class, null);
        // The first card added is the default one.
        assertTrue(cards(cards).get(0).isDefaultflag());

        ListView list = cards.findViewById(R.id.list_payment_cards);
        // Row 1 is taken to be the second card; this relies on the list rows following the order
        // of getPaymentCardsList.
        list.getChildAt(1).findViewById(R.id.check_default).performClick();
        waitUntil(() -> cards.getPaymentCardsList().get(1).isDefaultflag());

        // Moving the default clears it from the first card, so only one card is the default.
        assertFalse(cards.getPaymentCardsList().get(0).isDefaultflag());
        assertEquals("MasterCard", cards.getPaymentCardsList().get(1).getCardType());
    }

    @Test
    public void deleteCard() throws Exception {
        Intent addPayment = createWallet("delete@example.com");
        PaymentAccounts.setPaid(true);
        addCard(addPayment, "4111111111111111");
        WalletPaymentCardsActivity cards = open(WalletPaymentCardsActivity.class, null);
        assertEquals(1, cards(cards).size());

        ListView list = cards.findViewById(R.id.list_payment_cards);
        // Delete asks for confirmation first; confirm taps OK on that dialog.
        list.getChildAt(0).findViewById(R.id.button_delete).performClick();
        confirm();
        waitUntil(() -> app.getString(R.string.wallet_alert_delete_card_success).equals(dialogMessage()));

        // The same activity is polled again, and it must now show its no-cards view.
        assertTrue(cards(cards).isEmpty());
    }

    @Test
    public void deleteWallet() throws Exception {
        createWallet("gone@example.com");
        WalletPaymentCardsActivity cards = open(WalletPaymentCardsActivity.class, null);
        // The list is waited for, and its result ignored, so that loading ends before the dialog
        // opens.
        cards(cards);

        cards.showDeleteWalletDialog();
        // The first OK opens a password dialog; the second OK submits the password typed into it.
        confirm();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_password)).setText(PASSWORD);
        confirm();
        // The success message includes the account's e-mail address.
        waitUntil(() -> app.getString(R.string.delete_wallet_success_msg, "gone@example.com").equals(dialogMessage()));

        assertNull(Preferences.getLRLoginData(app));
        // Both the stored login and the customer flag are cleared locally.
        assertFalse(Preferences.isCustomerExists(app));
    }
}
