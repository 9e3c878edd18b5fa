/*
 * Sends analytics events to Firebase Analytics for logins and onboarding steps. The constructor
 * fetches one FirebaseAnalytics instance, and each log method fills a Bundle with parameters and
 * passes it to logEvent. The two string annotations let lint check, at compile time, which page
 * and event strings callers pass; the page string is always sent as the tutorial_page parameter.
 */
package de.ralbeza.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringDef;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Logger {
    private final FirebaseAnalytics firebaseAnalytics;

    /**
     * Allowed page names. Because retention is SOURCE, the check exists only for tooling, and at
     * run time any String is accepted.
     */
    @StringDef({
        OnboardingPage.intro,
        OnboardingPage.calendar,
        OnboardingPage.contacts,
        OnboardingPage.smartlockResult,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface OnboardingPage {
        String intro = "intro";
        String calendar = "calendar";
        String contacts = "contacts";
        // The constant is named smartlockResult, but the value it logs is "smartlock".
        String smartlockResult = "smartlock";
    }

    /**
     * Allowed onboarding actions; the switch in logTutorialEvent maps each one to the Firebase
     * event names it sends.
     */
    @StringDef({
        OnboardingEvent.opened,
        OnboardingEvent.finished,
        OnboardingEvent.previous,
        OnboardingEvent.next,
        OnboardingEvent.grantCalendarPermission,
        OnboardingEvent.grantContactsPermission,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface OnboardingEvent {
        String opened = "opened";
        String finished = "finished";
        String previous = "previous";
        String next = "next";
        String grantCalendarPermission = "grantCalendarPermission";
        String grantContactsPermission = "grantContactsPermission";
    }

    /**
     * Keeps the FirebaseAnalytics instance for this context, so the log methods need no context of
     * their own.
     */
    public Logger(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Logs the standard LOGIN event with METHOD set to "smartlock" when the flag is true and
     * "manually" otherwise.
     */
    public void logLogin(boolean viaSmartlock) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, viaSmartlock ? "smartlock" : "manually");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }


    public void logTutorialEvent(@OnboardingPage String page, @OnboardingEvent String event) {
        Bundle bundle = new Bundle(1);
        bundle.putString("tutorial_page", page);
        // opened and finished send only tutorial_begin or tutorial_complete. The other four
        // actions first add tutorial_event with the action name, send the generic tutorial_event,
        // then send a specific event with the same bundle. For example, page calendar with next
        // sends tutorial_event and then tutorial_next_page, both carrying tutorial_page=calendar
        // and tutorial_event=next. A value outside the six constants matches no case and logs
        // nothing.
        switch (event) {
            case OnboardingEvent.opened:
                firebaseAnalytics.logEvent("tutorial_begin", bundle);
                break;
            case OnboardingEvent.finished:
                firebaseAnalytics.logEvent("tutorial_complete", bundle);
                break;
            case OnboardingEvent.previous:
                bundle.putString("tutorial_event", event);
                firebaseAnalytics.logEvent("tutorial_event", bundle);
                firebaseAnalytics.logEvent("tutorial_previous_page", bundle);
                break;
            case OnboardingEvent.next:
                bundle.putString("tutorial_event", event);
                firebaseAnalytics.logEvent("tutorial_event", bundle);
                firebaseAnalytics.logEvent("tutorial_next_page", bundle);
                break;
            case OnboardingEvent.grantCalendarPermission:
                bundle.putString("tutorial_event", event);
                firebaseAnalytics.logEvent("tutorial_event", bundle);
                firebaseAnalytics.logEvent("tutorial_grant_calender_access", bundle);
                break;
            case OnboardingEvent.grantContactsPermission:
                bundle.putString("tutorial_event", event);
                firebaseAnalytics.logEvent("tutorial_event", bundle);
                firebaseAnalytics.logEvent("tutorial_grant_contact_access", bundle);
                break;
        }

    }


    /**
     * Tracks tutorial page complete
     */
    public void logTutorialComplete(@OnboardingPage String page,
                                    boolean calendarPermissionGranted,
                                    boolean contactPermissionGranted,
                                    boolean usedSmartlockSuccessfully) {
        // Sends the same event name as the finished case of logTutorialEvent, with the three
        // outcome booleans added next to the page.
        Bundle bundle = new Bundle();
        bundle.putString("tutorial_page", page);
        bundle.putBoolean("calendarPermissionGranted", calendarPermissionGranted);
        bundle.putBoolean("contactPermissionGranted", contactPermissionGranted);
        bundle.putBoolean("usedSmartlockSuccessfully", usedSmartlockSuccessfully);

        firebaseAnalytics.logEvent("tutorial_complete", bundle);
    }
}
