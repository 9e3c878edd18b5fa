/*
 * Stand-in for the intro-slider library's activity (not served by any registry here): slides in a
 * pager with back and next; next on a permission slide first asks for the missing permissions,
 * next on the last slide calls onDonePressed. System back goes back one slide.
 */
package intro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import de.ralbeza.R;
import io.github.dreierf.materialintroscreen.widgets.CustomViewPager;
import io.github.dreierf.materialintroscreen.widgets.OverScrollViewPager;

public abstract class IntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    private CustomViewPager pager;
    private FragmentStatePagerAdapter adapter;
    private Button back;
    private Button next;

    public abstract void onDonePressed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);
        back = findViewById(R.id.intro_back);
        next = findViewById(R.id.intro_next);
        pager = ((OverScrollViewPager) findViewById(R.id.view_pager_slides)).getOverScrollView();
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });
        back.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() - 1));
        next.setOnClickListener(v -> onNextPressed());
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    private void onNextPressed() {
        String[] missing = slides.get(pager.getCurrentItem()).missingPermissions();
        if (missing.length > 0) {
            ActivityCompat.requestPermissions(this, missing, 1);
        } else {
            moveOn();
        }
    }

    // Once the permission dialog is answered, granted or denied, the pager goes on as next would,
    // after the subclass has handled the answer for the slide that asked.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) pager.post(this::moveOn);
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    private void moveOn() {
        int position = pager.getCurrentItem();
        if (position == slides.size() - 1) {
            onDonePressed();
        } else {
            pager.setCurrentItem(position + 1);
        }
    }

    private void updateButtons() {
        int position = pager.getCurrentItem();
        back.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        next.setText(position == slides.size() - 1 ? R.string.intro_done : R.string.intro_next);
        int color = ContextCompat.getColor(this, slides.get(position).buttonsColor());
        back.setTextColor(color);
        next.setTextColor(color);
    }
}
