/*
 * Binds the base AsyncRunner to a TRLoginHandler and adds no behaviour of its own.
 */
package com.valvalio.ayplus.social;

final class TwitterSessionHelper extends AsyncRunner
{
    protected TwitterSessionHelper(final TRLoginHandler sdkClient)
    {
        super(sdkClient);
    }
}
