/*
 * Android service that gives the system a calendar sync adapter built by a factory. The factory is
 * a static field that must be set before the service is created, or onCreate throws. Otherwise
 * onCreate builds the adapter with the application context, and onBind returns that adapter's
 * binder.
 */
package de.ralbeza.providers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CalendarSyncService extends Service {

    private static SyncAdapterFactory syncAdapterFactory;
    private SyncAdapterBase syncAdapter;

    public static void setCalendarAdapterFactory(SyncAdapterFactory<BaseCalendarSyncAdapter> syncAdapterFactory) {
        CalendarSyncService.syncAdapterFactory = syncAdapterFactory;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        if (syncAdapterFactory == null) {
            throw new RuntimeException("The syncAdapterFactory is null. " +
                    "You need to call CalendarSyncService.setCalendarAdapterFactory() in your application class.");
        }
        syncAdapter = syncAdapterFactory.create(getApplicationContext());
    }
}
