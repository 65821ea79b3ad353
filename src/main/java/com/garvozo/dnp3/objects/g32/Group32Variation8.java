package com.garvozo.dnp3.objects.g32;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Group 32 Variation 8 represents Double-Precision, Floating-Point Analog Change Event with Time
 * The change events in Group 32 are used to report analog values that deviate from the last value reported.
 */
public class Group32Variation8 implements Dnp3Object {
    /**
     * The group and variation pair is the registry key and must not clash with any other class.
     */
    public static final int GROUP = 32;
    public static final int VARIATION = 8;

    private final byte flagOctet;
    private final double value;
    private final long timeOfOccurrence;

    static {
        // This runs once when the class loads. Decoding of 32/8 depends on the class being loaded
        // beforehand.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group32Variation8(byte flagOctet, double value, long timeOfOccurrence) {
        this.flagOctet = flagOctet;
        this.value = value;
        this.timeOfOccurrence = timeOfOccurrence;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    /**
     * Gets the 64-bit double-precision floating point value of the analog change event.
     */
    public double getValue() {
        return value;
    }

    /**
     * Gets the time of occurrence timestamp.
     */    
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

    /**
     * The wire form is a flag byte, an eight-byte double and a six-byte timestamp, fifteen bytes
     * in all.
     */
    public static class Serializer implements Dnp3Serializer<Group32Variation8> {
        @Override
        public ByteBuf encode(Group32Variation8 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // The double is written big-endian while the timestamp after it is written
            // little-endian.
            buffer.writeDouble(object.getValue());
            for (int i = 0; i < 6; i++) { // six-byte timestamp, least significant byte first
                // Only the low 48 bits are written and any higher bits are dropped. For example,
                // 0x010203040506 is written as 06 05 04 03 02 01.
                int b = (int) (object.getTimeOfOccurrence() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group32Variation8 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            double value = buffer.readDouble();
            // The timestamp is read through the shared decoder, so its byte order and width must
            // match the loop in encode.
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);

            return new Group32Variation8(flagOctet, value, timeOfOccurrence);
        }
    }
}
