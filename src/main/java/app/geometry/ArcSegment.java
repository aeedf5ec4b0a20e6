package app.geometry;

public class ArcSegment extends corner.CornerPath {
    public ArcSegment() {
        super(1);
    }

    @Override // corner.CornerPath
    public void drawCorner(PathBuilder path, float angle, float radius, float shadowHeight) {
        path.reset(0.0f, shadowHeight * radius, 180.0f, 180.0f - angle);
        double width = shadowHeight;
        double sin = Math.sin(Math.toRadians(angle));
        Double.isNaN(width);
        double width2 = radius;
        Double.isNaN(width2);
        float dx = (float) ((width * sin) * width2);
        double width3 = shadowHeight;
        double sin2 = Math.sin(Math.toRadians(90.0f - angle));
        Double.isNaN(width3);
        Double.isNaN(width2);
        float dy = (float) ((width3 * sin2) * width2);
        path.lineTo(dx, dy);
    }
}
