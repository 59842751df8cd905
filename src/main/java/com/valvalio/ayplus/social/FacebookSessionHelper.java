package com.valvalio.ayplus.social;

/**
 * Async runner bound to an FBLoginHandler; it adds nothing to AsyncRunner.
 */
final class FacebookSessionHelper extends AsyncRunner
{
    protected FacebookSessionHelper(final FBLoginHandler sdkClient)
    {
        super(sdkClient);
    }
}
