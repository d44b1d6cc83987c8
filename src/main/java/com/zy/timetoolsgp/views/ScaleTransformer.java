/*
 * Scales ViewPager pages by distance from the center: the page at position 0 stays full size, and
 * pages up to one page away shrink linearly toward min_scale.
 */
package com.zy.timetoolsgp.views;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zy.timetoolsgp.util.LogUtil;

public class ScaleTransformer implements ViewPager.PageTransformer {
    private float min_scale = 0.75f;

    public ScaleTransformer (float min_scale){
        this.min_scale=min_scale;
    }

    public void transformPage (View view, float position) {
        // With min_scale 0.75 and position 0.5, scale is 0.75 + 0.25 * 0.5 = 0.875; pages past
        // position 1 keep their previous scale.
        float scale = min_scale + (1 - min_scale) * (1 - Math.abs(position));

        LogUtil.i("position=" + position);
        if (position < 0) {

            view.setScaleX(scale);
            view.setScaleY(scale);

        } else if (position == 0) {

            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) {

            view.setScaleX(scale);
            view.setScaleY(scale);
        }

    }

}
