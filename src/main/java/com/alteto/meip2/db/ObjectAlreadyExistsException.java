package com.alteto.meip2.db;

/**
 * 对象已存在异常
*/
public class ObjectAlreadyExistsException extends Exception
{
    /**
     * 构造
     */
    public ObjectAlreadyExistsException()
    {
    }

    /**
     * 构造
     *
     * @param s  异常描述
     */
    public ObjectAlreadyExistsException(String s)
    {
        // The message is kept as the exception detail message.
        super(s);
    }
}
