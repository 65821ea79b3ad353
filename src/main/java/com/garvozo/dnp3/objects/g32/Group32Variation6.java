package com.garvozo.dnp3.objects.g32;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Group 32 Variation 6 represents Double-Precision, Floating-Point Analog Change Event
 * The change events in Group 32 are used to report analog values that deviate from the last value reported.
 */
public class Group32Variation6 implements Dnp3Object {
    /**
     * The group and variation pair is the registry key and must not clash with any other class.
     */
    public static final int GROUP = 32;
    public static final int VARIATION = 6;

    private final byte flagOctet;
    private final double value;

    static {
        // This runs once when the class loads. Decoding of 32/6 depends on the class being loaded
        // beforehand.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group32Variation6(byte flagOctet, double value) {
        this.flagOctet = flagOctet;
        this.value = value;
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

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    /**
     * The wire form is a flag byte followed by an eight-byte IEEE double, nine bytes in all.
     */
    public static class Serializer implements Dnp3Serializer<Group32Variation6> {
        @Override
        public ByteBuf encode(Group32Variation6 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Netty writes the double's raw bits big-endian, so NaN and infinities pass through
            // unchanged.
            buffer.writeDouble(object.getValue());
            return buffer;
        }

        @Override
        public Group32Variation6 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The read order must match encode. A short buffer fails inside Netty rather than
            // here.
            byte flagOctet = buffer.readByte();
            double value = buffer.readDouble();

            return new Group32Variation6(flagOctet, value);
        }
    }
}
