/*
 * Represents a group 22 variation 5 object carrying a flag byte, an unsigned 32-bit count and a
 * time of occurrence, together with a serializer registered for GROUP and VARIATION in the static
 * initializer. Encoding writes eleven bytes in order: the flag, four count bytes, then six
 * timestamp bytes. Decoding reads the flag and count itself and passes the buffer to
 * TimestampDecoder for the time, so the fields must arrive in exactly that sequence.
 */
package com.garvozo.dnp3.objects.g22;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group22Variation5 implements Dnp3Object {
    public static final int
        GROUP = 22,
        VARIATION = 5;

    private final byte flagOctet;
    /**
     * countValue is a long so it can hold unsigned 32-bit values up to 4294967295.
     */
    private final long countValue, timeOfOccurrence;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group22Variation5(byte flagOctet, long countValue, long timeOfOccurrence) {
        this.flagOctet = flagOctet;
        this.countValue = countValue;
        this.timeOfOccurrence = timeOfOccurrence;
    }

    public long getCountValue() {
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

    public static class Serializer implements Dnp3Serializer<Group22Variation5> {
        @Override
        public ByteBuf encode(Group22Variation5 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // The int cast makes values above 4294967295 lose their upper bits.
            buffer.writeInt((int) object.getCountValue());

            // Writes the low 48 bits of the timestamp, least significant byte first, so
            // 0x010203040506 becomes the bytes 06 05 04 03 02 01. Any bits above bit 47 are
            // dropped.
            for (int i = 0; i < 6; i++) {
                int b = (int) (object.getTimeOfOccurrence() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group22Variation5 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            long countValue = buffer.readUnsignedInt();
            // By this point the flag and count have been consumed, so the buffer is positioned at
            // the timestamp.
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);

            return new Group22Variation5(flagOctet, countValue, timeOfOccurrence);
        }
    }
}
