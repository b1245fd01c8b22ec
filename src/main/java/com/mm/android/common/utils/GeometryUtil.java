package com.mm.android.common.utils;

import android.graphics.Point;

/** Plane geometry for touch handling (screen coordinates, y down). */
public final class GeometryUtil {
    private GeometryUtil() {
    }

    public static int getDistance(float x1, float y1, float x2, float y2) {
        return (int) Math.hypot(x2 - x1, y2 - y1);
    }

    /** Angle of the line from {@code center} to {@code point}, in radians from -PI to PI. */
    public static float getRadian(Point center, Point point) {
        return (float) Math.atan2(point.y - center.y, point.x - center.x);
    }

    /** The point at {@code radius} from {@code center} in the direction of {@code point}. */
    public static Point getBorderPoint(Point center, Point point, int radius) {
        double angle = getRadian(center, point);
        return new Point(center.x + (int) (radius * Math.cos(angle)), center.y + (int) (radius * Math.sin(angle)));
    }
}
