/*
 * Gives each subclass the theme returned by getThemeRes before any view exists. On Lollipop and
 * later, it also leaves the system bar backgrounds out of window transitions.
 */
package de.ralbeza.activities;

import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import de.ralbeza.R;

/**
 * Activity base class to enable central theme settings between all activities.
 */
public abstract class ThemedActivity extends AppCompatActivity {
	static {
		// Runs once, when the class loads, before any subclass inflates vector drawables from
		// resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// setTheme must come before super.onCreate to take effect. Subclasses override
		// getThemeRes; OverviewActivity, for one, picks its theme by month.
		setTheme(getThemeRes());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			Transition enterTransition = window.getEnterTransition();
			Transition exitTransition = window.getExitTransition();
			final View decorView = window.getDecorView();
			// Keep the status and navigation bar backgrounds out of the window transitions.
			exitTransition.excludeTarget(decorView.findViewById(android.R.id.statusBarBackground), true);
			exitTransition.excludeTarget(decorView.findViewById(android.R.id.navigationBarBackground), true);
			enterTransition.excludeTarget(decorView.findViewById(android.R.id.statusBarBackground), true);
			enterTransition.excludeTarget(decorView.findViewById(android.R.id.navigationBarBackground), true);
		}
	}

	@StyleRes
	protected int getThemeRes() {
		return R.style.Theme_42he;
	}
}
