package com.bravolin.stickynotes.fragment;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i_2;
import androidx.fragment.app.m;
import androidx.viewpager.widget.ViewPager;

import com.bravolin.stickynotes.R;
import com.bravolin.stickynotes.activity.BaseActivity;
import com.bravolin.stickynotes.ads.AdManager;
import com.bravolin.stickynotes.model.Note;
import com.bravolin.stickynotes.util.PrefUtils;

import i.d.a.c;
import i.d.a.d;

import java.util.ArrayList;

/**
 * Pages through the notes passed in the intent, one NoteEditorFragment per note, opening at the
 * passed position.
 */
public class ViewNotesActivity extends BaseActivity {

    ViewPager viewPager;
    ArrayList<Note> notes;
    NotesPagerAdapter pagerAdapter;
    AdManager adsHelper;

    private void setupPageListener() {
        // Stop any ongoing speech when the user swipes between notes
        viewPager.setOnPageChangeListener(new ViewPager.j_2() {
            @Override
            public void a(int i, float v, int i1) {
                // tts is static and shared by every editor page, so this stops speech started from
                // any page, not only the one being left.
                if (NoteEditorFragment.tts != null)
                    NoteEditorFragment.tts.stop();
            }

            @Override
            public void b(int i) {
            }

            @Override
            public void c(int i) {
            }
        });
    }

    private void initAds() {
        adsHelper = new AdManager(this);
        adsHelper.showBannerIfDue(this);
        adsHelper.loadInterstitial();
    }

    private void showSwipeGuide() {
        Display display = getWindowManager().getDefaultDisplay();
        Drawable d = androidx.core.content.a.f(this, R.drawable.ic_swipe);
        // The bounds are twice the icon's intrinsic size, so a 48x48 icon gives a 96x96 target.
        Rect r = new Rect(0, 0, d.getIntrinsicWidth() * 2, d.getIntrinsicHeight() * 2);

        int x = display.getWidth() / 2;
        int y = display.getHeight() / 2;
        // This moves the top-left corner to the screen centre, so the target extends right and
        // down from the centre.
        r.offset(x, y);
        new d(this)
                .c(c.i(r, "Swipe left/right to move to next note..", "")
                        .b(true)
                        .t(30)
                        .h(true)
                        .m(d)
                        .o(4))
                .b();

        // Clearing the flag means the guide shows only once per stored preference.
        PrefUtils.putBoolean(this, "SwipeGuide", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_view_pager);

        // Both "Note" and "Position" extras must be present. Every page reads from this list.
        notes = (ArrayList<Note>) getIntent().getExtras().getSerializable("Note");

        viewPager = (ViewPager) findViewById(R.id.viewPagerNotes);
        pagerAdapter = new NotesPagerAdapter(o());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(getIntent().getExtras().getInt("Position"));

        setupPageListener();
        initAds();

        // The guide appears only when there is a second note to swipe to, and only until it has
        // been shown once.
        if (pagerAdapter.c() > 1 && PrefUtils.getBoolean(this, "SwipeGuide", true)) {
            showSwipeGuide();
        }
    }

    class NotesPagerAdapter extends m {

        public NotesPagerAdapter(i_2 fm) {
            super(fm);
        }

        @Override
        public int c() {
            // There is one page per note. An empty list gives no pages.
            return notes.size();
        }

        @Override
        public Fragment m(int position) {
            Fragment fragment = new NoteEditorFragment();

            Bundle bundle = new Bundle();
            // Each page gets the whole list plus its own index, and picks its note from those.
            bundle.putSerializable("Note", notes);
            bundle.putInt("Position", position);
            fragment.G1(bundle);
            return fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adsHelper.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adsHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsHelper.resume();
    }
}
