package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * An abstract Index Range.
 * <p>
 * This range class, as well as its subclasses, require explicit start and stop indices to be
 * included in the object header.
 */
public class AbstractIndexRange extends AbstractRange {

  private final int startIndex;
  private final int stopIndex;

  public AbstractIndexRange(RangeType rangeType, int startIndex, int stopIndex) {
    super(rangeType);
    this.startIndex = startIndex;
    this.stopIndex = stopIndex;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getStopIndex() {
    return stopIndex;
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj ||
        obj != null &&
            obj instanceof AbstractIndexRange &&
            ((AbstractIndexRange) obj).getStartIndex() == this.startIndex &&
            ((AbstractIndexRange) obj).getStopIndex() == this.stopIndex;
  }

}
