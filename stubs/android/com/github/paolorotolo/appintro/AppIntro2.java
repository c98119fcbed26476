// Stand-in for AppIntro's AppIntro2 (com.github.paolorotolo:appintro), not the real library: the
// served one is built on the old support libraries. A small slide activity on androidx: a ViewPager
// of the added slides and one button that reads "Next", or "Done" on the last slide.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro2 extends AppCompatActivity {
    public final List<Fragment> slides = new ArrayList<>();
    /** Permissions asked when the user leaves the slide of that (1-based) number. */
    private final SparseArray<String[]> permissionsBySlide = new SparseArray<>();
    protected ViewPager pager;
    protected Button nextButton;
    private FragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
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
                updateButton();
            }
        });
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        // This single text button serves as both next and done; the library's AppIntro2 also has a
        // skip button and a page indicator, which this stub lacks.
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextPressed();
            }
        });
        root.addView(nextButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateButton();
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
        updateButton();
    }

    public void askForPermissions(String[] permissions, int slideNumber) {
        permissionsBySlide.put(slideNumber, permissions);
    }

    /** Called by the button on the last slide. */
    public void onDonePressed(Fragment currentFragment) {
    }

    private void onNextPressed() {
        int current = pager.getCurrentItem();
        String[] permissions = permissionsBySlide.get(current + 1);
        if (permissions != null) {
            permissionsBySlide.remove(current + 1);
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
        if (current >= slides.size() - 1) {
            onDonePressed(slides.isEmpty() ? null : slides.get(current));
        } else {
            pager.setCurrentItem(current + 1);
        }
    }

    private void updateButton() {
        nextButton.setText(pager.getCurrentItem() >= slides.size() - 1 ? "Done" : "Next");
    }
}
