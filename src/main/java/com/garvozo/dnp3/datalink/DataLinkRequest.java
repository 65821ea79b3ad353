/*
 * Frame type the codec encodes on write; fields and buffer ownership are those of DataLinkFrame.
 */
package com.garvozo.dnp3.datalink;

import io.netty.buffer.ByteBuf;

public class DataLinkRequest extends DataLinkFrame {

    public DataLinkRequest(int control, int destination, int source, ByteBuf data) {
        super(control, destination, source, data);
    }

}
