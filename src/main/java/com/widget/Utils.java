/*
 * Puts a count badge on a layered icon: setBadgeCount builds a BadgeDrawable and places it in the
 * icon's ic_badge layer, calling mutate first so the layered drawable stops sharing its state with
 * other drawables loaded from the same resource. The badge draws nothing for a count of zero or
 * less, so that layer then shows nothing.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;

import com.calmeno.kml.R;

public class Utils {

    /**
     * Puts the count as a badge on the icon's ic_badge layer; no badge for zero.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        BadgeDrawable badge = new BadgeDrawable(context, count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * A red circle with the count in white, in the top right corner of its bounds.
     */
    public static class BadgeDrawable extends Drawable {

        public final int count;
        private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public BadgeDrawable(Context context, int count) {
            this.count = count;
            badgePaint.setColor(ContextCompat.getColor(context, R.color.badge_red));
            textPaint.setColor(ContextCompat.getColor(context, R.color.text_light));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            if (count <= 0) {
                return;
            }
            Rect bounds = getBounds();
            // The radius is a quarter of the shorter side. For 48 by 48 bounds it is 12, so the
            // circle is centred at (right - 12, top + 12), touching the top and right edges, and
            // the text size is 16.8.
            float radius = Math.min(bounds.width(), bounds.height()) / 4f;
            float centerX = bounds.right - radius;
            float centerY = bounds.top + radius;
            textPaint.setTextSize(radius * 1.4f);
            canvas.drawCircle(centerX, centerY, radius, badgePaint);
            // CENTER alignment centres the digits horizontally, and the baseline sits half a
            // radius below the centre, which places the digits roughly in the middle of the
            // circle.
            canvas.drawText(String.valueOf(count), centerX, centerY + radius / 2f, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter change only the circle's paint; the number keeps its own
            // paint settings.
            badgePaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            badgePaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
