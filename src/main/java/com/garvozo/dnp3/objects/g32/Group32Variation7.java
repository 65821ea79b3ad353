package com.garvozo.dnp3.objects.g32;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Group 32 Variation 7 represents Single-Precision, Floating-Point Analog Change Event with Time
 * The change events in Group 32 are used to report analog values that deviate from the last value reported.
 */
public class Group32Variation7 implements Dnp3Object {
    /**
     * The group and variation pair is the registry key and must not clash with any other class.
     */
    public static final int GROUP = 32;
    public static final int VARIATION = 7;

    private final byte flagOctet;
    private final float value;
    private final long timeOfOccurrence;

    static {
        // This runs once when the class loads. Decoding of 32/7 depends on the class being loaded
        // beforehand.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group32Variation7(byte flagOctet, float value, long timeOfOccurrence) {
        this.flagOctet = flagOctet;
        this.value = value;
        this.timeOfOccurrence = timeOfOccurrence;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    /**
     * Gets the 32-bit single-precision floating-point value of the analog change event.
     */
    public float getValue() {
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
     * The wire form is a flag byte, a four-byte float and a six-byte timestamp, eleven bytes in
     * all.
     */
    public static class Serializer implements Dnp3Serializer<Group32Variation7> {
        @Override
        public ByteBuf encode(Group32Variation7 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // The float is written big-endian while the timestamp after it is written
            // little-endian.
            buffer.writeFloat(object.getValue());
            for (int i = 0; i < 6; i++) { // six-byte timestamp, least significant byte first
                // Only the low 48 bits are written and any higher bits are dropped. For example,
                // 0x0100 is written as 00 01 00 00 00 00.
                int b = (int) (object.getTimeOfOccurrence() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group32Variation7 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            float value = buffer.readFloat();
            // The timestamp is read through the shared decoder, so its byte order and width must
            // match the loop in encode.
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);

            return new Group32Variation7(flagOctet, value, timeOfOccurrence);
        }
    }
}
