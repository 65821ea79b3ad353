package com.garvozo.dnp3.objects.g32;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Group 32 Variation 5 represents Single-Precision, Floating-Point Analog Change Event without Time.
 * The change events in Group 32 are used to report analog values that deviate from the last value reported.
 */
public class Group32Variation5 implements Dnp3Object {
    /**
     * The group and variation pair is the registry key and must not clash with any other class.
     */
    public static final int GROUP = 32;
    public static final int VARIATION = 5;

    private final byte flagOctet;
    private final float value;

    static {
        // This runs once when the class loads. Decoding of 32/5 depends on the class being loaded
        // beforehand.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group32Variation5(byte flagOctet, float value) {
        this.flagOctet = flagOctet;
        this.value = value;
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

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    /**
     * The wire form is a flag byte followed by a four-byte IEEE float, five bytes in all.
     */
    public static class Serializer implements Dnp3Serializer<Group32Variation5> {
        @Override
        public ByteBuf encode(Group32Variation5 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Netty writes the float's raw bits big-endian, so NaN and infinities pass through
            // unchanged.
            buffer.writeFloat(object.getValue());
            return buffer;
        }

        @Override
        public Group32Variation5 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The read order must match encode. A short buffer fails inside Netty rather than
            // here.
            byte flagOctet = buffer.readByte();
            float value = buffer.readFloat();

            return new Group32Variation5(flagOctet, value);
        }
    }
}
