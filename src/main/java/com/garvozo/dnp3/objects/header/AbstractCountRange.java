package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * An abstract Count Range.
 * <p>
 * This range class, as well as its subclasses, require an explicit number to be included in
 * the object header.
 */
public class AbstractCountRange extends AbstractRange {

  private final int count;

  public AbstractCountRange(RangeType rangeType, int count) {
    super(rangeType);
    this.count = count;
  }

  public int getCount() {
    return count;
  }

  /**
   * Only the count is compared, so Count1(5), Count2(5) and VariableFormat1(5) are all equal
   * despite different range types.
   */
  @Override
  public boolean equals(Object obj) {
    return this == obj ||
        obj != null &&
            obj instanceof AbstractCountRange &&
            ((AbstractCountRange) obj).getCount() == this.count;
  }

}
