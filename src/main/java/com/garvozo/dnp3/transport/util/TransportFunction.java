/*
 * Decodes the fields of a one-byte transport header and cuts a buffer into consecutive slices of
 * at most 250 bytes, or 249 for application fragments.
 */
package com.garvozo.dnp3.transport.util;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

public class TransportFunction {

    public static final int FINAL_MASK = 0x80;
    public static final int FIRST_MASK = 0x40;
    public static final int SEQUENCE_MASK = 0x3F;

    public static final int MAX_SEGMENT_SIZE = 250;
    public static final int MAX_SEQUENCE = 64;

    /**
     * For example, header 0xC5 has both flag bits set and sequence number 5.
     */
    public static boolean isFinalSegment(int header) {
        return ((header & FINAL_MASK) == FINAL_MASK);
    }

    public static boolean isFirstSegment(int header) {
        return ((header & FIRST_MASK) == FIRST_MASK);
    }

    public static int getSequenceNumber(int header) {
        return (header & SEQUENCE_MASK);
    }

    public static List<ByteBuf> splitAppFragment(ByteBuf appFragment) {
        // One byte less than MAX_SEGMENT_SIZE, so 600 readable bytes become slices of 249, 249 and
        // 102.
        return splitWithChunkSize(appFragment, MAX_SEGMENT_SIZE - 1);
    }

    public static List<ByteBuf> split(ByteBuf msg) {
        return splitWithChunkSize(msg, MAX_SEGMENT_SIZE);
    }

    private static List<ByteBuf> splitWithChunkSize(ByteBuf buf, int chunkSize) {
        List<ByteBuf> fragments = new ArrayList<>();

        int idx = 0;

        // An empty buffer yields an empty list, and the last slice holds whatever remains.
        while (idx < buf.readableBytes()) {
            int fragLen = Math.min(buf.readableBytes() - idx, chunkSize);

            // Netty slices share content with buf instead of copying it.
            fragments.add(buf.slice(idx, fragLen));

            idx += fragLen;
        }

        return fragments;
    }

}
