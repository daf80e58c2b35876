/*
 * Represents a circle on the map as a map-SDK element. It stores a center, a radius, a fill color
 * and an outline style, and builds a Carto Polygon on the first request by buffering the projected
 * center with JTS. setBaseProjection must be called before getRealElement, which caches the
 * polygon and tags it with the element's uuid and class name. The setters only change stored
 * fields, so a polygon that is already built keeps its old shape and style until setRealCircle
 * replaces or clears it.
 */
package com.project.gtctracker;

import com.carto.core.MapPos;
import com.carto.core.MapPosVector;
import com.carto.core.Variant;
import com.carto.graphics.Color;
import com.carto.projections.Projection;
import com.carto.styles.LineStyle;
import com.carto.styles.PolygonStyleBuilder;
import com.carto.vectorelements.Polygon;
import com.carto.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.UUID;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.exceptions.NullProjectionException;
import org.neshan.mapsdk.internal.elements.MapElement;

public class CircleXenotic extends MapElement {
    private LineStyle lineStyle;
    private Color color;
    private LatLng center;
    private double radius;
    private Projection baseProjection;
    private Polygon realCircle;

    public CircleXenotic(LatLng center, double radius, Color color, LineStyle lineStyle) {
        this.center = center;
        this.radius = radius;
        this.color = color;
        this.lineStyle = lineStyle;
    }

    public CircleXenotic(LatLng center, double radius, LineStyle lineStyle) {
        this.center = center;
        this.radius = radius;
        // When no fill color is given, Color(0) is used; as an ARGB value it has zero alpha, so
        // only the outline is visible.
        this.color = new Color(0);
        this.lineStyle = lineStyle;
    }

    @Override
    public MapElement setBaseProjection(Projection baseProjection) {
        this.baseProjection = baseProjection;
        return this;
    }

    @Override
    public VectorElement getRealElement() throws NullProjectionException {
        // This check comes before the cache check, so even an already built circle is not returned
        // while the projection is null.
        if (baseProjection == null) throw new NullProjectionException();
        if (realCircle == null) {
            PolygonStyleBuilder polyStyleBuilder = new PolygonStyleBuilder();
            polyStyleBuilder.setColor(this.color);
            polyStyleBuilder.setLineStyle(this.lineStyle);


            // The radius is used in the coordinate units of the base projection; no conversion
            // from ground meters is made here, so the drawn size depends on the projection.
            realCircle = new Polygon(createCircle(this.center, this.radius), polyStyleBuilder.buildStyle());
            // These are the same metadata keys MarkerX uses, so a drawn Carto element can be
            // traced back to its wrapper's uuid and type.
            realCircle.setMetaDataElement("meta_id", new Variant(this.uuid.toString()));
            realCircle.setMetaDataElement("meta_type", new Variant(getClass().getSimpleName()));
        }
        return realCircle;
    }

    // approximates the circle by buffering the projected center point
    private MapPosVector createCircle(LatLng latLng, double radius) {
        MapPos mapPos = baseProjection.fromLatLong(latLng.getLatitude(), latLng.getLongitude());
        GeometryFactory gf = new GeometryFactory();
        // With default settings, JTS buffer approximates the circle with 8 segments per quarter.
        // That gives a ring of 33 coordinates, with the first point repeated as the last to close
        // it.
        Geometry g = gf.createPoint(new Coordinate(mapPos.getX(), mapPos.getY())).buffer(radius);
        Coordinate[] coordinates = g.getCoordinates();
        MapPosVector positionVector = new MapPosVector();
        // Every ring coordinate is copied in order, including the closing duplicate, into the
        // Carto vector that the Polygon constructor takes.
        for (int i = 0; i < coordinates.length; i++) {
            positionVector.add(new MapPos(coordinates[i].x, coordinates[i].y));
        }
        return positionVector;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public Projection getBaseProjection() {
        return baseProjection;
    }

    public Polygon getRealCircle() {
        return realCircle;
    }

    /**
     * Setting null makes the next getRealElement rebuild the polygon from the current center,
     * radius, color and line style.
     */
    public void setRealCircle(Polygon realCircle) {
        this.realCircle = realCircle;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }
}
