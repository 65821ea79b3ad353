package com.garvozo.dnp3.application;

/**
 * User events that the application layer fires down the pipeline.
 */
public enum Dnp3ChannelEvent {

    /**
     * Fired when the timer to receive a complete DNP3 fragment expires.
     */
    FRAGMENT_TIMER_EXPIRED

}
