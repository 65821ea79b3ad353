package com.garvozo.dnp3.application;

import com.garvozo.dnp3.FunctionCode;

/**
 * Represents all the data in the DNP3 request header that precedes the request data.
 */
public final class RequestHeader implements ApplicationControl {

    private final int applicationControl;
    private final FunctionCode functionCode;

    public RequestHeader(int applicationControl, FunctionCode functionCode) {
        this.applicationControl = applicationControl;
        this.functionCode = functionCode;
    }

    @Override
    public int getApplicationControl() {
        return applicationControl;
    }

    public FunctionCode getFunctionCode() {
        return functionCode;
    }

}
