/*
 * Holds a station's area GUID, longitude and latitude as strings and a distance as a long, behind
 * plain accessors.
 */
package se.melrarel.seedguide;

public class station {

    // vars
    String strAreaGuid = "";
    String strLng = "";
    String strLat = "";
    long lngDistance;
    
    public station() {

    }

    public String getStrAreaGuid() {
        return strAreaGuid;
    }

    public void setStrAreaGuid(String strAreaGuid) {
        this.strAreaGuid = strAreaGuid;
    }

    public String getStrLng() {
        return strLng;
    }

    public void setStrLng(String strLng) {
        this.strLng = strLng;
    }

    public String getStrLat() {
        return strLat;
    }

    public void setStrLat(String strLat) {
        this.strLat = strLat;
    }

    public long getLngDistance() {
        return lngDistance;
    }

    public void setLngDistance(long lngDistance) {
        this.lngDistance = lngDistance;
    }
}
