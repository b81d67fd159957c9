package com.veldarix.mobile.listeners;

/**
 * Interface to notify actionSuccess and actionFailed
 *
 */
public interface ActionCallBacks {

    /**
     * Success and failure are separate callbacks with no payload, so any result data has to reach
     * the caller some other way.
     */
    void actionSuccess();

    void actionFailed();
}
