// Stand-in for Baidu's BDLocation (location is a service): a position fix, or a failed one.
package com.baidu.location;

public class BDLocation {

    private final boolean fixed;
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(boolean fixed, double latitude, double longitude, String addrStr) {
        this.fixed = fixed;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    /** Whether this is a position; a failed fix has none. */
    public boolean hasFix() {
        return fixed;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
