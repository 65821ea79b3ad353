/*
 * Encodes and decodes a group 13, variation 1 object, which is a single status byte. Encode writes
 * the byte and decode reads it back, so the value round-trips unchanged. The serializer is
 * registered under group 13, variation 1 when the class is initialized.
 */
package com.garvozo.dnp3.objects.g13;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group13Variation1 implements Dnp3Object {
    public static final int GROUP = 13;
    public static final int VARIATION = 1;

    private final byte statusCode;

    public Group13Variation1(byte statusCode) {
        this.statusCode = statusCode;
    }

    public byte getStatusCode() {
        return statusCode;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    @Override
    public String toString() {
        // %x prints a negative byte in its unsigned two-digit form, so a status of (byte) 0x81
        // shows as 0x81 rather than a signed number.
        return String.format(
                "Group13Variation1 [statusCode=0x%x]", statusCode
        );
    }

    public static class Serializer implements Dnp3Serializer<Group13Variation1> {
        @Override
        public ByteBuf encode(Group13Variation1 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getStatusCode());

            return buffer;
        }

        @Override
        public Group13Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // readByte is signed, so raw values 0x80 to 0xFF come back negative. Compare against
            // getStatusCode() & 0xFF when an unsigned value is needed.
            byte statusCode = buffer.readByte();

            return new Group13Variation1(statusCode);
        }
    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
