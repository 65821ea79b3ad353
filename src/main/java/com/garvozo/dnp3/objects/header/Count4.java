package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * This Range class includes a count that is stored in 4-bytes.
 */
public final class Count4 extends AbstractCountRange {

  /**
   * @param count value to be encoded in 4-bytes.
   */
  public Count4(int count) {
    // The count is stored as given; the four-byte limit is not checked here.
    super(RangeType.COUNT_4, count);
  }
}
