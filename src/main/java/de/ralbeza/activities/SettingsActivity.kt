/*
 * Hosts SettingsFragment as the app's settings screen, with an Up button in the action bar and a
 * Christmas variant of the theme during every day of December.
 */
package de.ralbeza.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import de.ralbeza.R
import java.time.LocalDate
import java.time.Month

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val christmasSplashscreen = LocalDate.now().month == Month.DECEMBER

        // The theme has to be set before super.onCreate and setContentView, so that the inflated
        // layout and the action bar are built with it.
        setTheme(
            if (christmasSplashscreen) {
                R.style.Theme_42he_Christmas
            } else {
                R.style.Theme_42he
            }
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)


        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        with(supportFragmentManager.beginTransaction()) {
            // The fragment is placed into the view with id root from activity_settings, replacing
            // whatever that container already holds.
            replace(R.id.root, SettingsFragment())
            commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Up is handled the same way as Back, so it returns to whatever screen opened this one.
        return if (id == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown.
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }
}
