/*
 * Names primary data-link events; states pass them to fireStateEvent after transmitting.
 */
package com.garvozo.dnp3.datalink.fsm.primary;

public enum PrimaryEvent {
    ConfirmedDataSendRequest,
    UnconfirmedDataSendRequest,
    LinkStatusRequested,
    LinkTestRequested,
    LinkResetReqeuested,
    FrameReceived,
    Timeout
}
