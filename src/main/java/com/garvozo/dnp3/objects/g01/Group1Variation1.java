/*
 * Packs and unpacks binary states at one bit per point, eight points per octet, least significant
 * bit first. encode writes the boolean array as a rounded-up number of octets. decode reads as
 * many octets as the DecodingContext point count needs and rebuilds the array, placing each bit by
 * its offset from the context's start index.
 */
package com.garvozo.dnp3.objects.g01;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group1Variation1 implements Dnp3Object {

    public static final int GROUP = 1;
    public static final int VARIATION = 1;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final boolean[] states;

    public Group1Variation1(boolean[] states) {
        this.states = states;
    }

    public boolean[] getStates() {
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

    public static class Serializer implements Dnp3Serializer<Group1Variation1> {

        @Override
        public ByteBuf encode(Group1Variation1 object, ByteBuf buffer) throws SerializationException {
            boolean[] states = object.getStates();

            int pointCount = states.length;
            // Rounds up, so 10 points need 2 octets, and bits past the last point stay zero.
            int octetCount = pointCount / 8;
            if (pointCount % 8 != 0) {
                octetCount++;
            }

            for (int i = 0; i < octetCount; i++) {
                byte octet = 0;
                int offset = 8 * i;

                // send bits in order of increasing index from least to most significant
                for (int j = 0; j < 8; j++) {
                    int index = j + offset;

                    if (index < pointCount && states[index]) {
                        // Example: with 10 points and only states[9] true, the second octet is
                        // 0x02. Setting bit 7 makes the narrowed byte negative, but writeByte
                        // still sends it as 0x80.
                        octet |= 1 << j;
                    }
                }

                buffer.writeByte(octet);
            }

            return buffer;
        }

        @Override
        public Group1Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int pointCount = context.getPointCount();

            int octetCount = pointCount / 8;
            if (pointCount % 8 != 0) {
                octetCount++;
            }

            // The check runs before allocation, so a negative count raises this exception rather
            // than NegativeArraySizeException, and a short buffer is rejected before any byte is
            // read; a count of zero yields an empty array.
            if (pointCount < 0 || octetCount > buffer.readableBytes()) {
                throw new IndexOutOfBoundsException(String.format(
                    "point count %d requires %d octets, %d readable",
                    pointCount, octetCount, buffer.readableBytes()));
            }

            boolean[] states = new boolean[pointCount];

            final int startIndex = context.getStartIndex();
            final int stopIndex = context.getStopIndex();

            int currentIndex = context.getStartIndex();

            for (int i = 0; i < octetCount; i++) {
                byte octet = buffer.readByte();

                // bits are ordered lsb0
                for (int bit = 0; bit < 8 && currentIndex <= stopIndex
                    && currentIndex - startIndex < pointCount; bit++, currentIndex++) {
                    states[currentIndex - startIndex] = ((octet >> bit) & 1) == 1;
                }
            }

            return new Group1Variation1(states);
        }
    }
}
