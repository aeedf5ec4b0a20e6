package app.geometry;

/**
 * A path drawn from straight segments: reset starts it at a point with the angles of its start and
 * end, lineTo draws a segment to a point. It keeps where it starts and where it ends now.
 */
public class PathBuilder {
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public float startAngle;
    public float endAngle;

    public void reset(float startX, float startY, float startAngle, float endAngle) {
        // Reset puts the end on the start point, so a path without lineTo has zero length.
        this.startX = endX = startX;
        this.startY = endY = startY;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    /**
     * lineTo moves only the end; the start point and both angles stay as reset set them.
     */
    public void lineTo(float x, float y) {
        endX = x;
        endY = y;
    }
}
