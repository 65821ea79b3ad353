/*
 * Decodes a group 122, variation 2 object into an immutable value. The object is an unsigned
 * 16-bit association id, an unsigned 32-bit count, then a timestamp read by TimestampDecoder.
 * Fields are read in wire order, and the static block registers the serializer under group 122,
 * variation 2 when the class is initialized.
 */
package com.garvozo.dnp3.objects.g122;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group122Variation2 implements Dnp3Object {
    public static final int GROUP = 122;
    public static final int VARIATION = 2;

    private final int associationId;
    private final long countValue;
    /**
     * Holds the long returned by TimestampDecoder.readTimestamp exactly; this class does no
     * conversion of it.
     */
    private final long timeOfOccurrence;

    public Group122Variation2(int associationId,
                              long countValue,
                              long timeOfOccurrence) {

        this.associationId = associationId;
        this.countValue = countValue;
        this.timeOfOccurrence = timeOfOccurrence;
    }

    public int getAssociationId() {
        return associationId;
    }

    public long getCountValue() {
        return countValue;
    }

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

    public static class Serializer extends DecodeOnlySerializer<Group122Variation2> {
        @Override
        public Group122Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int associationId = buffer.readUnsignedShort();
            // Returned as a long so counts above 2147483647 stay positive. The timestamp is read
            // only after these six bytes, so the order of these three reads cannot change.
            long countValue = buffer.readUnsignedInt();
            long timeOfOccurrence = TimestampDecoder.readTimestamp(buffer);

            return new Group122Variation2(associationId, countValue, timeOfOccurrence);
        }
    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
