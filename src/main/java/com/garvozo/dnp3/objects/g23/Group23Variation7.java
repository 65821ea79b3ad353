/*
 * Holds an immutable flag byte, an unsigned 32-bit count and a time value for group 23 variation
 * 7, with a nested Serializer that moves them to and from a Netty ByteBuf. Encode writes eleven
 * bytes: flag, four count bytes, then six time bytes. Decode reads flag and count itself and
 * leaves the time to TimestampDecoder. The static block hands the Serializer to SerializerRegistry
 * under GROUP and VARIATION when the JVM initializes the class.
 */
package com.garvozo.dnp3.objects.g23;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group23Variation7 implements Dnp3Object {

    public static final int GROUP = 23;
    public static final int VARIATION = 7;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;
    /**
     * A long keeps a decoded count up to 4294967295 non-negative.
     */
    private final long countValue;
    private final long timeOfOccurrence;

    public Group23Variation7(
        byte flagOctet,
        long countValue,
        long timeOfOccurrence
    ) {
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

    public static class Serializer implements Dnp3Serializer<Group23Variation7> {

        @Override
        public ByteBuf encode(Group23Variation7 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Casting keeps the low 32 bits: 4294967295 goes out as four 0xFF bytes and comes back
            // unchanged, while larger counts lose their high bits.
            buffer.writeInt((int) object.getCountValue());

            //Timestamp is written as 6 octets, least significant first
            for (int i = 0; i < 6; i++) {
                // The product i * 8 is the shift distance and the mask isolates one byte, so
                // 0x010203040506 goes out as 06 05 04 03 02 01; anything beyond 48 bits is not
                // written.
                int b = (int) (object.getTimeOfOccurrence() >> i * 8) & 0xff;
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group23Variation7 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            long countValue = buffer.readUnsignedInt();
            // Relies on readTimestamp taking the six time octets that encode writes, once flag and
            // count have been read in encode's order.
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);

            return new Group23Variation7(flagOctet, countValue, timeOfOccurrence);
        }
    }

}
