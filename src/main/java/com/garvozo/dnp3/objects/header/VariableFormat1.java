package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * Range with objects encoded in a Variable Format.
 */
public final class VariableFormat1 extends AbstractCountRange {

  /**
   * @param count value to be encoded in 1-byte.
   */
  public VariableFormat1(int count) {
    // This is a count range, so DecodingContext.getCount returns this count.
    super(RangeType.VARIABLE_FORMAT_1, count);
  }

}
