/*
 * Runs the first-launch walkthrough: three slides (intro, calendar permissions, contacts
 * permissions), plus a fourth added later by a login callback. While the slides are built,
 * onCreate starts an automatic credential login whose outcome arrives through the LoginListener
 * methods. A successful login adds a welcome slide and makes Done finish with RESULT_OK. Otherwise
 * Done opens LoginActivity, passing along any pending 2FA request, and forwards that screen's OK
 * result. The currentPage field follows page changes and indexes PAGE_KEYS, so each analytics
 * event is tagged with the slide it happened on.
 */
package de.ralbeza.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.ralbeza.CentralStation;
import de.ralbeza.R;
import de.ralbeza.ShortcutHelper;
import de.ralbeza.SmartlockLogin;
import de.ralbeza.network.UserInfo;

import intro.IntroActivity;
import intro.SlideBuilder;

import io.github.dreierf.materialintroscreen.widgets.CustomViewPager;
import io.github.dreierf.materialintroscreen.widgets.OverScrollViewPager;

import java.util.Arrays;
import java.util.List;

/**
 * The suppression covers dereferences the IDE flags as possibly null, such as
 * getSupportActionBar() in onCreate.
 */
@SuppressWarnings({"ConstantConditions"})
public class OnboardingActivity extends IntroActivity implements CustomViewPager.OnPageChangeListener, SmartlockLogin.LoginListener{

    // Index i is the analytics key for slide i: the three slides added in onCreate are 0 to 2, and
    // "smartlock" is the slide a login callback appends.
    private static final String[] PAGE_KEYS = {"intro", "calendar", "contacts", "smartlock"};

    // Starts at 0 because the pager opens on the intro slide; only onPageSelected changes it.
    private int currentPage = 0;
    // Set only by onAccountLogin; onDonePressed reads it to pick between finishing directly and
    // opening the login screen.
    private boolean loginSucceeded = false;
    // Stays null unless onOtpRequired ran; it is then handed to LoginActivity so the user can
    // finish the second factor there.
    private SmartlockLogin.OtpLoginRequest pendingOtpRequest;

    @Override
    public void onDonePressed() {
        // Once auto-login has succeeded, no further login screen is needed and the caller gets OK
        // at once.
        if(loginSucceeded) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            // The "2fa" extra is added only when a second factor is pending, so LoginActivity sees
            // no extra on a plain login.
            if(pendingOtpRequest != null) loginIntent.putExtra("2fa", pendingOtpRequest);
            // The request code 1357 must match the check in onActivityResult, or the login result
            // would not close this screen.
            startActivityForResult(loginIntent, 1357);

            boolean calendar = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED);
            boolean contacts = (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED);

