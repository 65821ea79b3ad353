/*
 * Holds the four decoded response header bytes: application control, function code and the two
 * internal indication bytes. The solicited and unsolicited states read the flag bits through the
 * ApplicationControl defaults.
 */
package com.garvozo.dnp3.application;

import com.garvozo.dnp3.FunctionCode;

/**
 * Represents all the data in the DNP3 response header that precedes the response data.
 */
public final class ResponseHeader implements ApplicationControl {

    private final int applicationControl;
    private final FunctionCode functionCode;
    /**
     * This is read as a signed 16-bit value, so it is negative when the top indication bit is set.
     */
    private final int internalIndications;

    public ResponseHeader(int applicationControl, FunctionCode functionCode, int internalIndications) {
        this.applicationControl = applicationControl;
        this.functionCode = functionCode;
        this.internalIndications = internalIndications;
    }

    @Override
    public int getApplicationControl() {
        return applicationControl;
    }

    public FunctionCode getFunctionCode() {
        return functionCode;
    }

    public int getInternalIndications() {
        return internalIndications;
    }

}
