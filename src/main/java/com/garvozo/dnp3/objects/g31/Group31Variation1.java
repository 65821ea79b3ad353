/*
 * Models a group 31, variation 1 object as a flag octet plus a signed 32-bit frozen value, five
 * bytes on a Netty buffer in all. The class registers its nested Serializer with
 * SerializerRegistry when it is initialized. The Serializer writes the flag and then the value,
 * and decode reads them back in that order.
 */
package com.garvozo.dnp3.objects.g31;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group31Variation1 implements Dnp3Object {
    public static final int GROUP = 31;
    public static final int VARIATION = 1;
    private final byte flagOctet;
    private final int frozenValue;

    static {
        // Runs only when the class is initialized; reading the GROUP or VARIATION constants alone
        // does not cause that.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group31Variation1(byte flagOctet, int frozenValue) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public int getFrozenValue() {
        return frozenValue;
    }

    public int getGroup() {
        return GROUP;
    }

    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group31Variation1> {

        @Override
        public ByteBuf encode(Group31Variation1 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Written big-endian, so a frozen value of -1 becomes FF FF FF FF.
            buffer.writeInt(object.getFrozenValue());
            return buffer;
        }

        @Override
        public Group31Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            int frozenValue = buffer.readInt();

            return new Group31Variation1(flagOctet, frozenValue);
        }
    }
}
