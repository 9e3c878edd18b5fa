package de.ralbeza.providers;

import android.content.Context;

/**
 * Creates the sync adapter that a sync service hands out; the application installs one per
 * service.
 */
public interface SyncAdapterFactory<T extends SyncAdapterBase> {
    T create(Context context);
}
