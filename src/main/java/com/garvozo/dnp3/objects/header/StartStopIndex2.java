package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * Range with double-octet start and stop indices.
 */
public final class StartStopIndex2 extends AbstractIndexRange {

  public StartStopIndex2(int startIndex, int stopIndex) {
    // The indices are stored unchecked; 0..65535 is twice-octet width, not enforced here.
    super(RangeType.START_STOP_INDEX_2, startIndex, stopIndex);
  }

}
