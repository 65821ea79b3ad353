/*
 * Carries group 3, variation 1 states as raw packed octets, four points per octet and so two bits
 * per point, without splitting them into individual points. decode sizes the octet array from the
 * DecodingContext point count and copies bytes straight from the buffer. encode writes the stored
 * octets back unchanged. The static block registers the Serializer with SerializerRegistry at
 * class initialization.
 */
package com.garvozo.dnp3.objects.g03;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group3Variation1 implements Dnp3Object {

    public static final int GROUP = 3;
    public static final int VARIATION = 1;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    /**
     * Holds packed octets, not one entry per point, so its length is the octet count rather than
     * the point count.
     */
    private final byte[] states;

    public Group3Variation1(byte[] states) {
        this.states = states;
    }

    public byte[] getStates() {
        return states;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group3Variation1> {

        @Override
        public ByteBuf encode(Group3Variation1 object, ByteBuf buffer) throws SerializationException {

            byte[] states = object.getStates();

            // each entry is one packed octet, as read by decode
            for (byte b : states) {
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group3Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {

            int pointCount = context.getPointCount();
            // Rounds up at four points per octet, so 5 points need 2 octets.
            int octets = pointCount / 4;
            if (pointCount % 4 != 0) {
                octets++;
            }

            // A negative count, or too few readable bytes, is rejected before allocation and
            // before any read; a count of zero gives an empty array.
            if (pointCount < 0 || octets > buffer.readableBytes()) {
                throw new IndexOutOfBoundsException(String.format(
                    "point count %d requires %d octets, %d readable",
                    pointCount, octets, buffer.readableBytes()));
            }

            byte[] states = new byte[octets];

            for (int i = 0; i < octets; i++) {
                states[i] = buffer.readByte();
            }

            return new Group3Variation1(states);
        }
    }
}
