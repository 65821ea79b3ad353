package com.garvozo.dnp3.objects.header;

import com.garvozo.dnp3.RangeType;

/**
 * Range with quad-octet start and stop indices containing virtual data.
 */
public final class VirtualStartStopIndex4 extends AbstractIndexRange {

  public VirtualStartStopIndex4(int startIndex, int stopIndex) {
    // The index handling matches StartStopIndex4; only the RangeType differs.
    super(RangeType.START_STOP_VIRTUAL_INDEX_4, startIndex, stopIndex);
  }

}
