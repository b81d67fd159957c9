package com.veldarix.mobile.listeners;

/**
 * Interface to get Network IP Address
 *
 */
public interface NetworkIPCallBack {

    /**
     * Single-result callback that carries the IP address as a String.
     */
    void callBackResult(String ipAddress);
}
