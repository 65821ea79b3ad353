/*
 * Reads a six-byte little-endian unsigned value into a long, advancing the buffer six bytes.
 */
package com.garvozo.dnp3.objects;

import io.netty.buffer.ByteBuf;

public class TimestampDecoder {

    private TimestampDecoder() {
    }

    public static long readTimestamp(ByteBuf buffer) {
        // Masking with 0xFF stops sign extension; bytes 01 02 00 00 00 00 give 0x0201, which is
        // 513.
        long b0 = buffer.readByte() & 0xFF;
        long b1 = buffer.readByte() & 0xFF;
        long b2 = buffer.readByte() & 0xFF;
        long b3 = buffer.readByte() & 0xFF;
        long b4 = buffer.readByte() & 0xFF;
        long b5 = buffer.readByte() & 0xFF;

        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24) | (b4 << 32) | (b5 << 40);
    }

}
