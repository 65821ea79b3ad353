package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * This Range class includes a count that is stored in 1-byte.
 */
public final class Count1 extends AbstractCountRange {

  /**
   * @param count value to be encoded in 1-byte.
   */
  public Count1(int count) {
    // The count is stored as given; the one-byte limit is not checked here.
    super(RangeType.COUNT_1, count);
  }
}
