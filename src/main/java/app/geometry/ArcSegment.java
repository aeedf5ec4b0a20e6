/*
 * Draws a corner by resetting the path, then adding one straight line to a point at distance
 * shadowHeight*radius from the origin.
 */
package app.geometry;

public class ArcSegment extends corner.CornerPath {
    public ArcSegment() {
        super(1);
    }

    @Override
    public void drawCorner(PathBuilder path, float angle, float radius, float shadowHeight) {
        path.reset(0.0f, shadowHeight * radius, 180.0f, 180.0f - angle);
        float dx = (float) (shadowHeight * Math.sin(Math.toRadians(angle)) * radius);
        // sin(90-angle) equals cos(angle); with angle 90, dx is shadowHeight*radius and dy is 0.
        float dy = (float) (shadowHeight * Math.sin(Math.toRadians(90.0f - angle)) * radius);
        path.lineTo(dx, dy);
    }
}
