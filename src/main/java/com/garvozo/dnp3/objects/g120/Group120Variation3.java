/*
 * Decodes a group 120 variation 3 object as a fixed 6-byte record: an unsigned 32-bit challenge
 * sequence number followed by an unsigned 16-bit user number. Unlike the size-prefixed group 120
 * objects, it reads its fields directly and leaves the decoding context unused. Only decode is
 * defined, and the Serializer is registered for group 120 variation 3 when the class is
 * initialized.
 */
package com.garvozo.dnp3.objects.g120;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group120Variation3 implements Dnp3Object {

    public static final int GROUP = 120;
    public static final int VARIATION = 3;


    /**
     * Stored as long so that the full unsigned 32-bit range, 0 to 4294967295, stays non-negative.
     */
    private final long challengeSequenceNumber;
    /**
     * Holds 0 to 65535 from readUnsignedShort, which an int stores without losing the sign.
     */
    private final int userNumber;

    public Group120Variation3(long challengeSequenceNumber, int userNumber) {
        this.challengeSequenceNumber = challengeSequenceNumber;
        this.userNumber = userNumber;
    }

    public long getChallengeSequenceNumber() {
        return challengeSequenceNumber;
    }

    public int getUserNumber() {
        return userNumber;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer extends DecodeOnlySerializer<Group120Variation3> {

        @Override
        public Group120Variation3 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            long challengeSequenceNumber = buffer.readUnsignedInt();
            // The order matters: the 4-byte sequence number comes before the 2-byte user number,
            // so the reader index ends 6 bytes further on.
            int userNumber = buffer.readUnsignedShort();
            return new Group120Variation3(challengeSequenceNumber, userNumber);
        }

    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
