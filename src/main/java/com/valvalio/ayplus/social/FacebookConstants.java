package com.valvalio.ayplus.social;

/**
 * Request code of the Facebook SSO activity; AYPLUSActivity forwards results with this code.
 */
final class FacebookConstants
{
    static final int SSO_REQUEST_CODE = 9527;
}
