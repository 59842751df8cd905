/*
 * Callback contract that every social operation reports its outcome through, as operation, result
 * and data.
 */
package com.valvalio.ayplus.social;

/**
 * Receives every social result on the adapter's main thread. operation: 0 login, 1 logout,
 * 2 profile, 3 text post or comment, 4 photo, 5 friends, 6 invite. result: 0 ok, 1 fail,
 * 2 cancel, 3 unsupported. On failure data is an AYPLUSSocialError, null or the exception.
 */
public interface AYPLUSSocialResultListener
{
    public void socialResult(int operation, int result, Object data);
}
