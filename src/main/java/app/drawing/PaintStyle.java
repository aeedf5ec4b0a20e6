/*
 * Holds the Path and Paint objects used for drawing, and derives fill, stroke and shadow colors
 * from one base color through setBaseColor.
 */
package app.drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public class PaintStyle {

    /**
     * Color slots start at zero and pair by index with SHADOW_POSITIONS; GLOW_COLORS pairs the
     * same way with its four positions.
     */
    public static final int[] SHADOW_COLORS = new int[3];
    public static final float[] SHADOW_POSITIONS = new float[]{0, 0.5f, 1.0f};

    public static final int [] GLOW_COLORS = new int[4];
    public static final float[] GLOW_POSITIONS = new float[]{0, 0, 0.5f, 1.0f};
    public final Path clipPath = new Path();

    public final Paint fillPaint = new Paint();

    public final Paint strokePaint;

    public final Paint shadowPaint;

    public Paint textPaint = new Paint();
    public int strokeColor;
    public int fillColor;
    public int shadowColor;

    public PaintStyle() {

        // The field initializer builds fillPaint before this body runs, so setBaseColor can
        // recolor it even though strokePaint is not yet assigned.
        setBaseColor(Color.BLACK);
        textPaint.setColor(Color.TRANSPARENT);

        strokePaint = new Paint(Paint.DITHER_FLAG);
        strokePaint.setStyle(Paint.Style.FILL);

        // Copies strokePaint's flags and fill style.
        shadowPaint = new Paint(strokePaint);
    }

    /**
     * Derives three colors from one base, passing a different alpha to ColorUtils.setAlphaComponent for
     * each. Only fillPaint is recolored here.
     */
    public void setBaseColor(int color) {
        fillColor = ColorUtils.setAlphaComponent(color, 0x44);
        strokeColor = ColorUtils.setAlphaComponent(color, 0x14);
        shadowColor = ColorUtils.setAlphaComponent(color, 0x00);
        fillPaint.setColor(fillColor);
    }
}
