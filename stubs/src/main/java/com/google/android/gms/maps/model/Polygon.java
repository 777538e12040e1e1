// Stand-in for com.google.android.gms.maps.model.Polygon (play-services-maps): a polygon kept by the stand-in
// GoogleMap; getPoints() returns a copy; remove() takes it off that map's list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final Collection<Polygon> owner;
    private List<LatLng> points;
    private int strokeColor;
    private int fillColor;
    /**
     * The width is fixed when the polygon is created in this stub, unlike Maps SDK polygons, which
     * also offer setStrokeWidth.
     */
    private final float strokeWidth;

    public Polygon(PolygonOptions options, Collection<Polygon> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.getPoints());
        this.strokeColor = options.getStrokeColor();
        this.fillColor = options.getFillColor();
        this.strokeWidth = options.getStrokeWidth();
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int color) { this.strokeColor = color; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int color) { this.fillColor = color; }
    public float getStrokeWidth() { return strokeWidth; }

    public void remove() { owner.remove(this); }
}
