package corner;

import app.geometry.PathBuilder;

/**
 * A way of drawing a shape's corner into a path.
 */
public abstract class CornerPath {
    /**
     * The constructor ignores kind.
     */
    public CornerPath(int kind) {
    }

    /**
     * Draws the corner that the angle and the two sizes describe into path.
     */
    public abstract void drawCorner(PathBuilder path, float angle, float radius, float shadowHeight);
}
