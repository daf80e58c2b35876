/*
 * Wraps a map marker for the map SDK. It holds a position, a MarkerStyle, a title, a description,
 * a popup style and a string metadata map. The Carto Marker is built on the first getRealElement
 * call, once setBaseProjection has supplied a projection. After that, setLatLng and setStyle also
 * update the built marker, while the title, description and popup style are only stored. The info
 * window is shown or hidden by notifying the observers registered through addObserver; each
 * receives an InfoWindowObservableData naming this marker and the SHOW or HIDE type.
 */
package com.project.gtctracker;

import com.carto.core.MapPos;
import com.carto.core.Variant;
import com.carto.projections.Projection;
import com.carto.styles.BalloonPopupStyle;
import com.carto.styles.MarkerStyle;
import com.carto.vectorelements.Marker;
import com.carto.vectorelements.VectorElement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Observable;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.exceptions.NullProjectionException;
import org.neshan.mapsdk.internal.elements.MapElement;

public class MarkerX extends MapElement {
    private LatLng latLng;
    private Marker realMarker;
    private MarkerStyle style;
    /**
     * This metadata lives only in this Java object and is separate from the meta_id and meta_type
     * entries written onto the Carto marker.
     */
    private HashMap<String, String> metaData = new HashMap<>();
    private Projection baseProjection;
    private String title;
    private String description;
    private BalloonPopupStyle infoWindowStyle;
    private MarkerX.InfoWindowObservable infoWindowObservable;

    public MarkerX(LatLng latLng, MarkerStyle style) {
        this.latLng = latLng;
        this.style = style;
        initial();
    }

    private void initial(){
        // Each marker gets its own observable, so observers added to one marker are not told about
        // another marker's info window.
        infoWindowObservable = new MarkerX.InfoWindowObservable(this);
    }

    public void showInfoWindow(){
        infoWindowObservable.notifyMap(MarkerX.InfoWindowObservableNotifyType.SHOW);
    }

    public void hideInfoWindow(){
        infoWindowObservable.notifyMap(MarkerX.InfoWindowObservableNotifyType.HIDE);
    }

    public void addObserver(MapViewX map){
        infoWindowObservable.addObserver(map);
    }

    public MarkerX setLatLng(LatLng latLng) {
        this.latLng = latLng;
        // Before the marker is built, only the field changes. After that, the built marker moves
        // at once. Without a projection, the exception is printed and the built marker keeps its
        // old position while latLng already holds the new one.
        if (this.realMarker != null) {
            try {
                this.realMarker.setPos(getPos(latLng));
            } catch (NullProjectionException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public LatLng getLatLng() {
        return this.latLng;
    }

    private MapPos getPos(
            LatLng latLng
    ) throws NullProjectionException {

        // Every conversion needs the projection set through setBaseProjection; without it, callers
        // get NullProjectionException.
        if (this.baseProjection == null)
            throw new NullProjectionException();
        return this.baseProjection
                .fromLatLong(
                        latLng.getLatitude(),
                        latLng.getLongitude()
                );
    }

    @Override
    public MapElement setBaseProjection(Projection baseProjection) {
        this.baseProjection = baseProjection;
        return this;
    }

    @Override
    public VectorElement getRealElement() throws NullProjectionException {
        // getPos throws when the projection is null, which leaves realMarker unset so a later call
        // can try again.
        if (realMarker == null) {
            realMarker = new Marker(getPos(latLng), style);
            realMarker.setMetaDataElement("meta_id", new Variant(uuid.toString()));
            realMarker.setMetaDataElement("meta_type", new Variant(getClass().getSimpleName()));
        }
        return realMarker;
    }

    public Boolean hasMetadata(String key) {
        return metaData.containsKey(key);
    }

    public String getMetadata(String key) {
        return metaData.get(key);
    }

    public void putMetadata(String key, String value) {
        metaData.put(key, value);
    }

    public String getTitle() {
        return title;
    }

    public MarkerX setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public MarkerX setDescription(String description) {
        this.description = description;
        return this;
    }

    public MarkerX setStyle(MarkerStyle style) {
        this.style = style;
        // Only a built marker needs its style updated; an unbuilt one picks up the field when
        // getRealElement runs.
        if (realMarker != null)
            realMarker.setStyle(style);
        return this;
    }

    public BalloonPopupStyle getInfoWindowStyle() {
        return infoWindowStyle;
    }

    public MarkerX setInfoWindowStyle(BalloonPopupStyle infoWindowStyle) {
        this.infoWindowStyle = infoWindowStyle;
        return this;
    }

    public class InfoWindowObservable extends Observable{
        private MarkerX marker;
        public InfoWindowObservable(
                MarkerX marker
        ){
            this.marker = marker;
        }
        public void notifyMap(int type){
            // java.util.Observable skips notifyObservers unless setChanged was called first, so
            // both calls are needed each time.
            setChanged();
            notifyObservers(new InfoWindowObservableData(this.marker,type));
        }
    }

    /**
     * Source retention gives the annotation no effect at runtime. notifyMap receives the plain int
     * constants, 1 for show and 2 for hide.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface InfoWindowObservableNotifyType{
        int SHOW = 1;
        int HIDE = 2;
    }

    public class InfoWindowObservableData{
        int type;
        MarkerX marker;
        public InfoWindowObservableData(
                MarkerX marker,
                int type
        ){
            this.marker = marker;
            this.type = type;
        }

        public MarkerX getMarker() {
            return marker;
        }

        public int getType() {
            return type;
        }
    }

}
