/*
 * Writes a server's contact list into the Android contacts provider as read-only raw contacts of a
 * sync account. onPerformSync checks permissions, fetches the persons from the subclass and looks
 * up the contacts already stored, by source id. For each new or changed person it applies a
 * separate batch: insert or update the raw contact, then insert the name, phone, address, website
 * and email rows. Persons with an unchanged lastModified are skipped, and subclasses may append
 * more operations through addExtraOperations.
 */
package de.ralbeza.providers;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.Address;
import model.Email;
import model.Homepage;
import model.LocalContact;
import model.Person;
import model.Phone;

public abstract class BaseContactSyncAdapter extends SyncAdapterBase {


    public BaseContactSyncAdapter(Context context) {
        super(context);
    }


    /**
     * Called by the Android system in response to a request to run the sync adapter.
     * Fetches the contacts of the account and writes them to the contacts provider.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // Missing contacts permissions mark the sync as a database error before anything is
        // fetched.
        if (!hasPermissions()) {
            syncResult.databaseError = true;
            return;
        }

        // Fetch the contacts of this account from the server
        List<Person> persons = fetchContacts(account);

        // A null or empty list ends the sync without changing any local contact.
        if(persons == null || persons.isEmpty()) {
            return;
        }

        // Build batch operation list for Contacts provider
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();

        // Holds the server ids, comma-separated and unquoted, for findBySourceIds together with
        // the account name. For example, persons 12 and 15 give 12,15.
        StringBuilder ids = new StringBuilder();

        // Timestamp for update
        long updateTimestamp = System.currentTimeMillis();

        Log.d(getLogTag(), "Syncing account \"" + account + "\", got " + persons.size() + " contacts from server");

        for(Person person : persons) {
            //UID list for searching results
            if( ids.length() > 0) {
                ids.append(",");
            }
            ids.append(person.id);
        }


        Map<String, LocalContact> localContacts = LocalContact.findBySourceIds(getContext(), account.name, ids.toString());

        for (Person person : persons) {
            // localContacts is keyed by person id; null means the person has no raw contact yet
            // for this account.
            LocalContact localContact = localContacts.get(person.id);
            //avoid the update if contact was not changed
            if(localContact != null && person.lastModified == localContact.lastModified) {
                Log.v(getLogTag(), "Skipping " + person.firstName + " " + person.lastName + " no changes.");
                continue;
            }
            // The list is reused, so it is cleared for each person. Each person is applied as a
            // separate batch built from scratch.
            operationList.clear();

            Log.v(getLogTag(), "Working with " + person.firstName + " " + person.lastName + "...");

            // A new person gets a read-only raw contact with the server id in SOURCE_ID,
            // lastModified in SYNC1 and this run's timestamp in SYNC2.
            if(localContact == null) {
                operationList.add(ContentProviderOperation.newInsert(asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI, true))
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type)
                        .withValue(ContactsContract.RawContacts.SOURCE_ID, person.id)
                        .withValue(ContactsContract.RawContacts.SYNC1, person.lastModified)
                        .withValue(ContactsContract.RawContacts.SYNC2, updateTimestamp)
                        .withValue(ContactsContract.RawContacts.RAW_CONTACT_IS_READ_ONLY, true)
                        .withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT)
                        .build());
            } else {
                //delete all data rows, they are added again below
                operationList.add(ContentProviderOperation.newDelete(asSyncAdapter(ContactsContract.Data.CONTENT_URI, true))
                        .withSelection(ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{localContact.rawContactId})
                        .build());

                // An existing person keeps its raw contact row. Its data rows are deleted just
                // above and SYNC1 and SYNC2 are refreshed here, so the rows added below replace
                // all the old ones.
                operationList.add(ContentProviderOperation.newUpdate(asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI, true))
                        .withSelection(ContactsContract.RawContacts._ID + "=?", new String[]{localContact.rawContactId})
                        .withValue(ContactsContract.RawContacts.SYNC1, person.lastModified)
                        .withValue(ContactsContract.RawContacts.SYNC2, updateTimestamp)
                        .build());
            }

            // Add name data
            operationList.add(newDataInsert(localContact)
                    .withValue(ContactsContract.RawContacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, (person.prefix+" "+person.firstName+" "+person.lastName).trim())
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, person.lastName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, person.firstName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, person.prefix)
                    .build());


            // Add phone numbers rows
            for (Phone phone : person.phones) {
                // One row is added per phone, and none for an empty list; the address, website and
                // email loops below work the same way.
                operationList.add(newDataInsert(localContact)
                        .withValue(ContactsContract.RawContacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phone.type)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.number)
                        .build());
            }

            // Add Street Addresses
            for(Address address: person.addresses) {
                // Each address row stores the street, postcode, city and formatted address under
                // the server's type value.
                operationList.add(newDataInsert(localContact)
                        .withValue(ContactsContract.RawContacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, address.type)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address.street)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address.zip)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, address.city)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.formattedAddress)
                        .build());
            }

            // Add Homepages
            for(Homepage homepage: person.homepages) {
                // homepage.uri must not be null, because toString is called on it.
                operationList.add(newDataInsert(localContact)
                        .withValue(ContactsContract.RawContacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Website.TYPE, homepage.type)
                        .withValue(ContactsContract.CommonDataKinds.Website.URL, homepage.uri.toString())
                        .build());
            }

            // Add Emails
            for(Email email: person.emails) {
                operationList.add(newDataInsert(localContact)
                        .withValue(ContactsContract.RawContacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, email.type)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, email.address)
                        .build());
            }

            // The hook runs after all standard rows and before the batch is applied, so its
            // operations join the same batch for this person.
            addExtraOperations(operationList, account, person, localContact);

            try {
                // An exception from this person's batch goes to handleError, and the loop carries
                // on with the next person.
                applyBatch(ContactsContract.AUTHORITY, operationList);
            } catch (Exception e) {
                handleError(e);
            }

        }
    }


    /**
     * Read and write access to contacts, the pair this adapter reports to SyncAdapterBase.
     */
    @Override
    String[] getPermissions() {
        return new String[]{
                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS"
        };
    }

    /**
     * Does nothing by default; an override can append operations for a person, with localContact
     * null for a new contact.
     */
    protected void addExtraOperations(ArrayList<ContentProviderOperation> operationList, Account account, Person person, LocalContact localContact) {
    }

    /**
     * May return null or an empty list; either ends the sync with no changes.
     */
    abstract protected List<Person> fetchContacts(Account account);
}
