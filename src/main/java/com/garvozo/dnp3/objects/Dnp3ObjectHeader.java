/*
 * Reads and writes the object header that precedes object data. The header is a group byte, a
 * variation byte and a qualifier byte whose high nibble is the prefix code and low nibble the
 * range code, followed by a range field whose width depends on the range code. decode reads the
 * fixed bytes, resolves both codes and dispatches to decodeRange. encode writes them back,
 * rebuilding the qualifier through getQualifier and dispatching to encodeRange. Both move the
 * buffer index past the header only, so object data starts where they stop.
 */
package com.garvozo.dnp3.objects;

import com.google.common.primitives.Ints;
import com.garvozo.dnp3.PrefixType;
import com.garvozo.dnp3.RangeType;
import com.garvozo.dnp3.objects.header.AbstractCountRange;
import com.garvozo.dnp3.objects.header.AbstractIndexRange;
import com.garvozo.dnp3.objects.header.AbstractRange;
import com.garvozo.dnp3.objects.header.Count1;
import com.garvozo.dnp3.objects.header.Count2;
import com.garvozo.dnp3.objects.header.Count4;
import com.garvozo.dnp3.objects.header.NoRange;
import com.garvozo.dnp3.objects.header.StartStopIndex1;
import com.garvozo.dnp3.objects.header.StartStopIndex2;
import com.garvozo.dnp3.objects.header.StartStopIndex4;
import com.garvozo.dnp3.objects.header.VirtualStartStopIndex1;
import com.garvozo.dnp3.objects.header.VirtualStartStopIndex2;
import com.garvozo.dnp3.objects.header.VirtualStartStopIndex4;

import io.netty.buffer.ByteBuf;

import java.util.Objects;
import java.util.Optional;

public class Dnp3ObjectHeader {

    private final int group;
    private final int variation;
    private final PrefixType prefixType;
    private final AbstractRange range;

    public Dnp3ObjectHeader(int group, int variation, PrefixType prefixType, AbstractRange range) {
        this.group = group;
        this.variation = variation;
        this.prefixType = prefixType;
        this.range = range;
    }

    /**
     * Returns the same buffer for chaining. ByteBuf keeps only the low 8 bits of group and
     * variation, so values above 255 are cut.
     */
    public static ByteBuf encode(Dnp3ObjectHeader header, ByteBuf buffer) {
        AbstractRange range = header.getRange();

        buffer.writeByte(header.getGroup());
        buffer.writeByte(header.getVariation());

        buffer.writeByte(header.getQualifier());

        encodeRange(buffer, range);

        return buffer;
    }

    /**
     * The range must be an AbstractIndexRange for start/stop types and an AbstractCountRange for
     * count types, or the cast fails. NO_RANGE and the reserved types have no case, so nothing is
     * written after the qualifier.
     */
    private static void encodeRange(ByteBuf buffer, AbstractRange range) {
        RangeType rangeType = range.getRangeType();

        switch (rangeType) {
            case START_STOP_INDEX_1:
            // Virtual and plain ranges of the same width share one layout; on the wire they differ
            // only in the range code of the qualifier.
            case START_STOP_VIRTUAL_INDEX_1: {
                int startIndex = ((AbstractIndexRange) range).getStartIndex();
                int stopIndex = ((AbstractIndexRange) range).getStopIndex();

                buffer.writeByte(startIndex).writeByte(stopIndex);

                break;
            }
            case START_STOP_INDEX_2:
            case START_STOP_VIRTUAL_INDEX_2: {
                int startIndex = ((AbstractIndexRange) range).getStartIndex();
                int stopIndex = ((AbstractIndexRange) range).getStopIndex();

                buffer.writeShort(startIndex).writeShort(stopIndex);

                break;
            }
            case START_STOP_INDEX_4:
            case START_STOP_VIRTUAL_INDEX_4: {
                int startIndex = ((AbstractIndexRange) range).getStartIndex();
                int stopIndex = ((AbstractIndexRange) range).getStopIndex();

                buffer.writeInt(startIndex).writeInt(stopIndex);

                break;
            }
            case COUNT_1:
            // VARIABLE_FORMAT_1 is written like COUNT_1, as a single count byte.
            case VARIABLE_FORMAT_1: {
                int count = ((AbstractCountRange) range).getCount();

                buffer.writeByte(count);

                break;
            }
            case COUNT_2: {
                int count = ((AbstractCountRange) range).getCount();

                buffer.writeShort(count);

                break;
            }
            case COUNT_4: {
                int count = ((AbstractCountRange) range).getCount();

                buffer.writeInt(count);

                break;
            }
        }
    }

