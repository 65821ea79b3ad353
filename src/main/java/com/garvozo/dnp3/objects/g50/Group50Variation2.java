/*
 * Stores a 48-bit absolute time and a 32-bit unsigned interval, serialized as ten bytes. The
 * registered Serializer writes the time lowest byte first and then the interval with writeInt.
 * Decode reads the time through TimestampDecoder and then the interval with readUnsignedInt, in
 * the same order.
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
 * Time and Date w/ interval
 * Abs. time (48)
 * Interval (32 bits, UInt)
 */
public class Group50Variation2 implements Dnp3Object {

    public static final int GROUP = 50;
    public static final int VARIATION = 2;

    static {
        // Executes when the class is initialized, registering this serializer under group 50,
        // variation 2.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final long absoluteTime;
    private final long intervalTime;

    public Group50Variation2(long absoluteTime, long intervalTime) {
        this.absoluteTime = absoluteTime;
        this.intervalTime = intervalTime;
    }

    public long getAbsoluteTime() {
        return absoluteTime;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group50Variation2> {
        @Override
        public ByteBuf encode(Group50Variation2 object, ByteBuf buffer) throws SerializationException {
            for (int i = 0; i < 6; i++) {
                int b = (int) (object.getAbsoluteTime() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }
            // The cast keeps the low 32 bits. Netty's writeInt and readUnsignedInt both use
            // big-endian order, so 4294967295 is written as FF FF FF FF and decodes back to
            // 4294967295 rather than −1.
            buffer.writeInt((int) object.getIntervalTime());
            return buffer;
        }

        @Override
        public Group50Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            long absoluteTime = TimestampDecoder.readTimestamp(buffer);
            long intervalTime = buffer.readUnsignedInt();
            return new Group50Variation2(absoluteTime, intervalTime);
        }
    }
}
