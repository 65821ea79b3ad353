/*
 * Maps application-layer function codes to enum constants and back. Each constant stores its
 * numeric code, getCode returns it, and fromCode looks a number up through a private switch,
 * returning an empty Optional for any number without a case. The constructor values and the switch
 * cases are kept separately, so a new constant needs a matching case or fromCode will never return
 * it. Request codes run from 0x00 to 0x21 and response codes from 0x81 to 0x83; nothing between
 * them resolves.
 */
package com.garvozo.dnp3;

import java.util.Optional;

public enum FunctionCode {

    // requests
    CONFIRM(0x00),
    READ(0x01),
    WRITE(0x02),
    SELECT(0x03),
    OPERATE(0x04),
    DIRECT_OPERATE(0x05),
    DIRECT_OPERATE_NR(0x06),
    IMMEDIATE_FREEZE(0x07),
    IMMEDIATE_FREEZE_NR(0x08),
    FREEZE_AND_CLEAR(0x09),
    FREEZE_AND_CLEAR_NR(0x0A),
    FREEZE_AT_TIME(0x0B),
    FREEZE_AT_TIME_NR(0x0C),
    COLD_RESTART(0x0D),
    WARM_RESTART(0x0E),
    INITIALIZE_DATA(0x0F),
    INITIALIZE_APPLICATION(0x10),
    START_APPLICATION(0x11),
    STOP_APPLICATION(0x12),
    SAVE_CONFIGURATION(0x13),
    ENABLE_UNSOLICITED(0x14),
    DISABLE_UNSOLICITED(0x15),
    ASSIGN_CLASS(0x16),
    DELAY_MEASUREMENT(0x17),
    RECORD_CURRENT_TIME(0x18),
    OPEN_FILE(0x19),
    CLOSE_FILE(0x1A),
    DELETE_FILE(0x1B),
    /**
     * ABORT_FILE is declared before GET_FILE_INFORMATION and AUTHENTICATE_FILE, so values() and
     * ordinal() do not follow numeric code order; compare or sort by getCode instead.
     */
    ABORT_FILE(0x1E),
    GET_FILE_INFORMATION(0x1C),
    AUTHENTICATE_FILE(0x1D),
    ACTIVATE_CONFIGURATION(0x1F),
    AUTHENTICATION_REQUEST(0x20),
    AUTHENTICATION_REQUEST_NR(0x21),

    // responses
    RESPONSE(0x81),
    UNSOLICITED_RESPONSE(0x82),
    AUTHENTICATION_RESPONSE(0x83);

    private final int code;

    FunctionCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    /**
     * Callers should pass the unsigned value of the byte. 0x81 read as a signed byte is -127,
     * which matches no case, so the result is empty rather than RESPONSE.
     */
    public static Optional<FunctionCode> fromCode(int code) {
        return Optional.ofNullable(from(code));
    }

    /**
     * Returns null for unknown codes, including negatives and the gap from 0x22 to 0x80, and
     * fromCode turns that null into an empty Optional.
     */
    private static FunctionCode from(int code) {
        switch (code) {
            case 0x00:
                return CONFIRM;
            case 0x01:
                return READ;
            case 0x02:
                return WRITE;
            case 0x03:
                return SELECT;
            case 0x04:
                return OPERATE;
            case 0x05:
                return DIRECT_OPERATE;
            case 0x06:
                return DIRECT_OPERATE_NR;
            case 0x07:
                return IMMEDIATE_FREEZE;
            case 0x08:
                return IMMEDIATE_FREEZE_NR;
            case 0x09:
                return FREEZE_AND_CLEAR;
            case 0x0A:
                return FREEZE_AND_CLEAR_NR;
            case 0x0B:
                return FREEZE_AT_TIME;
            case 0x0C:
                return FREEZE_AT_TIME_NR;
            case 0x0D:
                return COLD_RESTART;
            case 0x0E:
                return WARM_RESTART;
            case 0x0F:
                return INITIALIZE_DATA;
            case 0x10:
                return INITIALIZE_APPLICATION;
            case 0x11:
                return START_APPLICATION;
            case 0x12:
                return STOP_APPLICATION;
            case 0x13:
                return SAVE_CONFIGURATION;
            case 0x14:
                return ENABLE_UNSOLICITED;
            case 0x15:
                return DISABLE_UNSOLICITED;
            case 0x16:
                return ASSIGN_CLASS;
            case 0x17:
                return DELAY_MEASUREMENT;
            case 0x18:
                return RECORD_CURRENT_TIME;
            case 0x19:
                return OPEN_FILE;
            case 0x1A:
                return CLOSE_FILE;
            case 0x1B:
                return DELETE_FILE;
            case 0x1C:
                return GET_FILE_INFORMATION;
            case 0x1D:
                return AUTHENTICATE_FILE;
            case 0x1E:
                return ABORT_FILE;
            case 0x1F:
                return ACTIVATE_CONFIGURATION;
            case 0x20:
                return AUTHENTICATION_REQUEST;
            case 0x21:
                return AUTHENTICATION_REQUEST_NR;

            case 0x81:
                return RESPONSE;
            case 0x82:
                return UNSOLICITED_RESPONSE;
            case 0x83:
                return AUTHENTICATION_RESPONSE;
            default:
                return null;
        }
    }

}
