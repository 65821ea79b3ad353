package com.garvozo.dnp3.objects.serialization;

import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.objects.header.AbstractCountRange;
import com.garvozo.dnp3.objects.header.AbstractIndexRange;
import com.garvozo.dnp3.objects.header.AbstractRange;

import java.util.Optional;

/**
 * Provide contextual information to objects responsible for deserialization from Message fragments.
 */
public class DecodingContext {
  /**
   * Both prefixes start unset, so their getters throw until a setter runs. Once set, a value stays
   * for every later read on this context.
   */
  private Optional<Integer> indexPrefix = Optional.empty();
  private Optional<Integer> sizePrefix = Optional.empty();

  private final Dnp3ObjectHeader header;

  /**
   * Construct a DecodingContext from an ObjectHeader.
   *
   * @param header the ObjectHeader containing the object to be deserialized.
   */
  public DecodingContext(Dnp3ObjectHeader header) {
    this.header = header;
  }

  /**
   * @return the number of points to be read, as shown in the Range segment of the header.
   * @throws SerializationException if the range type does not contain an index, or if the
   *                                stop index precedes the start index.
   */
  public int getPointCount() throws SerializationException {
    int startIndex = getStartIndex();
    int stopIndex = getStopIndex();
    // Widened to long so stop - start + 1 cannot overflow int. With start 0 and stop
    // Integer.MAX_VALUE it gives 2147483648, which is rejected.
    long pointCount = ((long) stopIndex - startIndex) + 1;
    // A reversed range by exactly one (start 4, stop 3) yields 0 and is accepted; start 5, stop 3
    // yields -1 and is rejected.
    if (pointCount < 0 || pointCount > Integer.MAX_VALUE) {
      throw new SerializationException(
          "invalid index range: startIndex=" + startIndex + ", stopIndex=" + stopIndex);
    }
    return (int) pointCount;
  }

  /**
   * @return the start index, as shown in the header range.
   * @throws SerializationException if the range type does not contain an index.
   */
  public int getStartIndex() throws SerializationException {
    // Only AbstractIndexRange subclasses carry indices; count ranges and NoRange throw here.
    AbstractRange range = header.getRange();
    if (range instanceof AbstractIndexRange) {
      return ((AbstractIndexRange) range).getStartIndex();
    } else {
      throw new SerializationException("no startIndex in rangeType=" + range.getRangeType());
    }
  }

  /**
   * @return the stop index, as shown in the header range.
   * @throws SerializationException if the range type does not contain an index.
   */
  public int getStopIndex() throws SerializationException {
    AbstractRange range = header.getRange();
    if (range instanceof AbstractIndexRange) {
      return ((AbstractIndexRange) range).getStopIndex();
    } else {
      throw new SerializationException("no stopIndex in rangeType=" + range.getRangeType());
    }
  }

  /**
   * @return the count, as shown in the header range.
   * @throws SerializationException if the range type does not contain a count.
   */
  public int getCount() throws SerializationException {
    AbstractRange range = header.getRange();
    if (range instanceof AbstractCountRange) {
      return ((AbstractCountRange) range).getCount();
    } else {
      throw new SerializationException("no count in rangeType=" + range.getRangeType());
    }
  }

  /**
   * @return the index read-in from the prefixType.
   * @throws SerializationException if the index prefix is not set.
   */
  public int getIndexPrefix() throws SerializationException {
    // An unset prefix becomes a checked SerializationException, not a NoSuchElementException.
    return indexPrefix.orElseThrow(() -> new SerializationException("index prefix not set"));
  }

  /**
   * Sets the index prefix.
   *
   * @param index the value.
   */
  public void setIndexPrefix(int index) {
    indexPrefix = Optional.of(index);
  }

  /**
   * @return the size-prefix value from the prefixType.
   * @throws SerializationException if the size prefix is not set.
   */
  public int getSizePrefix() throws SerializationException {
    return sizePrefix.orElseThrow(() -> new SerializationException("size prefix not set"));
  }

  /**
   * Sets the size prefix.
   *
   * @param size the value.
   */
  public void setSizePrefix(int size) {
    sizePrefix = Optional.of(size);
  }

  public int getGroup() {
    return header.getGroup();
  }

  public int getVariation() {
    return header.getVariation();
  }

}
