package com.veldarix.mobile.listeners;

/**
 * NetworkStateChangeListener
 * it notifies network availability
 */
public interface NetworkStateChangeListener {
    /**
     * Paired callbacks, so implementers must handle both the gain and the loss of the network.
     */
    void networkAvailable();
    void networkUnAvailable();
}
