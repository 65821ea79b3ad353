/*
 * Gives the link stations access to both stations, the master flag, a way to fire primary events
 * back through the channel pipeline, and the channel's executor.
 */
package com.garvozo.dnp3.datalink;

import com.garvozo.dnp3.datalink.fsm.primary.PrimaryEvent;

import io.netty.util.concurrent.EventExecutor;

public interface DataLinkContext {

    PrimaryStation primaryStation();
    SecondaryStation secondaryStation();
    boolean isMaster();

    void fireStateEvent(PrimaryEvent evt);

    EventExecutor executor();
}
