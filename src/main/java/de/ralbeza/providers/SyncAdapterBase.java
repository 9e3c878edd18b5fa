package de.ralbeza.providers;

import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import model.LocalContact;

/**
 * What the calendar and the contact sync adapters share: the permission check, writing a batch as
 * sync adapter, and the data rows of a raw contact.
 */
public abstract class SyncAdapterBase extends AbstractThreadedSyncAdapter {

    public SyncAdapterBase(Context context) {
        super(context, true);
    }

    abstract String[] getPermissions();

    protected abstract void handleError(Exception exception);

    protected abstract String getLogTag();

    protected boolean hasPermissions() {
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    protected ContentProviderResult[] applyBatch(String authority, ArrayList<ContentProviderOperation> operations)
            throws RemoteException, OperationApplicationException {
        return getContext().getContentResolver().applyBatch(authority, operations);
    }

    static Uri asSyncAdapter(Uri uri, boolean isSyncAdapter) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, String.valueOf(isSyncAdapter)).build();
    }

    /**
     * A data row of the person's raw contact: the known one, or the one inserted first in the
     * batch.
     */
    protected ContentProviderOperation.Builder newDataInsert(LocalContact localContact) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(asSyncAdapter(ContactsContract.Data.CONTENT_URI, true));
        if (localContact == null) {
            return builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
        }
        return builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, localContact.rawContactId);
    }
}
