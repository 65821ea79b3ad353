package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * This Range class includes a count that is stored in 2-bytes.
 */
public final class Count2 extends AbstractCountRange {

  /**
   * @param count value to be encoded in 2-bytes.
   */
  public Count2(int count) {
    // The count is stored as given; the two-byte limit is not checked here.
    super(RangeType.COUNT_2, count);
  }
}
