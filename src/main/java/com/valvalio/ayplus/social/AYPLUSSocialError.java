/*
 * Lists the error codes that social results use, each tied to an int: 0 for no error and negative
 * values for failures. A map built once when the enum loads turns a code back into its constant.
 * For example, valueOf(-3) returns NETWORK_ERROR, and an unlisted code such as 1 throws
 * IllegalArgumentException.
 */
package com.valvalio.ayplus.social;

import java.util.HashMap;
import java.util.Map;

public enum AYPLUSSocialError
{
    NO_ERRROR(0),
    UNKNOWN_ERROR(-1),
    AUTHENTICATION_FAIL(-2),
    NETWORK_ERROR(-3),
    SERVER_ERROR(-4),
    MALFORMED_URL(-5),
    INVALID_DATA(-6),
    NO_DATA(-7),
    DATA_SIZE_OVER_LIMITED(-8);
    
    private final int intValue;
    private static final Map errorsByValue = new HashMap();
    
    static
    {
        for (AYPLUSSocialError error : values())
        {
            errorsByValue.put(error.intValue, error);
        }
    }

    private AYPLUSSocialError(int intValue)
    {
        this.intValue = intValue;
    }
    
    /**
     * Overloads the enum's valueOf(String) by taking an int code.
     */
    public static AYPLUSSocialError valueOf (int errorCode)
    {
        AYPLUSSocialError socialError = (AYPLUSSocialError) errorsByValue.get(errorCode);

        if (socialError == null)
        {
            throw new IllegalArgumentException("this enum type has no constant with the specified value " + errorCode);
        }
        else
        {
            return socialError;
        }
    }
    
    public final int getIntValue()
    {
        return intValue;
    }
}
