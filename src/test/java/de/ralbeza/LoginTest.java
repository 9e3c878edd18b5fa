/*
 * Drives the login flow through its screens: onboarding started from the overview and ending at
 * the login, form validation, a successful and a refused login, two-factor codes sent by button
 * and by Enter, a two-factor request restored from a parcel, and registration in a WebView.
 * Helpers fill and submit the login form, read input errors, find the two-factor dialog by its
 * fragment tag, and search the logged analytics events. Asynchronous outcomes are awaited with
 * waitFor, which polls a condition, and the main looper is idled wherever posted UI work must run
 * before a check.
 */
package de.ralbeza;

import static de.ralbeza.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.ralbeza.activities.LoginActivity;
import de.ralbeza.activities.OnboardingActivity;
import de.ralbeza.activities.OverviewActivity;
import de.ralbeza.activities.RegisterActivity;
import io.github.dreierf.materialintroscreen.widgets.OverScrollViewPager;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The context used for analytics, accounts, permission grants and shortcuts.
     */
    private final CentralStation app = (CentralStation) RuntimeEnvironment.getApplication();

    /**
     * Builds a new LoginActivity, fills both fields and taps sign-in. It returns right after the
     * click, so callers wait for asynchronous outcomes themselves.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        return activity;
    }

    /**
     * Each logged event is a line of text. Matching the name plus a space keeps a name such as
     * tutorial_begin from matching a longer name that starts with it; the parameter may appear
     * anywhere in the line.
     */
    private boolean logged(String event, String parameter) {
        return FirebaseAnalytics.getInstance(app).getLoggedEvents().stream()
                .anyMatch(line -> line.startsWith(event + " ") && line.contains(parameter));
    }

    private static CharSequence error(Activity activity, int decorator) {
        return ((TextInputLayout) activity.findViewById(decorator)).getError();
    }

    /**
     * Null until the login shows the two-factor dialog, which the waits below rely on.
     */
    private static DialogFragment twoFactorDialog(LoginActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("2fa");
    }

    private static void enterCode(DialogFragment dialog, String code) {
        ((EditText) dialog.getDialog().findViewById(R.id.otp)).setText(code);
    }

    /**
     * The positive button is the dialog's sign-in action; its enabled state is what the
     * code-length checks read.
     */
    private static Button signIn(DialogFragment dialog) {
        return ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void onboardingFromTheOverviewLogsPagesAsksPermissionsAndEndsWithTheLogin() {
        // Clears events left by earlier tests, so the logged checks below see only this
        // onboarding.
        FirebaseAnalytics.getInstance(app).getLoggedEvents().clear();
        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class).setup().get();
        // With no login yet, the overview starts the onboarding at once.
        Intent started = shadowOf(overview).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), started.getComponent().getClassName());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, started).setup().get();
        ViewPager pager = ((OverScrollViewPager) onboarding.findViewById(R.id.view_pager_slides)).getOverScrollView();
        // Three slides; the checks below go through intro, then calendar, and last contacts.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(logged("tutorial_begin", "tutorial_page=intro"));

        View next = onboarding.findViewById(R.id.intro_next);
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(logged("tutorial_next_page", "tutorial_page=intro"));

        // The calendar slide asks for its permissions; once they are answered the pager goes on.
        next.performClick();
        // Still on slide 1, because the click only requested permissions; index 1 of the requested
        // pair is the write permission.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(onboarding).getLastRequestedPermission().requestedPermissions[1]);
        // The shadow grants the permissions and the result callback is then called by hand, which
        // together act as the system's answer to the request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        onboarding.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(logged("tutorial_grant_calender_access", "tutorial_page=calendar"));
        // The pager moves on in posted work, so the looper is idled before the index is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // Back moves one slide back instead of leaving; next then returns to the last slide, since
        // the calendar permissions are now granted.
        onboarding.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        next.performClick();
        assertEquals(2, pager.getCurrentItem());

        // A denied contacts permission on the last slide still ends with Done.
        next.performClick();
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(onboarding).getLastRequestedPermission().requestedPermissions[1]);
        onboarding.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After idling, the denied answer has still led on to the login activity.
        shadowOf(Looper.getMainLooper()).idle();

        Intent loginIntent = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // Feeding RESULT_OK back for the login intent makes the onboarding finish with RESULT_OK
        // itself.
        shadowOf(onboarding).receiveResult(loginIntent, Activity.RESULT_OK, null);
        assertTrue(onboarding.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());
    }

    @Test
    public void formChecksSendNothingThenGoodCredentialsLogIn() {
        // Empty fields each get the required error.
        LoginActivity activity = login("", "");
        assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.emailDecorator));
        assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.passwordDecorator));

        // A malformed address and a short password each get their own error; the form stays
        // visible and the session still needs a login, so nothing was sent.
        activity = login("anna.example.org", "abcd");
        assertEquals(activity.getString(R.string.error_invalid_email), error(activity, R.id.emailDecorator));
        assertEquals(activity.getString(R.string.error_invalid_password), error(activity, R.id.passwordDecorator));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
        assertTrue(CentralStation.session.isLoginRequired());

        LoginActivity good = login("anna@example.org", "geheim123");
        // The login finishes asynchronously, so the test polls until the activity is finishing.
        waitFor(good::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(good).getResultCode());
        assertTrue(CentralStation.session.isLoggedIn());
        // Key, user id, mail and selected account are all kept in the session's stored state after
        // the login.
        assertEquals("key-anna-7f3a", CentralStation.session.prefs.getString("key", null));
        assertEquals(17, CentralStation.session.getUserId());
        assertEquals("anna@example.org", CentralStation.session.getUserMail());
        assertEquals("acme", CentralStation.session.getSelectedAccount());

        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.cscp_account_type));
        // The login registers two accounts of the app's account type.
        assertEquals(2, accounts.length);
        // The first account's calendar sync is scheduled every 21600 seconds, that is six hours.
        assertEquals(21600L, ContentResolver.getPeriodicSyncs(accounts[0], "com.android.calendar").get(0).period);
        // A manual login does not permit automatic sync.
        assertFalse(ContentResolver.getSyncAutomatically(accounts[0], "com.android.calendar"));
        // The login publishes three dynamic launcher shortcuts.
        assertEquals(3, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
    }

    @Test
    public void refusedLoginShowsTheServersMessage() {
        LoginActivity activity = login("anna@example.org", "falsch123");
        // The error appears only once the answer to the login arrives, so the test waits for it;
        // the server's text is shown as it came.
        waitFor(() -> error(activity, R.id.passwordDecorator) != null);
        assertEquals("E-Mail-Adresse oder Passwort ist falsch", error(activity, R.id.passwordDecorator));
        // A refused login leaves the session still needing a login.
        assertTrue(CentralStation.session.isLoginRequired());

        // A stored account without its password is put into the email field.
        activity.onPasswordRequired("otto@example.org");
        assertEquals("otto@example.org", ((EditText) activity.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void twoFactorCodeIsCheckedThenLogsInAndOpensTheOverview() {
        // These credentials lead to a two-factor request instead of a direct login.
        LoginActivity activity = login("otto@example.org", "sicher456");
        waitFor(() -> twoFactorDialog(activity) != null);
        DialogFragment dialog = twoFactorDialog(activity);
        // Idling lets the dialog finish showing, so its button and fields exist.
        shadowOf(Looper.getMainLooper()).idle();

        // Sign-in is disabled for an empty code and for 1234567, and enabled for 12345678.
        assertFalse(signIn(dialog).isEnabled());
        enterCode(dialog, "1234567");
        assertFalse(signIn(dialog).isEnabled());
        enterCode(dialog, "12345678");
        assertTrue(signIn(dialog).isEnabled());

        // A wrong code keeps the dialog open and shows the wrong-code error on its input.
        enterCode(dialog, "000000");
        signIn(dialog).performClick();
        TextInputLayout otpDecorator = dialog.getDialog().findViewById(R.id.otpDecorator);
        waitFor(() -> otpDecorator.getError() != null);
        assertEquals(activity.getString(R.string.dialog_2fa_code_wrong), otpDecorator.getError());

        // Enter sends the code, as the button does.
        enterCode(dialog, "482913");
        View otp = dialog.getDialog().findViewById(R.id.otp);
        // A down and an up event are both dispatched, as a real Enter press sends them.
        otp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        otp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Success starts the overview and stores this user's key.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(OverviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("key-otto-91c2", CentralStation.session.prefs.getString("key", null));
    }

    @Test
    public void otpRequestSurvivesItsParcelAndOpensTheDialogPrefilled() {
        LoginActivity first = login("otto@example.org", "sicher456");
        waitFor(() -> twoFactorDialog(first) != null);
        // The dialog's arguments carry the pending login request as a Parcelable under the key
        // callback.
        SmartlockLogin.OtpLoginRequest request = twoFactorDialog(first).requireArguments().getParcelable("callback");

        Intent intent = new Intent(app, LoginActivity.class).putExtra("2fa", request);
        // Writing the intent to a parcel and reading it back checks that the request survives
        // marshalling with all it needs.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent restored = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // A new activity started with the restored request fills in the email and reopens the
        // two-factor dialog, and a code then completes the login.
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class, restored).setup().get();
        assertEquals("otto@example.org", ((EditText) second.findViewById(R.id.email)).getText().toString());
        DialogFragment dialog = twoFactorDialog(second);
        assertNotNull(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        enterCode(dialog, "482913");
        signIn(dialog).performClick();
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals("key-otto-91c2", CentralStation.session.prefs.getString("key", null));
    }

    @Test
    public void registrationLoadsTheSignUpPageAndEndsAtStatusOrOnBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.email_register_button).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        WebView page = findWebView(register);
        // The sign-up page is loaded with a locale query parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://service.example/anmelden?locale="));
        // A page inside the sign-up flow keeps the activity open; starting the status page
        // finishes it with RESULT_OK.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://service.example/anmelden/schritt2", null);
        assertFalse(register.isFinishing());
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://service.example/status", null);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        RegisterActivity cancelled = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Back instead finishes a second activity with RESULT_CANCELED.
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    /**
     * The WebView is taken as the first child of the content frame.
     */
    private static WebView findWebView(Activity activity) {
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
