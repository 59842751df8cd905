/*
 * Gender values with a stable int code; the int form is looked up through a map filled once, when
 * the class is initialized.
 */
package com.valvalio.ayplus.social;

import java.util.HashMap;
import java.util.Map;

/**
 * The int values are what the prefs store; UNKNOWN is the default when none is stored.
 */
public enum AYPLUSSocialGender
{
    MALE(1),
    FEMALE(2),
    UNKNOWN(0);
    
    private final int intValue;
    /**
     * Keys are boxed ints, e.g. 2 maps to FEMALE.
     */
    private static final Map gendersByValue = new HashMap();
    
    /**
     * Static initializers run in text order after the constants are built, so values() is complete
     * when this loop fills the map.
     */
    static
    {
        for (AYPLUSSocialGender gender : values())
        {
            gendersByValue.put(gender.intValue, gender);
        }
    }

    private AYPLUSSocialGender(int intValue)
    {
        this.intValue = intValue;
    }
    
    /**
     * Looks up the numeric value and throws IllegalArgumentException for unknown ones.
     */
    public static AYPLUSSocialGender valueOf (int genderValue)
    {
        AYPLUSSocialGender gender = (AYPLUSSocialGender) gendersByValue.get(genderValue);

        if (gender == null)
        {
            throw new IllegalArgumentException("this enum type has no constant with the specified value " + genderValue);
        }
        else
        {
            return gender;
        }
    }
    
    public final int getIntValue()
    {
        return intValue;
    }
}