            // The completion event is logged only on this branch, so loginSucceeded is always
            // false here. The calendar and contacts flags are true only when both the read and the
            // write permission of that group are granted.
            CentralStation.session.logger.logTutorialComplete(PAGE_KEYS[currentPage], calendar, contacts, loginSucceeded);
        }
    }

    // called with the newly selected page
    @Override
    public void onPageSelected(int position) {
        // currentPage still holds the page being left, so the event is tagged with it. Moving from
        // 1 to 2 logs "calendar" with "next"; moving from 2 to 1 logs "contacts" with "previous".
        CentralStation.session.logger.logTutorialEvent(PAGE_KEYS[currentPage], currentPage < position ? "next" : "previous");
        currentPage = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAccountLogin(@NonNull UserInfo account, @NonNull SmartlockLogin.LoginMode loginMode) {
        // Only the account and mode are written to the debug log; the login itself is handled
        // below.
        Log.d("SMARTLOCK", account + " " + loginMode);

        // track login
        CentralStation.session.logger.logLogin(true);

        // create shortcuts now that we are logged in
        ShortcutHelper.createShortcuts(this);

        // Setting the flag before adding the slide makes sure any Done press on the new slide
        // takes the finish-with-OK path.
        loginSucceeded = true;
        addSlide(new SlideBuilder()
                .backgroundColor(R.color.colorPrimary) // Change the background color
                .buttonsColor(R.color.colorAccent) // Change the color of the navigation buttons
                .image(R.drawable.onboarding_login_success)
                .title(getString(R.string.onboarding_welcome_title, account.userNaturalName))
                .description(getString(R.string.onboarding_welcome_description_success))
                .build());
    }

    // A failed auto-login leaves the flag false, so Done still falls back to LoginActivity.
    @Override
    public void onLoginFailed(@NonNull String message, @NonNull SmartlockLogin.LoginMode loginMode) {
        // nothing for moment
    }

    @Override
    public void onPasswordRequired(@NonNull String username) {
        // Besides recording a non-fatal report, nothing changes, so the flow continues and Done
        // opens the login screen.
        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Password was not set, however this should not be possible."));
    }

    @Override
    public void onOtpRequired(@NonNull SmartlockLogin.OtpLoginRequest request) {
        // a 2fa is required. show a slide for it but keep the 2fa around for later
        addSlide(new SlideBuilder()
                .backgroundColor(R.color.colorPrimary) // Change the background color
                .buttonsColor(R.color.colorAccent) // Change the color of the navigation buttons
                .image(R.drawable.onboarding_login_2fa)
                .title(getString(R.string.onboarding_welcome_title, request.getUserNaturalName()))
                .description(getString(R.string.onboarding_welcome_description_2fa))
                .build());

        // keep around for later
        this.pendingOtpRequest = request;
    }

    // Only a report is recorded; pendingOtpRequest is left as it was.
    @Override
    public void onOtpFailed(@NonNull SmartlockLogin.OtpLoginRequest request) {
        // this cannot happen here
        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("OTP error, but this cannot happen here."));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // track analytics
        if(savedInstanceState == null) CentralStation.session.logger.logTutorialEvent("intro", "opened");

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        getSupportActionBar().hide();

        OverScrollViewPager viewPager = findViewById(R.id.view_pager_slides);
        // The listener is attached to the pager inside the overscroll wrapper; without it
        // onPageSelected would never fire and currentPage would stay 0.
        viewPager.getOverScrollView().addOnPageChangeListener(this);

        // The order of these three addSlide calls must match the first three PAGE_KEYS entries.
        addSlide(new SlideBuilder()
                .backgroundColor(R.color.colorPrimary) // Change the background color
                .buttonsColor(R.color.colorAccent) // Change the color of the navigation buttons
                .image(R.drawable.onboarding_device)
                .title(getString(R.string.onboarding_intro_title))
                .description(getString(R.string.onboarding_intro_description))
                .build());

        addSlide(new SlideBuilder()
                .backgroundColor(R.color.colorPrimary) // Change the background color
                .buttonsColor(R.color.colorAccent) // Change the color of the navigation buttons
                .permissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}) // Ask for permissions
                .image(R.drawable.onboarding_calendar)
                .title(getString(R.string.onboarding_calendar_title))
                .description(getString(R.string.onboarding_calendar_description))
                .build());

        addSlide(new SlideBuilder()
                .backgroundColor(R.color.colorPrimary) // Change the background color
                .buttonsColor(R.color.colorAccent) // Change the color of the navigation buttons
                .permissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}) // Ask for permissions
                .image(R.drawable.onboarding_contacts)
                .title(getString(R.string.onboarding_contacts_title))
                .description(getString(R.string.onboarding_contacts_description))
                .build());

        // try to auto log the user in
        SmartlockLogin smartlockLogin = new SmartlockLogin(this, this);
        // The requests start after the slides are added, so a welcome or 2FA slide from a callback
        // lands after the contacts slide.
        smartlockLogin.requestAutoCredentials();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login screen opened by Done hands its result back to the overview through this one.
        if (requestCode == 1357 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // track analytics
        List<String> permissionsList = Arrays.asList(permissions);
        // grantResults is indexed with the position each permission has in the permissions array.
        // The contains checks come first, so an empty array, as happens when a request is
        // interrupted, skips both branches without indexing. If both groups are granted in one
        // result, only the calendar event is logged.
        if(permissionsList.contains(Manifest.permission.READ_CALENDAR)
                && permissionsList.contains(Manifest.permission.WRITE_CALENDAR)
                && grantResults[permissionsList.indexOf(Manifest.permission.READ_CALENDAR)] == PackageManager.PERMISSION_GRANTED
                && grantResults[permissionsList.indexOf(Manifest.permission.WRITE_CALENDAR)] == PackageManager.PERMISSION_GRANTED) {
            CentralStation.session.logger.logTutorialEvent(PAGE_KEYS[currentPage], "grantCalendarPermission");
        } else if(permissionsList.contains(Manifest.permission.READ_CONTACTS)
                && permissionsList.contains(Manifest.permission.WRITE_CONTACTS)
                && grantResults[permissionsList.indexOf(Manifest.permission.READ_CONTACTS)] == PackageManager.PERMISSION_GRANTED
                && grantResults[permissionsList.indexOf(Manifest.permission.WRITE_CONTACTS)] == PackageManager.PERMISSION_GRANTED) {
            CentralStation.session.logger.logTutorialEvent(PAGE_KEYS[currentPage], "grantContactsPermission");
        }

    }


}
