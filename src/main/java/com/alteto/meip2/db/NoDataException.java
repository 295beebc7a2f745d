package com.alteto.meip2.db;

/**
 * 无数据异常
*/
public class NoDataException extends Exception
{
    /**
     * 构造
     */
    public NoDataException()
    {
    }

    /**
     * 构造
     *
     * @param s  异常描述
     */
    public NoDataException(String s)
    {
        // The message is kept as the exception detail message.
        super(s);
    }
}
