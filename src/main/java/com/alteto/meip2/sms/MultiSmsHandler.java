/*
 * Runs a chain of handlers. The constructor instantiates each class named in QUERY_SMS_HANDLER,
 * keeps those that implement ISmsHandle, then appends DefaultSmsHandle. handle calls them in list
 * order until one returns non-zero. addHandler puts extra handlers ahead of the configured ones.
 * Construction calls Main.getCfg(), so Main.readConfig must have run first.
 */
package com.alteto.meip2.sms;

import com.alteto.meip2.beans.SmReceived;
import com.alteto.meip2.main.Main;
import com.haibo.log.TraceFactory;
import com.haibo.util.common.MyCalendar;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 按顺序调用多个短信处理器，直到某个处理器返回非0结果
 */
public class MultiSmsHandler implements ISmsHandle
{
    /**
     * Handlers in call order; index 0 runs first.
     */
    Vector isms = null;

    public MultiSmsHandler()
    {
        isms = new Vector();
        // Without the key, this returns before DefaultSmsHandle is added, so the list is empty and
        // handle returns 1.
        if (Main.getCfg().readString("QUERY_SMS_HANDLER") == null)
        {
            return;
        }
        String classname = null;
        // Names are split on whitespace. Each class needs an accessible no-arg constructor. Load
        // failures are traced; other exceptions skip the name silently.
        StringTokenizer st = new StringTokenizer(Main.getCfg().readString("QUERY_SMS_HANDLER"));
        while (st.hasMoreTokens())
        {
            classname = (String) st.nextElement();
            try
            {
                Object handler = Class.forName(classname).newInstance();
                if (handler instanceof ISmsHandle)
                {
                    isms.add(handler);
                }
                else
                {
                    print(new StringBuffer(classname).append(" is not a instance of ISmsHandle").toString());
                }
            }
            catch (ClassNotFoundException e)
            {
                print(e);
            }
            catch (IllegalAccessException e)
            {
                print(e);
            }
            catch (InstantiationException e)
            {
                print(e);
            }
            catch (Exception e)
            {
            }
        }
        // Added last, so it runs only when every configured handler returned 0.
        isms.add(new DefaultSmsHandle());
    }

    /**
     * 
     * @param handle
     * @return the number of handlers after inserting
     */
    protected int addHandler(ISmsHandle handle)
    {
        // Duplicates, by equals, are ignored; new handlers are inserted at the front.
        if (handle != null && !isms.contains(handle))
        {
            isms.insertElementAt(handle, 0);
        }
        return isms.size();
    }

    protected int removeHandler(ISmsHandle handle)
    {
        if (handle != null && isms.contains(handle))
        {
            isms.remove(handle);
        }
        return isms.size();
    }

    public int handle(SmReceived sm) throws HandleException
    {
        Object obj = null;
        ISmsHandle handler = null;
        // This 1 is returned only for an empty list; otherwise the last result is returned.
        // Example: with [A→0, B→3, default], handle returns 3 and default is never called.
        int handleResult = 1;
        for (int i = 0; i < isms.size(); i++)
        {
            obj = isms.get(i);
            if (obj instanceof ISmsHandle)
            {
                handler = (ISmsHandle) obj;
                handleResult = handler.handle(sm);
                if (handleResult != 0)
                {
                    return handleResult;
                }
            }
        }
		return handleResult;
    }

    private int print(Object obj)
    {
        MyCalendar c = new MyCalendar();
        String ctime = c.toTime();
        StringBuffer sb = new StringBuffer(100);
        sb.append(ctime).append(": ").append(obj);
        TraceFactory.getTrace().trace(sb.toString(), 2);
        int len = sb.length();
        return len;
    }

}
