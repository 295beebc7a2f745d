package com.alteto.meip2.db;

/**
 * 手机号码未注册异常
*/
public class MobileNotRegisterException extends Exception
{
    /**
     * 构造
     */
    public MobileNotRegisterException()
    {
    }

    /**
     * 构造
     *
     * @param s  异常描述
     */
    public MobileNotRegisterException(String s)
    {
        // The message is kept as the exception detail message.
        super(s);
    }
}
