/*
 * Carries one received transport segment's payload with its first and final flags and sequence
 * number, and releasing it releases the payload through DefaultByteBufHolder.
 */
package com.garvozo.dnp3.transport;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DefaultByteBufHolder;

public class TransportSegment extends DefaultByteBufHolder {
    private boolean first;
    private boolean finalValue;

    private int sequenceNumber;

    public TransportSegment(boolean first, boolean finalValue, int sequenceNumber, ByteBuf data) {
        super(data);
        this.first = first;
        this.finalValue = finalValue;
        this.sequenceNumber = sequenceNumber;
    }

    /**
     * Returns the held payload itself, so a caller shares the reference count of this holder.
     */
    public ByteBuf getData() {
        return super.content();
    }

    public boolean isFirst() {
        return this.first;
    }

    public boolean isFinal() {
        return this.finalValue;
    }

    public int getSequenceNumber() {
        return this.sequenceNumber;
    }
}
