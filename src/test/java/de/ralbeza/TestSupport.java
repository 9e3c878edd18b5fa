package de.ralbeza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import de.ralbeza.network.UserInfo;

/** What the tests share: waiting for the app's background calls, and a logged-in session. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; the app's HTTP calls finish on other threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Anna of the CRM stand-in, logged in the way the login screen's success does it. */
    static void loginAsAnna(CentralStation app) {
        UserInfo info = new UserInfo();
        info.userId = 17;
        info.apiKey = "key-anna-7f3a";
        info.userNaturalName = "Anna Berg";
        info.activeAccounts = Arrays.asList("acme", "beta");
        app.onAccountLogin(info, SmartlockLogin.LoginMode.Credentials);
        CentralStation.session.prefs.edit().putString("userMail", "anna@example.org").apply();
    }
}
