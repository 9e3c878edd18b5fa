/*
 * Shows the sync and privacy settings from an XML preference screen and applies each change at the
 * moment it is made. Bound preferences send every change through onPreferenceChange, which is also
 * called once at creation with the stored value, so summaries and side effects match saved state.
 * A list change re-registers periodic contact and calendar syncs for every account the
 * CentralStation session returns, and a switch turns Firebase Analytics and Crashlytics collection
 * on or off. The sync-now entry checks both write permissions, then syncs, asks for them through
 * requestPermissionLauncher, or opens the system app-details screen.
 */
package de.ralbeza.activities

import android.Manifest
import android.accounts.Account
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.preference.RingtonePreference
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.ralbeza.CentralStation
import de.ralbeza.R
import java.text.DateFormat
import java.util.Date

class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener {
    /**
     * Registered while the fragment is being constructed, because the activity-result API needs
     * registration before the fragment is created. The callback syncs and refreshes the sync-now
     * summary only when the result map is empty or contains no false entry; if any permission was
     * denied, nothing happens.
     */
    val requestPermissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { grantResults ->
        if (grantResults.isEmpty() || !grantResults.containsValue(
                false
            )
        ) {
            // Permission is granted. Continue the action or workflow in your app.
            CentralStation.triggerPermittedSyncs(context)

            val syncNowPref: Preference? = findPreference("sync_now")
            syncNowPref?.apply {
                summary =
                    getString(R.string.pref_summary_sync_now, getString(R.string.now))
            }
        }
    }

