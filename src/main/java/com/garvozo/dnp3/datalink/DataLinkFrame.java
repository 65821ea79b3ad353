/*
 * Holds one link frame (control byte, destination and source addresses) with its user data as the
 * held reference-counted buffer; the codec produces these when reading and the handler writes them
 * through its subclass.
 */
package com.garvozo.dnp3.datalink;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DefaultByteBufHolder;

public class DataLinkFrame extends DefaultByteBufHolder {

    private final int control;
    private final int destination;
    private final int source;

    public DataLinkFrame(int control, int destination, int source, ByteBuf data) {
        super(data);

        this.control = control;
        this.destination = destination;
        this.source = source;
    }

    public int getControl() {
        return control;
    }

    public int getDestination() {
        return destination;
    }

    public int getSource() {
        return source;
    }

    /**
     * Returns the held content itself, so releasing the frame also releases this buffer.
     */
    public ByteBuf getData() {
        return super.content();
    }

}
