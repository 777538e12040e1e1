/*
 * Gson type token capturing the nested List<List<LatLng>> type.
 */
package com.lantetix.core.services.providers

import com.google.android.gms.maps.model.LatLng
import com.google.gson.reflect.TypeToken

internal class PolygonDataType : TypeToken<List<List<LatLng>>>()
