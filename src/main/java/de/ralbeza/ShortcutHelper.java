/*
 * Publishes and clears the launcher's dynamic shortcuts. createShortcuts builds three entries, for
 * tasks, deals and projects, and each one opens OverviewActivity with a "show" extra naming its
 * section. These replace any dynamic shortcuts already published, and removeShortcuts drops them
 * all. Below API 25 (N_MR1), where ShortcutManager does not exist, both methods do nothing.
 */
package de.ralbeza;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import de.ralbeza.activities.OverviewActivity;

import java.util.ArrayList;
import java.util.List;

public class ShortcutHelper {

    public static void createShortcuts(Context context) {
        // The version check also meets buildShortcut's @RequiresApi, so the builder is never
        // reached on older devices.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcutInfos = new ArrayList<>(3);
            shortcutInfos.add(buildShortcut(context, R.drawable.ic_launcher_tasks, R.string.tab_tasks, "tasks"));
            shortcutInfos.add(buildShortcut(context, R.drawable.ic_launcher_deals, R.string.deals, "deals"));
            shortcutInfos.add(buildShortcut(context, R.drawable.ic_launcher_projects, R.string.projects, "projects"));
            // setDynamicShortcuts replaces the whole dynamic set, so a repeat call does not
            // duplicate entries; its boolean result is only logged, not acted on.
            Log.d("Shortcuts", "result=" + shortcutManager.setDynamicShortcuts(shortcutInfos));
        }
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private static ShortcutInfo buildShortcut(Context context, @DrawableRes int icon, @StringRes int label, String section) {
        // The section string is both the shortcut id and the "show" extra, so each shortcut is
        // unique per section and tells OverviewActivity which section to show.
        Intent intent = new Intent(context, OverviewActivity.class);
        // Shortcut intents must carry an action, or the builder rejects them.
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("show", section);
        // The short and long labels both come from the same string resource.
        return new ShortcutInfo.Builder(context, section)
                      .setShortLabel(context.getString(label))
                      .setLongLabel(context.getString(label))
                      .setIcon(Icon.createWithResource(context, icon))
                      .setIntent(intent)
                      .build();
    }

    public static void removeShortcuts(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // This clears every dynamic shortcut of the app, including the three set by
            // createShortcuts.
            context.getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
        }
    }
}
