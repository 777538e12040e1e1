// Stand-in for com.google.android.gms.maps.model.Circle (play-services-maps): a circle kept by the stand-in
// GoogleMap; remove() takes it off that map's list.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Center, radius and stroke width are fixed here, while the Maps SDK Circle has setters for them.
 */
public final class Circle {
    private final Collection<Circle> owner;
    private final LatLng center;
    private final double radius;
    private int strokeColor;
    private int fillColor;
    private final float strokeWidth;

    public Circle(CircleOptions options, Collection<Circle> owner) {
        this.owner = owner;
        this.center = options.getCenter();
        this.radius = options.getRadius();
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    public LatLng getCenter() { return center; }
    public double getRadius() { return radius; }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int color) { this.strokeColor = color; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { this.fillColor = color; }
    public float getStrokeWidth() { return strokeWidth; }

    public void remove() { owner.remove(this); }
}