    /**
     * Makes this fragment the change listener for the preference under key, then replays the
     * stored value through onPreferenceChange so the summary and any side effects are in place as
     * soon as the screen is built. Switches read a boolean that defaults to false; every other
     * type reads a string, and a missing value is passed as an empty string. A key missing from
     * the XML is skipped silently.
     */
    private fun bindPreference(key: String) {
        findPreference<Preference>(key)?.apply {
            onPreferenceChangeListener = this@SettingsFragment
            if (this is SwitchPreference) {
                onPreferenceChange(
                    this, sharedPreferences?.getBoolean(key, false) ?: false
                )
            } else {
                onPreferenceChange(
                    this, sharedPreferences?.getString(key, null) ?: ""
                )
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.pref_data_sync, rootKey)

        // Each bind runs onPreferenceChange straight away, so if any of these is a ListPreference,
        // its periodic syncs are re-registered every time this screen is built.
        bindPreference("sync_frequency")
        bindPreference("sync_appointment_count")
        bindPreference("sync_contact_count")
        bindPreference("analytics_opt_in")

        // "Sync Now" Action
        findPreference<Preference>("sync_now")?.apply {
            setOnPreferenceClickListener { pref ->
                CentralStation.triggerPermittedSyncs(pref.context)

                // The order of the branches matters. With both permissions already granted it
                // syncs directly. If the system says a rationale should be shown, the permission
                // dialog is launched. Otherwise, which covers both a first request and a permanent
                // denial, the user is sent to the app's page in system settings.
                when {
                    (ContextCompat.checkSelfPermission(
                        requireContext(), Manifest.permission.WRITE_CONTACTS
                    ) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
                        requireContext(), Manifest.permission.WRITE_CALENDAR
                    ) == PackageManager.PERMISSION_GRANTED) -> {
                        // You can use the API that requires the permission.
                        CentralStation.triggerPermittedSyncs(pref.context)

                        pref.apply {
                            summary =
                                getString(R.string.pref_summary_sync_now, getString(R.string.now))
                        }
                    }
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS) || shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_CALENDAR
                    ) -> {
                        requestPermissionLauncher.launch(
                            arrayOf(
                                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_CALENDAR
                            )
                        )

                    }
                    else -> {
                        // A package URI built from this app's name makes the system settings open
                        // on this app's own detail page.
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)).also {
                            startActivity(it)
                        }
                    }
                }
                // Returning true marks the click as handled.
                true
            }
        }

        // Show the time of the last sync
        val lastSync: Long =
            CentralStation.session.prefs.getLong("lastSync", 0)
        val df: DateFormat =
            DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.SHORT
            )
        // With both permissions granted, the summary shows the last sync as a medium date and
        // short time. A lastSync of 0, the default when nothing was stored, shows the unknown text
        // instead of an epoch date. Without the permissions, a fixed German message saying
        // required permissions are missing is shown.
        val summarySyncedNow =
            if ((ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.WRITE_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
                    requireContext(), Manifest.permission.WRITE_CALENDAR
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                getString(
                    R.string.pref_summary_sync_now,
                    if (lastSync == 0L) getString(R.string.unknown) else df.format(Date(lastSync))
                )
            } else {
                "Benötigte Berechtigungen fehlen"
            }
        findPreference<Preference>("sync_now")?.apply {
            summary = summarySyncedNow
        }

        //OSS Attribution
        findPreference<Preference>("licenses")?.setOnPreferenceClickListener {
            // Opens the open-source licence list screen from Play Services.
            val intent = Intent(context, OssLicensesMenuActivity::class.java)
            startActivity(intent)

            true
        }
    }

    /**
     * Applies a new value and returns true, so the framework always accepts and stores it. It is
     * called both by the framework when the user edits a preference and by bindPreference with
     * stored values, and the branch taken depends on the preference's type.
     */
    override fun onPreferenceChange(preference: Preference, value: Any): Boolean {
        val stringValue = value.toString()

        if (preference is ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            val index = preference.findIndexOfValue(stringValue)
            preference.apply {
                // findIndexOfValue returns -1 for a value that is not among the entry values, and
                // in that case the summary is cleared.
                summary = if (index >= 0) entries[index] else null
            }

            // parseInt needs an integer string; a non-numeric value throws here. For example, a
            // value of "5" gives minuten 300, which addPeriodicSync uses as a 300-second poll
            // period.
            val minuten = Integer.parseInt(stringValue) * 60
            val context = preference.context

            // This loop creates/deletes periodic sync listeners
            for (name in CentralStation.session.getAccounts()) {
                // One Account is made for each name from the session, all under the account type
                // from the cscp_account_type string resource.
                val acc = Account(name, context.getString(R.string.cscp_account_type))

                //remove contact sync
                //remove calendar sync
                ContentResolver.removePeriodicSync(
                    acc, "com.android.contacts", Bundle.EMPTY
                )
                ContentResolver.removePeriodicSync(
                    acc, context.getString(R.string.cscp_calendar_authority), Bundle.EMPTY
                )

                // Removing first means that a value of 0 or less ends with no periodic sync at
                // all, while a positive value registers a fresh one for each authority.
                if (minuten > 0) {
                    // set the new value for periodic Sync
                    ContentResolver.addPeriodicSync(
                        acc, context.getString(R.string.cscp_contact_authority), Bundle.EMPTY, minuten.toLong()
                    )
                    ContentResolver.addPeriodicSync(
                        acc, context.getString(R.string.cscp_calendar_authority), Bundle.EMPTY, minuten.toLong()
                    )
                }

                // Enable sync Automatically only if automatic Sync set to > 0mins
                ContentResolver.setSyncAutomatically(
                    acc, "com.android.contacts", minuten > 0
                )
                ContentResolver.setSyncAutomatically(
                    acc, context.getString(R.string.cscp_calendar_authority), minuten > 0
                )
            }
        } else if ((preference as Any) is RingtonePreference) {
            if (TextUtils.isEmpty(stringValue)) {
                // Empty values correspond to 'silent' (no ringtone).
                preference.setSummary(R.string.pref_ringtone_silent)
            } else {
                val ringtone =
                    RingtoneManager.getRingtone(preference.context, Uri.parse(stringValue))
                if (ringtone == null) {
                    // Clear the summary if there was a lookup error.
                    preference.summary = null
                } else {
                    // Set the summary to reflect the new ringtone display
                    // name.
                    val name = ringtone.getTitle(preference.context)
                    preference.summary = name
                }
            }
        } else if (preference is SwitchPreference) {
            // Any bound switch is treated as analytics consent: its boolean value turns both
            // Firebase Analytics and Crashlytics collection on or off.
            val enabled = value as Boolean
            Log.w("FA", "Tracking is now " + (if (enabled) "enabled" else "disabled"))
            FirebaseAnalytics.getInstance(preference.context).setAnalyticsCollectionEnabled(enabled)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled)
            // The value is also written under the same key to the separate "de.ralbeza"
            // preferences file, where mode 0 is MODE_PRIVATE. This is in addition to the store the
            // framework saves to after true is returned.
            preference.context.getSharedPreferences("de.ralbeza", 0).edit().putBoolean(preference.key, enabled).apply()
        } else {
            // For other preferences, set the summary to the value.
            preference.summary = stringValue
        }
        return true
    }
}