    public static Dnp3ObjectHeader decode(ByteBuf buffer) {
        int group = buffer.readUnsignedByte();
        int variation = buffer.readUnsignedByte();
        // The qualifier is read signed, so a byte with its top bit set gives a negative prefix
        // code: 0x97 is -105, and -105 >> 4 is -7, which fromCode rejects.
        int qualifier = buffer.readByte();

        int prefixCode = qualifier >> 4;
        // For qualifier 0x17 this gives prefix 1 (INDEX_1) and range 7 (COUNT_1).
        int rangeCode = qualifier & 0x0F;

        PrefixType prefixType = Optional.ofNullable(PrefixType.fromCode(prefixCode))
            .orElseThrow(() -> new RuntimeException("invalid prefix code: " + prefixCode));

        RangeType rangeType = Optional.ofNullable(RangeType.fromCode(rangeCode))
            .orElseThrow(() -> new RuntimeException("invalid range code: " + rangeCode));

        // Reserved range codes pass the lookup here but are rejected inside decodeRange.
        AbstractRange range = decodeRange(buffer, rangeType);

        return new Dnp3ObjectHeader(group, variation, prefixType, range);
    }

    /**
     * Index fields are read unsigned, so a 1-byte range of FF FF means 255 to 255. The default
     * branch covers every code without its own case, which is VARIABLE_FORMAT_1 and the RESERVED
     * values, and throws.
     */
    private static AbstractRange decodeRange(ByteBuf buffer, RangeType rangeType) {
        switch (rangeType) {
            case START_STOP_INDEX_1: {
                int startIndex = buffer.readUnsignedByte();
                int stopIndex = buffer.readUnsignedByte();

                return new StartStopIndex1(startIndex, stopIndex);
            }
            case START_STOP_VIRTUAL_INDEX_1: {
                int startIndex = buffer.readUnsignedByte();
                int stopIndex = buffer.readUnsignedByte();

                return new VirtualStartStopIndex1(startIndex, stopIndex);
            }
            case START_STOP_INDEX_2: {
                int startIndex = buffer.readUnsignedShort();
                int stopIndex = buffer.readUnsignedShort();

                return new StartStopIndex2(startIndex, stopIndex);
            }
            case START_STOP_VIRTUAL_INDEX_2: {
                int startIndex = buffer.readUnsignedShort();
                int stopIndex = buffer.readUnsignedShort();

                return new VirtualStartStopIndex2(startIndex, stopIndex);
            }
            case START_STOP_INDEX_4: {
                // readUnsignedInt returns a long up to 4294967295; saturatedCast clamps anything
                // above Integer.MAX_VALUE to 2147483647, so large 4-byte values do not turn
                // negative.
                int startIndex = Ints.saturatedCast(buffer.readUnsignedInt());
                int stopIndex = Ints.saturatedCast(buffer.readUnsignedInt());

                return new StartStopIndex4(startIndex, stopIndex);
            }
            case START_STOP_VIRTUAL_INDEX_4: {
                int startIndex = Ints.saturatedCast(buffer.readUnsignedInt());
                int stopIndex = Ints.saturatedCast(buffer.readUnsignedInt());

                return new VirtualStartStopIndex4(startIndex, stopIndex);
            }
            case COUNT_1: {
                int count = buffer.readUnsignedByte();

                return new Count1(count);
            }
            case COUNT_2: {
                int count = buffer.readUnsignedShort();

                return new Count2(count);
            }
            case COUNT_4: {
                int count = Ints.saturatedCast(buffer.readUnsignedInt());

                return new Count4(count);
            }
            case NO_RANGE:
                // NO_RANGE consumes no bytes and returns the same static instance each time.
                return NoRange.INSTANCE;
            default:
                throw new RuntimeException("reserved range not allowed: " + rangeType);
        }
    }

    public int getGroup() {
        return group;
    }

    public int getVariation() {
        return variation;
    }

    public PrefixType getPrefixType() {
        return prefixType;
    }

    public AbstractRange getRange() {
        return range;
    }

    public int getQualifier() {
        // Inverse of the split in decode: PACKED_NO_INDEX (0) with START_STOP_INDEX_1 (0) gives
        // 0x00, and INDEX_1 (1) with COUNT_1 (7) gives 0x17.
        return (prefixType.getCode() << 4) | range.getRangeType().getCode();
    }

    @Override
    public String toString() {
        // Only group and variation appear; group 30 with variation 1 prints g30v1.
        return String.format("g%sv%s", group, variation);
    }

    @Override
    public boolean equals(Object o) {
        // The cast selects the private overload, which also compares the range through its own
        // equals.
        return o != null && (this == o || (o instanceof Dnp3ObjectHeader && equals((Dnp3ObjectHeader) o)));
    }

    /**
     * Leaves out the range, whose classes define no hashCode, so equal headers hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(group, variation, prefixType);
    }

    private boolean equals(Dnp3ObjectHeader o) {
        return o.getGroup() == group &&
            o.getVariation() == variation &&
            o.getPrefixType().equals(prefixType) &&
            range.equals(o.getRange());
    }

}
