// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps): a marker kept by the stand-in
// GoogleMap; remove() takes it off that map's list.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible;
    /**
     * Draggable and alpha are fixed at creation here, while the library's Marker also offers
     * setDraggable and setAlpha.
     */
    private final boolean draggable;
    private final float alpha;

    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.visible = options.isVisible();
        this.draggable = options.isDraggable();
        this.alpha = options.getAlpha();
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isDraggable() { return draggable; }
    public float getAlpha() { return alpha; }

    public void remove() { owner.remove(this); }
}
