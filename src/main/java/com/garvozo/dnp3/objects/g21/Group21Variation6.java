/*
 * Carries a flag byte, a count and a time value, and its nested Serializer writes them in that
 * order as nine bytes: the flag, the count as a 16-bit word, and six bytes of the time. Decoding
 * reads the flag and count itself, then hands the buffer to TimestampDecoder.readTimestamp for the
 * time, so the layout that helper reads has to match the six bytes encode writes. The static
 * initializer registers the Serializer for group 21, variation 6 once the class is loaded.
 */
package com.garvozo.dnp3.objects.g21;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Flag octet, 16-bit count value and 48-bit time of occurrence.
 */
public class Group21Variation6 implements Dnp3Object {

    public final static int GROUP = 21;
    public final static int VARIATION = 6;

    /**
     * Stored as int holding an unsigned 16-bit value, 0 to 65535, as decode produces.
     */
    private final int countValue;
    private final long timeOfOccurrence;
    private final byte flagOctet;

    public Group21Variation6(byte flagOctet, int countValue, long timeOfOccurrence) {
        this.flagOctet = flagOctet;
        this.countValue = countValue;
        this.timeOfOccurrence = timeOfOccurrence;
    }

    public int getCountValue() {
        return countValue;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public long getTimeOfOccurrence() {
        return timeOfOccurrence;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public static class Serializer implements Dnp3Serializer<Group21Variation6> {

        @Override
        public ByteBuf encode(Group21Variation6 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // writeShort keeps only the low 16 bits, so 65536 would be written as 0.
            buffer.writeShort(object.getCountValue());

            // Writes the time least significant byte first. Shifts 0, 8, …, 40 select bytes 0 to
            // 5, so a time of 258 is written as 2, 1, 0, 0, 0, 0, and any bits above bit 47 are
            // not written.
            for (int i = 0; i < 6; i++) {
                // Write the 48 bit timestamp
                int b = (int) (object.getTimeOfOccurrence() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }
            return buffer;
        }

        @Override
        public Group21Variation6 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {

            byte flagOctet = buffer.readByte();
            int countValue = buffer.readUnsignedShort();
            // The timestamp bytes come after the flag and the two count bytes, so those reads must
            // happen first and in this order.
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);

            return new Group21Variation6(flagOctet, countValue, timeOfOccurrence);
        }
    }
}
