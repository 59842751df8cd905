package com.valvalio.ayplus.social;

/**
 * A failure reported by the server or met while talking to it. The error code is the HTTP
 * status when one is known (e.g. 404 no login data, 401 invalid login data), otherwise -1.
 */
final class ServiceException extends Exception
{
    private final int errorCode;

    ServiceException(String message)
    {
        this(message, -1);
    }

    ServiceException(String message, int code)
    {
        super(message);
        errorCode = code;
    }

    final int getErrorCode()
    {
        return errorCode;
    }

    @Override
    public final String toString()
    {
        return "ServiceException " + errorCode + ", " + getMessage();
    }
}
