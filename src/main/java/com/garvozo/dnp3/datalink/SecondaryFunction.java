/*
 * Maps the secondary station's response functions to control-byte codes;
 * SecondaryStation.getControl ORs the chosen code with the direction and DFC bits, leaving PRM
 * clear.
 */
package com.garvozo.dnp3.datalink;

public enum SecondaryFunction {

    Ack(0x00),
    Nack(0x01),
    LinkStatus(0x0B),
    NotSupported(0x0F);

    private final int functionCode;

    SecondaryFunction(int functionCode) {
        this.functionCode = functionCode;
    }

    public int getFunctionCode() {
        return functionCode;
    }

    /**
     * Reverse lookup; any code not listed returns null.
     */
    public static SecondaryFunction fromFunctionCode(int functionCode) {
        switch (functionCode) {
            case 0x00:
                return Ack;
            case 0x01:
                return Nack;
            case 0x0B:
                return LinkStatus;
            case 0x0F:
                return NotSupported;
            default:
                return null;
        }
    }

}
