/*
 * Callback that receives the set of internal indicator flags.
 */
package com.garvozo.dnp3.master;

import com.garvozo.dnp3.InternalIndicator;

import java.util.EnumSet;

public interface IndicatorListener {

    void onIndicatorsReceived(EnumSet<InternalIndicator> indicators);
}
