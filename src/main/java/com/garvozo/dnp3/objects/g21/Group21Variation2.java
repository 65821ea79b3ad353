/*
 * Holds an immutable flag byte and count, and its nested Serializer writes them as three bytes,
 * the flag followed by the count as a 16-bit word, and reads them back in that order. The static
 * initializer registers the Serializer under group 21, variation 2, so it is available only after
 * this class has been loaded.
 */
package com.garvozo.dnp3.objects.g21;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Flag octet and 16-bit count value.
 */
public class Group21Variation2 implements Dnp3Object {

    public final static int GROUP = 21;
    public final static int VARIATION = 2;

    /**
     * Stored as int so the unsigned 16-bit range 0 to 65535 fits without going negative.
     */
    private final int countValue;
    private final byte flagOctet;

    public Group21Variation2(byte flagOctet, int countValue) {
        this.countValue = countValue;
        this.flagOctet = flagOctet;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public int getCountValue() {
        return countValue;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public static class Serializer implements Dnp3Serializer<Group21Variation2> {

        @Override
        public ByteBuf encode(Group21Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // writeShort keeps the low 16 bits, so 65536 would be written as 0.
            buffer.writeShort(object.getCountValue());
            return buffer;
        }

        @Override
        public Group21Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The flag is read as a signed byte, but its bit pattern passes through unchanged. An
            // octet 0x81 becomes byte -127 and re-encodes to 0x81.
            byte flagOctet = buffer.readByte();
            // Reading unsigned gives 0 to 65535, so two 0xFF bytes decode as 65535.
            int countValue = buffer.readUnsignedShort();

            return new Group21Variation2(flagOctet, countValue);
        }
    }
}
