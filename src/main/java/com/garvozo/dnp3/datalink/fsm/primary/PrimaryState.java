/*
 * Base for the primary link's states: each handler returns the next state, subclasses return
 * themselves to stay, and these defaults return null where a subclass does not override.
 */
package com.garvozo.dnp3.datalink.fsm.primary;

import com.garvozo.dnp3.datalink.DataLinkContext;
import com.garvozo.dnp3.datalink.DataLinkFrame;

/**
 * Primary state machine states.
 */
public abstract class PrimaryState {

    /** Local reference to the current data link context */
    protected final DataLinkContext ctx;

    /**
     * Transitions build the next state with this same ctx, so all states share one context.
     */
    public PrimaryState(DataLinkContext context) {
        ctx = context;
    }

    public PrimaryState onConfirmedDataSendRequest() {
        return null;
    }

    public PrimaryState onUnconfirmedDataSendRequest() {
        return null;
    }

    public PrimaryState onLinkTestRequested() {
        return null;
    }

    public PrimaryState onLinkStatusRequested() {
        return null;
    }

    public PrimaryState onLinkResetRequested() {
        return null;
    }

    public PrimaryState onFrameReceived(DataLinkFrame frame) {
        return null;
    }

    public PrimaryState onTimeout() {
        return null;
    }

}
