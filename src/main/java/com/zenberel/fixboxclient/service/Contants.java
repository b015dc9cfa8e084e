/*
 * String keys for passing an address, a city and coordinates through Intent extras, plus the
 * integer ids for the repair, cleaning and install transactions and TRANSCATION_ID_AIR.
 */
package com.zenberel.fixboxclient.service;

public class Contants {



    //Intent传递的键
    public static final String ADDR_NAME = "address_name";
    public static final String ADDR_DETAIL = "address_detail";
    public static final String CITY = "city";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    /******************************************************************************/
    public static final int TRANSCATION_ID_REPAIR = 1;//维修
    public static final int TRANSCATION_ID_CLEAN = 2;//清洗
    public static final int TRANSCATION_ID_INSTALL = 3;//安装
    public static final int TRANSCATION_ID_AIR = 7;
}
