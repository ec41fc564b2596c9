/*
 * Gives a view the outline of the stored chip's drawable and ignores the view passed to
 * getOutline. When the chip has no drawable, the outline is made fully transparent, so it casts no
 * visible shadow.
 */
package com.quarivik.warmweather.core;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import com.google.android.material.chip.Chip;

public class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @TargetApi(21)
    @Override
    public void getOutline(View view, @NonNull Outline outline) {
        Drawable drawable = chip.getChipDrawable();
        if (drawable != null) {
            drawable.getOutline(outline);
        } else {

            outline.setAlpha(0.0f);
        }
    }
}
