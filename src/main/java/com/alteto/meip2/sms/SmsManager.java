/*
 * Static holder of the process-wide handler. Loading the class builds a MultiSmsHandler, so
 * Main.readConfig must already have run.
 */
package com.alteto.meip2.sms;

public class SmsManager
{
    private static ISmsHandle ism = null;
    /**
     * DefaultSmsHandle returns this value; setting it to 0 lets the chain return 0.
     */
    private static int nDefaultResult = 8888;
    static
    {
        if (ism == null)
        {
            ism = new MultiSmsHandler();
        }
    }
    public static int getDefaultResult()
    {
        return nDefaultResult;
    }

    public static void setDefaultResult(int nResult)
    {
        SmsManager.nDefaultResult = nResult;
    }

    public static void addHandler(ISmsHandle handle)
    {
        // Does nothing when setHandler installed a handler of another type.
        if (ism instanceof MultiSmsHandler)
        {
            ((MultiSmsHandler) ism).addHandler(handle);
        }
    }

    public static void removeHandler(ISmsHandle handle)
    {
        if (ism instanceof MultiSmsHandler)
        {
            ((MultiSmsHandler) ism).removeHandler(handle);
        }
    }

    public static ISmsHandle getInstance()
    {
        if (ism != null)
        {
            return ism;
        }
        ism = new MultiSmsHandler();
        return ism;
    }

    public static void setHandler(ISmsHandle _ism)
    {
        ism = _ism;
        // Null installs a new MultiSmsHandler that rereads QUERY_SMS_HANDLER, so handlers added
        // earlier are dropped.
        if (ism == null)
        {
            ism = new MultiSmsHandler();
        }
    }
}
