/*
 * Pages through a list of notes, one NoteEditorFragment per note, starting at the note named by
 * the "Position" extra. Every page gets the full list and its own index through its arguments. The
 * activity owns the AdManager that the pages reach by casting their host for interstitials, and
 * passes pause, resume and destroy on to it. Swiping stops the speech shared with the pages, and a
 * one-time swipe hint appears when there is more than one note.
 */
package com.bravolin.stickynotes.fragment;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.activity.BaseActivity;
import com.bravolin.stickynotes.ads.AdManager;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.util.PrefUtils;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.util.ArrayList;

public class ViewNotesActivity extends BaseActivity {

    ViewPager viewPager;
    ArrayList<Note> notes;
    NotesPagerAdapter pagerAdapter;
    /**
     * Package-private so the pages can call it; created in onCreate through initAds, and the
     * lifecycle methods below read it without a null check.
     */
    AdManager adsHelper;

    private void setupPageListener() {
        // Stop any ongoing speech when the user swipes between notes
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires many times during a drag, so stop() runs repeatedly; the
                // engine is only stopped here, not shut down.
                if (NoteEditorFragment.tts != null)
                    NoteEditorFragment.tts.stop();
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The interstitial is loaded up front so it can be shown later from a page's copy or delete
     * action.
     */
    private void initAds() {
        adsHelper = new AdManager(this);
        adsHelper.showBannerIfDue(this);
        adsHelper.loadInterstitial();
    }

    private void showSwipeGuide() {
        Display display = getWindowManager().getDefaultDisplay();
        Drawable d = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_swipe);
        // The target is twice the icon's size, and offset() then puts its top-left corner at the
        // screen center; a 48x48 icon on a 1080x1920 display gives the rect (540, 960) to (636,
        // 1056).
        Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2, d.getIntrinsicHeight() * 2);

        int x = display.getWidth() / 2;
        int y = display.getHeight() / 2;
        r.offset(x, y);
        new TapTargetSequence(this)
                .targets(TapTarget.forBounds(r, "Swipe left/right to move to next note..", "")
                        .cancelable(true)
                        .targetRadius(30)
                        .drawShadow(true)
                        .icon(d)
                        .id(4))
                .start();

        // Clearing the flag keeps the guide from showing again on later launches.
        PrefUtils.putBoolean(this, "SwipeGuide", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_view_pager);

        // Needs extras holding the "Note" list and a "Position" inside it; both are read without
        // null checks.
        notes = (ArrayList<Note>) getIntent().getExtras().getSerializable("Note");

        viewPager = (ViewPager) findViewById(R.id.viewPagerNotes);
        pagerAdapter = new NotesPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(getIntent().getExtras().getInt("Position"));

        setupPageListener();
        initAds();

        // The stored flag defaults to true, so the guide shows on the first multi-note visit until
        // showSwipeGuide clears it.
        if (pagerAdapter.getCount() > 1 && PrefUtils.getBoolean(this, "SwipeGuide", true)) {
            showSwipeGuide();
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
     * position, so a new page is built just then.
     */
    class NotesPagerAdapter extends FragmentPagerAdapter {

        public NotesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new NoteEditorFragment();

            Bundle bundle = new Bundle();
            // The same list goes into every page's bundle, with only the position differing.
            bundle.putSerializable("Note", notes);
            bundle.putInt("Position", position);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adsHelper.destroyAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adsHelper.pauseAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsHelper.resumeAds();
    }
}
