// Stand-in for com.google.android.gms.location.LocationSettingsRequest (play-services-location, which needs the Play services app); it hands on to android.location.LocationManager. Not the library itself.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * The location requests whose settings are to be checked.
 */
public final class LocationSettingsRequest {
    private final List<LocationRequest> requests;

    private LocationSettingsRequest(List<LocationRequest> requests) {
        this.requests = requests;
    }

    /**
     * Collects location requests.
     */
    public static final class Builder {
        private final ArrayList<LocationRequest> requests = new ArrayList<>();

        /**
         * An empty builder.
         */
        public Builder() {
        }

        /**
         * @return this builder
         */
        public Builder addLocationRequest(LocationRequest request) {
            requests.add(request);
            return this;
        }

        /**
         * @return a settings request for the requests added
         */
        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(requests));
        }
    }
}
