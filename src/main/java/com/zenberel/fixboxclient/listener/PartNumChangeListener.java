/*
 * Tells a listener which order had its part count changed.
 */
package com.zenberel.fixboxclient.listener;

import com.zenberel.fixboxclient.bean.OrderInfos;

public interface PartNumChangeListener {

    void onChange(OrderInfos.Order order);

}
