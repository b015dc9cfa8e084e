/*
 * Holds one location result as strings. LocationUtils fills it, and an instance made with the
 * no-argument constructor stands for no fix.
 */
package com.zenberel.fixboxlib.bean;

/**
 * 一次定位的结果；没有定位到（或没有地址）的部分为空字符串
 */
public class LocationEntity {

    private String latitude = "";
    private String longitude = "";
    private String province = "";
    private String city = "";
    private String address = "";

    public LocationEntity() {
    }

    /**
     * Values are stored as given, so a null passed here stays null rather than becoming an empty
     * string. LocationUtils passes only non-null strings.
     */
    public LocationEntity(String latitude, String longitude, String province, String city, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
