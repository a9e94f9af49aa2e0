// Stand-in for Baidu's LocationClientOption: how often to locate, and whether with an address.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    boolean needAddress;

    /** Android's location providers are asked as they are, whatever the mode. */
    public void setLocationMode(LocationMode mode) {
    }

    /** The positions are Android's own (WGS84), whatever system is asked for. */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
