/*
 * Describes a start time with an interval count and a unit code, packed as 6 + 4 + 1 = 11 bytes in
 * that order. The Serializer is registered for group 50, variation 4 at class initialization. It
 * writes the start time lowest byte first, then the count with big-endian writeInt, then the units
 * byte. Decode reads the same fields in the same order, so reordering either side breaks
 * round-trips.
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
 * Start time (48)
 * Interval count (32 bits, UInt)
 * Interval units (8 bits)
 */
public class Group50Variation4 implements Dnp3Object {

    public static final int GROUP = 50;
    public static final int VARIATION = 4;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final long startTime;
    private final long intervalCount;
    /**
     * A short holds the unsigned range 0–255 that readUnsignedByte returns.
     */
    private final short intervalUnits;

    public Group50Variation4(long startTime, long intervalCount, short intervalUnits) {
        this.startTime = startTime;
        this.intervalCount = intervalCount;
        this.intervalUnits = intervalUnits;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getIntervalCount() {
        return intervalCount;
    }

    public short getIntervalUnits() {
        return intervalUnits;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group50Variation4> {
        @Override
        public ByteBuf encode(Group50Variation4 object, ByteBuf buffer) throws SerializationException {
            for (int i = 0; i < 6; i++) {
                int b = (int) (object.getStartTime() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }
            // The count is truncated to its low 32 bits, so 4294967296 encodes as 00 00 00 00 and
            // decodes as 0.
            buffer.writeInt((int) object.getIntervalCount());
            // writeByte keeps only the low 8 bits, so a units value of 300 is written as 44 and
            // reads back as 44.
            buffer.writeByte(object.getIntervalUnits());
            return buffer;
        }

        @Override
        public Group50Variation4 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            long startTime = TimestampDecoder.readTimestamp(buffer);
            long intervalCount = buffer.readUnsignedInt();
            short intervalUnits = buffer.readUnsignedByte();
            return new Group50Variation4(startTime, intervalCount, intervalUnits);
        }
    }
}
