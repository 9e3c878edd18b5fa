/*
 * Checks app start-up under Robolectric. The manifest's application class is created with a
 * session whose first-start time is already stored, the launcher intent resolves to
 * OverviewActivity, and that activity inflates a layout that contains the WebView.
 */
package de.ralbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.ralbeza.activities.OverviewActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationFromTheManifestThenLauncherActivityWithItsLayout() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CentralStation);
        assertNotNull(CentralStation.session);
        // getLong falls back to -1 here, so a positive value shows the application stored
        // firstStart itself.
        assertTrue(CentralStation.session.prefs.getLong("firstStart", -1) > 0);

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("de.ralbeza");
        assertEquals(OverviewActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs the activity through create and resume, so the layout is inflated before
        // the lookup.
        OverviewActivity activity = Robolectric.buildActivity(OverviewActivity.class, launcher).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertNotNull(webView);
    }
}
