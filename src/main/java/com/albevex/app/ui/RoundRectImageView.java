/*
 * An image view that clips whatever it loads to a rounded rectangle before drawing.
 */
package com.albevex.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * An ImageLoadView drawn with rounded corners, a sixth of its shorter side.
 */
public class RoundRectImageView extends ImageLoadView {
    private final Path mClip = new Path();

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 120 by 90 view, the radius is 90 / 6 = 15 pixels.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        // The same Path is reset and rebuilt on each draw, so a size change is picked up without
        // allocating a new Path.
        mClip.reset();
        mClip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // save and restore keep the clip inside this draw, so it doesn't carry over to later
        // drawing on the canvas.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
