package com.garvozo.dnp3.objects.g32;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Group 32 Variation 4 represents 16-Bit Analog Change Event with Time.
 * The change events in Group 32 are used to report analog values that deviate from the last value reported.
 */
public class Group32Variation4 implements Dnp3Object {
    /**
     * The group and variation pair is the registry key and must not clash with any other class.
     */
    public static final int GROUP = 32;
    public static final int VARIATION = 4;

    private final byte flagOctet;
    private final short value;
    private final long timeOfOccurrence;

    static {
        // This runs once when the class loads. Decoding of 32/4 depends on the class being loaded
        // beforehand.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group32Variation4(byte flagOctet, short value, long timeOfOccurrence) {
        this.flagOctet = flagOctet;
        this.value = value;
        this.timeOfOccurrence = timeOfOccurrence;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    /**
     * the 16-bit signed integer value of the analog change event
     */
    public short getValue() {
        return value;
    }

    /**
     * the time of occurrence timestamp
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
     * The wire form is a flag byte, a two-byte short and a six-byte timestamp, nine bytes in all.
     */
    public static class Serializer implements Dnp3Serializer<Group32Variation4> {
        @Override
        public ByteBuf encode(Group32Variation4 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // The short is written big-endian while the timestamp after it is written
            // little-endian.
            buffer.writeShort(object.getValue());
            for (int i = 0; i < 6; i++) { // six-byte timestamp, least significant byte first
                // Only the low 48 bits are written and any higher bits are dropped. For example,
                // 0x0100 is written as 00 01 00 00 00 00.
                int b = (int) (object.getTimeOfOccurrence() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group32Variation4 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            short value = buffer.readShort();
            // The timestamp is read through the shared decoder, so its byte order and width must
            // match the loop in encode.
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);

            return new Group32Variation4(flagOctet, value, timeOfOccurrence);
        }
    }
}
