package com.zenberel.fixboxclient.bean;

/**
 * 当前用户信息
 */
public class User {

    /**
     * 默认地址
     */
    public AddressInfo.Address defaultAddr;
    /**
     * 未读消息数
     */
    public int notreadTotal;
}
