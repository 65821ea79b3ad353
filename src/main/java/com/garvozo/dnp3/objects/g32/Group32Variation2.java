package com.garvozo.dnp3.objects.g32;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Group 32 Variation 2 represents 16-Bit Analog Change Event without Time.
 * The change events in Group 32 are used to report analog values that deviate from the last value reported.
 */
public class Group32Variation2 implements Dnp3Object {
    /**
     * The group and variation pair is the registry key and must not clash with any other class.
     */
    public static final int GROUP = 32;
    public static final int VARIATION = 2;

    private final byte flagOctet;
    private final short value;

    static {
        // This runs once when the class loads. Decoding of 32/2 depends on the class being loaded
        // beforehand.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group32Variation2(byte flagOctet, short value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    /**
     * Gets the 16-bit signed integer value of the analog change event.
     */
    public short getValue() {
        return value;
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
     * The wire form is a flag byte followed by a two-byte signed short, three bytes in all.
     */
    public static class Serializer implements Dnp3Serializer<Group32Variation2> {
        @Override
        public ByteBuf encode(Group32Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Netty writes the short big-endian. For example, -1 is written as FF FF.
            buffer.writeShort(object.getValue());
            return buffer;
        }

        @Override
        public Group32Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The read order must match encode. A short buffer fails inside Netty rather than
            // here.
            byte flagOctet = buffer.readByte();
            short value = buffer.readShort();

            return new Group32Variation2(flagOctet, value);
        }
    }
}
