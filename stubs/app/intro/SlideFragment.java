/*
 * Stand-in for the intro-slider library's slide (not served by any registry here): image, title
 * and description on the slide's colour, and the permissions the slide asks for.
 */
package intro;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SlideFragment extends Fragment {
    static final String BACKGROUND_COLOR = "backgroundColor";
    static final String BUTTONS_COLOR = "buttonsColor";
    static final String IMAGE = "image";
    static final String TITLE = "title";
    static final String DESCRIPTION = "description";
    static final String PERMISSIONS = "permissions";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        layout.setBackgroundColor(ContextCompat.getColor(requireContext(), requireArguments().getInt(BACKGROUND_COLOR)));

        ImageView image = new ImageView(requireContext());
        image.setImageResource(requireArguments().getInt(IMAGE));
        layout.addView(image);

        TextView title = new TextView(requireContext());
        title.setText(requireArguments().getString(TITLE));
        title.setTextSize(24);
        layout.addView(title);

        TextView description = new TextView(requireContext());
        description.setText(requireArguments().getString(DESCRIPTION));
        layout.addView(description);
        for (TextView text : new TextView[]{title, description}) {
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
        }
        return layout;
    }

    int buttonsColor() {
        return requireArguments().getInt(BUTTONS_COLOR);
    }

    /**
     * The slide's permissions that are not granted yet.
     */
    String[] missingPermissions() {
        List<String> missing = new ArrayList<>();
        String[] permissions = requireArguments().getStringArray(PERMISSIONS);
        for (String permission : permissions == null ? new String[0] : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }
}
