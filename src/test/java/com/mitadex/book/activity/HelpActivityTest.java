/*
 * Sets up HelpActivity without extras and checks its guide cards. Each of four cards shows its
 * title and a stopped GIF with the play control visible, sized from the screen width. A tap on a
 * card plays it and hides its control, a second tap stops it, and the other cards keep their
 * state.
 */
package com.mitadex.book.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitadex.book.TestSupport;
import com.mitadex.book.halloween.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * With no density qualifier the screen is 320 px wide, which gives the width the size checks
 * expect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class HelpActivityTest {

    /** Started with the Intent that HelpActivity.start builds. */
    private static HelpActivity help() {
        return Robolectric.buildActivity(HelpActivity.class).setup().get();
    }

    @Test
    public void showsTheGuideCardsWithStillGifs() {
        ViewGroup cards = help().findViewById(R.id.guide_rl);
        String[] titles = {"Move and zoom", "Color with fill", "Color with the brush", "Undo and redo"};
        // Exactly one card for each title, in the given order.
        assertEquals(titles.length, cards.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            View card = cards.getChildAt(i);
            assertEquals(titles[i], ((TextView) card.findViewById(R.id.guide_title)).getText().toString());
            ImageView image = card.findViewById(R.id.guide_one);
            assertFalse(((GifDrawable) image.getDrawable()).isPlaying());
            assertEquals(View.VISIBLE, card.findViewById(R.id.play_control).getVisibility());
            // 90% of the 320 px screen, and 0.8 of that high
            assertEquals(288, image.getLayoutParams().width);
            // 0.8 of 288 is 230.4, held as the whole number 230.
            assertEquals(230, image.getLayoutParams().height);
        }
    }

    @Test
    public void aTapPlaysAStoppedCardAndStopsAPlayingOne() {
        ViewGroup cards = help().findViewById(R.id.guide_rl);
        View card = cards.getChildAt(1);
        GifDrawable gif = (GifDrawable) ((ImageView) card.findViewById(R.id.guide_one)).getDrawable();
        // Playing card 1 leaves card 0 stopped; the second tap stops card 1 and shows its control
        // again.
        card.performClick();
        assertTrue(gif.isPlaying());
        assertEquals(View.GONE, card.findViewById(R.id.play_control).getVisibility());
        assertFalse(((GifDrawable) ((ImageView) cards.getChildAt(0).findViewById(R.id.guide_one)).getDrawable()).isPlaying());
        card.performClick();
        assertFalse(gif.isPlaying());
        assertEquals(View.VISIBLE, card.findViewById(R.id.play_control).getVisibility());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }
}
