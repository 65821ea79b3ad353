/*
 * Represents a group 22 variation 6 object made of a flag byte, an unsigned 16-bit count and a
 * time of occurrence, with a serializer that the static initializer registers for GROUP and
 * VARIATION. The wire form is nine bytes: the flag, two count bytes, then six timestamp bytes.
 * Decode reads the flag and count directly and then hands the timestamp to TimestampDecoder, so
 * the field order in encode and decode must match.
 */
package com.garvozo.dnp3.objects.g22;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group22Variation6 implements Dnp3Object {
    public static final int
        GROUP = 22,
        VARIATION = 6;

    private final byte flagOctet;
    /**
     * An int is wide enough for the 0 to 65535 range that readUnsignedShort returns.
     */
    private final int countValue;
    private final long timeOfOccurrence;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group22Variation6(byte flagOctet, int countValue, long timeOfOccurrence) {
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

    public static class Serializer implements Dnp3Serializer<Group22Variation6> {
        @Override
        public ByteBuf encode(Group22Variation6 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Only the low 16 bits are written, so a count of 65536 goes out as 0.
            buffer.writeShort(object.getCountValue());

            // Writes six bytes from the long, lowest first, so a time of 1000 (0x3E8) becomes E8
            // 03 00 00 00 00. Bits above bit 47 are not sent.
            for (int i = 0; i < 6; i++) {
                int b = (int) (object.getTimeOfOccurrence() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group22Variation6 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            int countValue = buffer.readUnsignedShort();
            // Here the reader index already sits past the three flag and count bytes.
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);

            return new Group22Variation6(flagOctet, countValue, timeOfOccurrence);
        }
    }
}
