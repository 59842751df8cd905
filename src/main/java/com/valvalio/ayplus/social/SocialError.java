package com.valvalio.ayplus.social;

/**
 * A failed authorize or dialog flow: the web view could not load a page, or the flow ended on
 * the fail url.
 */
final class SocialError extends Exception
{
    private final int errorCode;
    private final String failingUrl;

    SocialError(String message, int code, String url)
    {
        super(message);
        errorCode = code;
        failingUrl = url;
    }

    @Override
    public final String toString()
    {
        return "SocialError " + errorCode + ", " + getMessage() + ", " + failingUrl;
    }
}
