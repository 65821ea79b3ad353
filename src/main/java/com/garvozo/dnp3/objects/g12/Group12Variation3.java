/*
 * Represents a group 12 variation 3 pattern mask as one boolean per point and packs it eight
 * points to an octet, least significant bit first. Encode sizes its output from the array length.
 * Decode sizes the array from the context's point count and fills it across the context's
 * start-to-stop index range. The two sides therefore line up only when that range spans the point
 * count.
 */
package com.garvozo.dnp3.objects.g12;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group12Variation3 implements Dnp3Object {

    public static final int GROUP = 12;
    public static final int VARIATION = 3;

    private final boolean[] includedPointIndexes;

    public Group12Variation3(boolean[] includedPointIndexes) {
        this.includedPointIndexes = includedPointIndexes;
    }

    public boolean[] getIncludedPointIndexes() {
        return includedPointIndexes;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group12Variation3> {

        @Override
        public ByteBuf encode(Group12Variation3 object, ByteBuf buffer) throws SerializationException {
            boolean[] indexes = object.getIncludedPointIndexes();

            int pointCount = indexes.length;
            // Rounds up to whole octets: 10 points give one full octet plus a partial one, so
            // octetCount is 2.
            int octetCount = pointCount / 8;
            if (pointCount % 8 != 0) {
                octetCount++;
            }

            for (int i = 0; i < octetCount; i++) {
                byte octet = 0;

                int offset = 8 * i;
                for (int j = 0; j < 8; j++) {
                    int index = j + offset;
                    // Unfilled high bits of the last octet stay 0; with 10 points, bits 2 to 7 of
                    // octet 1 are never set.
                    if (index >= pointCount) {
                        break;
                    }
                    if (indexes[index]) {
                        // Point 9 lands in octet 1 at bit 1, since 9 = 8*1 + 1.
                        octet |= 1 << j;
                    }
                }

                buffer.writeByte(octet);
            }

            return buffer;
        }

        @Override
        public Group12Variation3 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int pointCount = context.getPointCount();
            int octetCount = pointCount / 8;
            if (pointCount % 8 != 0) {
                octetCount++;
            }

            // Array positions are relative to the range: point startIndex goes to slot 0.
            boolean[] indexes = new boolean[pointCount];
            int startIndex = context.getStartIndex();
            int stopIndex = context.getStopIndex();
            int currentIndex = context.getStartIndex();

            // The first point of the range is bit 0 of the first octet, as encode writes it.
            for (int i = 0; i < octetCount; i++) {
                byte octet = buffer.readByte();
                // Stopping at stopIndex skips the padding bits in the final octet; each step fills
                // slot currentIndex - startIndex, so stopIndex - startIndex + 1 must not exceed
                // pointCount.
                for (int bit = 0; bit < 8 && currentIndex <= stopIndex; bit++, currentIndex++) {
                    indexes[currentIndex - startIndex] = ((octet >> bit) & 1) == 1;
                }
            }

            return new Group12Variation3(indexes);
        }
    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
