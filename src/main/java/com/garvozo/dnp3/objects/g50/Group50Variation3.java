/*
 * Stores one 48-bit absolute time under group 50, variation 3. The Serializer, registered at class
 * initialization, writes the value as six bytes, lowest first, and reads it back through
 * TimestampDecoder. For values to round-trip, encode and decode must agree on the same six-byte
 * layout.
 */
package com.garvozo.dnp3.objects.g50;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Time and Date Last Recorded Time
 * Abs. time (48)
 */
public class Group50Variation3 implements Dnp3Object {

    public static final int GROUP = 50;
    public static final int VARIATION = 3;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    /**
     * Held as a long so the full unsigned 48-bit range fits without turning negative.
     */
    private final long absoluteTime;

    public Group50Variation3(long absoluteTime) {
        this.absoluteTime = absoluteTime;
    }

    public long getAbsoluteTime() {
        return absoluteTime;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group50Variation3> {
        @Override
        public ByteBuf encode(Group50Variation3 object, ByteBuf buffer) throws SerializationException {
            // Bits 48–63 are discarded, so values of 2^48 or more and negative values do not come
            // back unchanged; for example, 2^48 + 5 is written as 05 00 00 00 00 00.
            for (int i = 0; i < 6; i++) {
                int b = (int) (object.getAbsoluteTime() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }
            return buffer;
        }

        @Override
        public Group50Variation3 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            long absoluteTime = TimestampDecoder.readTimestamp(buffer);
            return new Group50Variation3(absoluteTime);
        }
    }
}
