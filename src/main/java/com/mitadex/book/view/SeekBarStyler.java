/*
 * Gives a SeekBar a custom track made of two SegmentedTrackDrawables, a background and a progress
 * layer. Each draws a bar with one dot per progress step. attachSeekBar must run first: it stores
 * the bar and builds the drawables. setMaxSegments depends on both and keeps the dot count in step
 * with the bar's maximum.
 */
package com.mitadex.book.view;

import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.SeekBar;

import com.mitadex.book.halloween.R;

public class SeekBarStyler {
    private SeekBar seekBar;
    private SegmentedTrackDrawable backgroundDrawable, progressDrawable;
    public void attachSeekBar(SeekBar currentSeekBar) {
        seekBar = currentSeekBar;
        Resources resources = currentSeekBar.getResources();

        int backgroundColor = getColorCompat(resources, R.color.width_seek_bar_background, null);
        int progressColor = getColorCompat(resources, R.color.width_seek_bar_progress, null);

        float barHeight = resources.getDimension(R.dimen.width_seek_bar_width);
        float barRadius = resources.getDimension(R.dimen.width_seek_bar_radius);

        backgroundDrawable = new SegmentedTrackDrawable(backgroundColor, barHeight, barRadius);
        progressDrawable = new SegmentedTrackDrawable(progressColor, barHeight, barRadius);

        // layer 0: background, layer 1: progress
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {backgroundDrawable, new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)});

        // These ids let the SeekBar find its background and progress layers.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        currentSeekBar.setProgressDrawable(layerDrawable);

        // Called after the drawables exist, so the initial maximum also sets the dot count.
        setMaxSegments(currentSeekBar.getMax());

        currentSeekBar.setThumbOffset(0);
    }

    public void setMaxSegments(int max) {
        // seekBar is null until attachSeekBar runs, so calling this first throws
        // NullPointerException.
        seekBar.setMax(max);
        if(backgroundDrawable != null) {
            // Progress runs from 0 to max inclusive, so there is one more position than max; max 4
            // gives 5 dots.
            backgroundDrawable.setSegmentCount(max + 1);
            progressDrawable.setSegmentCount(max + 1);
        }
    }

    public static int getColorCompat(Resources resources, int id, Resources.Theme theme) {
        // getColor(int, Theme) is available from API 23 (M)
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return (resources.getColor(id, theme));
        else
            return (resources.getColor(id));
    }

}
