package com.garvozo.dnp3.objects.g32;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Group 32 Variation 1 represents 32-Bit Analog Change Event without Time.
 * The change events in Group 32 are used to report analog values that deviate from the last value reported.
 */
public class Group32Variation1 implements Dnp3Object {
    /**
     * The group and variation pair is the key used for the serializer registry, so it must stay
     * unique across all object classes.
     */
    public static final int GROUP = 32;
    public static final int VARIATION = 1;

    private final byte flagOctet;
    private final int value;

    static {
        // This runs once when the class loads. Decoding of 32/1 depends on the class being loaded
        // beforehand.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group32Variation1(byte flagOctet, int value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    /**
     * the 32-bit signed integer value of the analog change event
     */
    public int getValue() {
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
     * The wire form is a flag byte followed by a four-byte signed integer, five bytes in all.
     */
    public static class Serializer implements Dnp3Serializer<Group32Variation1> {
        @Override
        public ByteBuf encode(Group32Variation1 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Netty writes this integer big-endian. For example, 1 is written as 00 00 00 01.
            buffer.writeInt(object.getValue());
            return buffer;
        }

        @Override
        public Group32Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The read order must match encode. A short buffer fails inside Netty rather than
            // here.
            byte flagOctet = buffer.readByte();
            int value = buffer.readInt();

            return new Group32Variation1(flagOctet, value);
        }
    }
}
