/*
 * Stores one 48-bit absolute time and converts it to and from six bytes, lowest byte first. The
 * nested Serializer is registered for group 50, variation 1 during class initialization. Encode
 * appends the bytes to the caller's buffer, and decode consumes six bytes from the buffer's reader
 * index.
 */
package com.garvozo.dnp3.objects.g50;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Time and Date
 * Abs. time (48)
 */
public class Group50Variation1 implements Dnp3Object {

    public static final int GROUP = 50;
    public static final int VARIATION = 1;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final long absoluteTime;

    public Group50Variation1(long absoluteTime) {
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

    public static class Serializer implements Dnp3Serializer<Group50Variation1> {
        @Override
        public ByteBuf encode(Group50Variation1 object, ByteBuf buffer) throws SerializationException {
            // Writes bits 0–47 lowest byte first and drops bits 48–63, so 0x0102030405 becomes 05
            // 04 03 02 01 00.
            for (int i = 0; i < 6; i++) {
                int b = (int) (object.getAbsoluteTime() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }
            return buffer;
        }

        @Override
        public Group50Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            long absoluteTime = 0;
            for (int i = 0; i < 6; i++) {
                // The cast to long must come before the shift, because Java masks int shift counts
                // to five bits and an int shift by 40 would act as a shift by 8. The result is
                // always between 0 and 2^48−1.
                absoluteTime |= (long) buffer.readUnsignedByte() << (i * 8);
            }
            return new Group50Variation1(absoluteTime);
        }
    }
}
