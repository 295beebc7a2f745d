/*
 * Client exception subtype whose optional message goes straight to MeipClientException.
 */
package com.alteto.meip2.client;

public class MeipMessageException extends MeipClientException
{
    public MeipMessageException()
    {}

    public MeipMessageException(String msg)
    {
        super(msg);
    }
}
