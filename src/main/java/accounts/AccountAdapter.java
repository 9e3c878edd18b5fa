package accounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;

import java.util.Collections;

import de.ralbeza.CentralStation;

/**
 * The account spinner's entries: the session's stored accounts in the stored set's own order,
 * which OverviewActivity.handleUrl uses as spinner positions. Kept current between resume() and
 * stop().
 */
public class AccountAdapter extends ArrayAdapter<String> implements SharedPreferences.OnSharedPreferenceChangeListener {

    public AccountAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        refresh();
    }

    private void refresh() {
        clear();
        addAll(CentralStation.session.prefs.getStringSet("accounts", Collections.emptySet()));
    }

    public void resume() {
        CentralStation.session.prefs.registerOnSharedPreferenceChangeListener(this);
        refresh();
    }

    public void stop() {
        CentralStation.session.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("accounts".equals(key)) {
            refresh();
        }
    }
}
