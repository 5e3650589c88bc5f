/*
 * Plain stand-in for the Baidu map SDK's reverse geocoding answer (no registry serves the SDK).
 * The stand-in geocoder never does reverse lookups, so none is ever made.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
