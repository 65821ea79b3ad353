/*
 * Holds an immutable reading made of a flag byte, a 64-bit double value and a time of occurrence,
 * tagged group 42 variation 8. The nested Serializer writes the flag, the value and then six
 * timestamp bytes. Its decode reads the flag and value itself, then passes the rest of the buffer
 * to TimestampDecoder.readTimestamp. The static block registers the serializer in
 * SerializerRegistry under GROUP and VARIATION.
 */
package com.garvozo.dnp3.objects.g42;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group42Variation8 implements Dnp3Object {

    public static final int GROUP = 42;
    public static final int VARIATION = 8;

    private final byte flagOctet;
    private final double value;
    /**
     * Kept as a long, but encode writes only its low 48 bits.
     */
    private final long timeOfOccurrence;

    public Group42Variation8(byte flagOctet, double value, long timeOfOccurrence) {
        this.flagOctet = flagOctet;
        this.value = value;
        this.timeOfOccurrence = timeOfOccurrence;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public double getValue() {
        return value;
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

    public static class Serializer implements Dnp3Serializer<Group42Variation8> {
        @Override
        public ByteBuf encode(Group42Variation8 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // The double's eight bytes are big-endian, while the timestamp below is written least
            // significant byte first, so one object spans 15 bytes in two byte orders.
            buffer.writeDouble(object.getValue());
            // 48-bit timestamp, least significant byte first
            for (int i = 0; i < 6; i++) {
                // Byte i is (time >> 8*i) & 0xFF: 0x010203040506 yields 06 05 04 03 02 01.
                // Anything above bit 47, including a negative value's sign bits, is discarded.
                int b = (int)(object.getTimeOfOccurrence() >> (8 * i)) & 0xFF;
                buffer.writeByte(b);
            }
            return buffer;
        }

        @Override
        public Group42Variation8 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            double value = buffer.readDouble();
            // Read last, after the flag and the double value, matching the order that encode
            // writes.
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);
            return new Group42Variation8(flagOctet, value, timeOfOccurrence);
        }
    }

    static {
        // Registration runs once, at class initialization.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

}
