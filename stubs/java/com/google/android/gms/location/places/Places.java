// Stand-in for the old Places API of play-services-places (not served on Maven Central). The app adds
// both APIs to a GoogleApiClient and never reads a result from them, so each stands for the served
// location API, which the same client connects to anyway.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationServices;

public class Places {
    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = LocationServices.API;
    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API = LocationServices.API;
}
