/*
 * Decodes a group 122, variation 1 object into an immutable value. The object is an unsigned
 * 16-bit association id followed by an unsigned 32-bit count, six bytes in all. The nested
 * serializer is registered under group 122, variation 1 when the class is initialized.
 */
package com.garvozo.dnp3.objects.g122;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group122Variation1 implements Dnp3Object {
    public static final int GROUP = 122;
    public static final int VARIATION = 1;

    private final int associationId;
    /**
     * Held as a long because readUnsignedInt yields 0 to 4294967295, which does not fit a Java
     * int.
     */
    private final long countValue;

    public Group122Variation1(int associationId, long countValue) {
        this.associationId = associationId;
        this.countValue = countValue;
    }

    public int getAssociationId() {
        return associationId;
    }

    public long getCountValue() {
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

    public static class Serializer extends DecodeOnlySerializer<Group122Variation1> {
        @Override
        public Group122Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The reading order matches the wire layout: the id's two bytes come first, then the
            // count's four. Netty throws IndexOutOfBoundsException if either is short.
            int associationId = buffer.readUnsignedShort();
            long countValue = buffer.readUnsignedInt();

            return new Group122Variation1(associationId, countValue);
        }
    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
