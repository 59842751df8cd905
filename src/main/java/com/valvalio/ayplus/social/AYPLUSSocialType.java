/*
 * Supported login types, each with a fixed int code; codes are looked up through a map filled once
 * at class initialization.
 */
package com.valvalio.ayplus.social;

import java.util.HashMap;
import java.util.Map;

/**
 * Declaration order is the order in which a valid session is looked for at start. The int
 * values go to the server and into the prefs, so they must stay unique and unchanged.
 */
public enum AYPLUSSocialType
{
    FACEBOOK(3),
    TWITTER(4),
    GUEST(1);
    
    private final int intValue;
    /**
     * Keys are boxed ints, e.g. 3 maps to FACEBOOK and 1 to GUEST.
     */
    private static final Map typesByValue = new HashMap();
    
    static
    {
        // The constants are built before this block runs, so every type is registered.
        for (AYPLUSSocialType type : values())
        {
            typesByValue.put(type.intValue, type);
        }
    }

    private AYPLUSSocialType(int intValue)
    {
        this.intValue = intValue;
    }
    
    /**
     * Looks up the numeric value and throws IllegalArgumentException for unknown ones, e.g.
     * valueOf(2).
     */
    public static AYPLUSSocialType valueOf (int typeValue)
    {
        AYPLUSSocialType socialType = (AYPLUSSocialType) typesByValue.get(typeValue);

        if (socialType == null)
        {
            throw new IllegalArgumentException("this enum type has no constant with the specified value " + typeValue);
        }
        else
        {
            return socialType;
        }
    }
    
    public final int getIntValue()
    {
        return intValue;
    }
}
