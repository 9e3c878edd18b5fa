/*
 * Holds a static factory for the contacts sync adapter, which must be registered through
 * setContactAdapterFactory before Android creates the service. onCreate throws a RuntimeException
 * when no factory is set; otherwise it creates the adapter from the application context. onBind
 * returns the adapter's sync binder and depends on onCreate having run first.
 */
package de.ralbeza.providers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service used by Android to ask for an ContactSyncAdapter
 */
public class ContactSyncService extends Service {

    private static SyncAdapterFactory<BaseContactSyncAdapter> syncAdapterFactory;
    private BaseContactSyncAdapter syncAdapter;

    public static void setContactAdapterFactory(SyncAdapterFactory<BaseContactSyncAdapter> contactSyncAdapterFactory) {
        ContactSyncService.syncAdapterFactory = contactSyncAdapterFactory;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        if (syncAdapterFactory == null) {
            throw new RuntimeException("The syncAdapterFactory is null. " +
                    "You need to call ContactSyncService.setContactAdapterFactory() in your application class.");
        }
        syncAdapter = syncAdapterFactory.create(getApplicationContext());
    }
}
