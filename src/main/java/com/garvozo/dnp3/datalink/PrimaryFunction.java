/*
 * Maps primary link functions to the codes that fill the low four bits of the control byte, below
 * the FCV, FCB, PRM and direction bits that PrimaryStation.getControl ORs in.
 */
package com.garvozo.dnp3.datalink;

public enum PrimaryFunction {

    ResetLinkStates(0x00),
    TestLinkStates(0x02),
    ConfirmedUserData(0x03),
    UnconfirmedUserData(0x04),
    RequestLinkStatus(0x09);

    private final int functionCode;

    PrimaryFunction(int functionCode) {
        this.functionCode = functionCode;
    }

    public int getFunctionCode() {
        return functionCode;
    }

    /**
     * Reverse lookup. Any code not listed, such as 0x01, yields null, and
     * SecondaryStation.handleFrame then returns without requesting a response.
     */
    public static PrimaryFunction fromFunctionCode(int functionCode) {
        switch (functionCode) {
            case 0x00:
                return ResetLinkStates;
            case 0x02:
                return TestLinkStates;
            case 0x03:
                return ConfirmedUserData;
            case 0x04:
                return UnconfirmedUserData;
            case 0x09:
                return RequestLinkStatus;
            default:
                return null;
        }
    }

}
