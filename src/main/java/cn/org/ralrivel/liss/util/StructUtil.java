/*
 * Helpers for javolution Struct objects: one fills a struct from a stream, and the others render
 * its contents as text for debugging. struct2String walks a struct's public fields by reflection
 * and recurses into nested structs and arrays. It hands each leaf member to Member2String, which
 * calls the member's no-argument get() and formats the result by member type.
 */
package cn.org.ralrivel.liss.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import javolution.io.Struct;

import org.apache.log4j.Logger;

public class StructUtil {

    static Logger logger = Logger.getLogger(StructUtil.class);

    /**
     * Only static helpers; no instances are made.
     */
    private StructUtil() {
    }

    /**
     * Reads exactly size() bytes into the struct (Struct.read may return short on a socket).
     * 
     * @throws EOFException if the stream ends first
     */
    public static void readFully(Struct struct, InputStream in) throws IOException {
        // Each read may return fewer bytes than asked, and n counts how many are in: size 64 with
        // reads of 20 and 44 ends after two passes. A read of 0 just repeats the loop.
        byte[] b = new byte[struct.size()];
        for (int n = 0, r; n < b.length; n += r)
            if ((r = in.read(b, n, b.length - n)) < 0)
                throw new EOFException();
        // Bytes go into the struct's backing buffer at the struct's own offset, so a struct placed
        // inside a larger buffer is filled in place; the buffer's position ends just past the
        // copied bytes.
        ByteBuffer bb = struct.getByteBuffer();
        bb.position(struct.getByteBufferPosition());
        bb.put(b);
    }

    /**
     * Formats a Struct member as a string; integer values are written in
     * hex. This utility is used during debugging.
     * 
     * @param o
     *            a Struct Object
     * @return a string form for Struct member
     */
    public static String Member2String(Object o) {
        StringBuffer sb = new StringBuffer(128);
        // Empty arrays select and invoke the no-argument get().
        Class[] parameterTypes = new Class[0];
        Object[] arguments = new Object[0];
        try {
            // A null argument throws NullPointerException here, which none of the catch blocks
            // handles.
            Class c = o.getClass();
            Method getMethod = c.getMethod("get", parameterTypes);

            // Signed values are widened before hex formatting, so a Signed8 holding -1 prints
            // ffffffff, while an Unsigned16 holding 65535 prints ffff.
            if (o instanceof Struct.Bool) {
                Boolean n = (Boolean) getMethod.invoke(o, arguments);
                sb.append(n.booleanValue());
            } else if (o instanceof Struct.Signed8) {
                Byte n = (Byte) getMethod.invoke(o, arguments);
                sb.append(Integer.toHexString(n.intValue()));
            } else if (o instanceof Struct.Signed16) {
                Short n = (Short) getMethod.invoke(o, arguments);
                sb.append(Integer.toHexString(n.intValue()));
            } else if (o instanceof Struct.Signed32) {
                Integer n = (Integer) getMethod.invoke(o, arguments);
                sb.append(Integer.toHexString(n.intValue()));
            } else if (o instanceof Struct.Signed64) {
                Long n = (Long) getMethod.invoke(o, arguments);
                sb.append(Long.toHexString(n.longValue()));
            } else if (o instanceof Struct.Unsigned8) {
                Short n = (Short) getMethod.invoke(o, arguments);
                sb.append(Integer.toHexString(n.intValue()));
            } else if (o instanceof Struct.Unsigned16) {
                Integer n = (Integer) getMethod.invoke(o, arguments);
                sb.append(Integer.toHexString(n.intValue()));
            } else if (o instanceof Struct.Unsigned32) {
                Long n = (Long) getMethod.invoke(o, arguments);
                sb.append(Long.toHexString(n.longValue()));
            } else if (o instanceof Struct.UTF8String) {
                String n = (String) getMethod.invoke(o, arguments);
                sb.append(n);
            } else if (o instanceof Struct.Float32) {
                Float n = (Float) getMethod.invoke(o, arguments);
                sb.append(n);
            } else if (o instanceof Struct.Float64) {
                Double n = (Double) getMethod.invoke(o, arguments);
                sb.append(n);
            } else {
                // Members of any other type fall back to toString().
                sb.append(o);
            }

        } catch (SecurityException e) {
            logger.warn(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            logger.warn(e.getMessage(), e);
        } catch (InvocationTargetException e) {
            logger.warn(e.getMessage(), e);
        } catch (NoSuchMethodException e) {
            // Objects without a public get() are shown by toString(); the other reflection
            // failures above are logged and leave the result empty.
            sb.append(o);
        }
        return sb.substring(0);
    }

    /**
     * Dumps the class name and all public fields of a Struct, recursing
     * into nested structs and arrays.
     * 
     * @param struct
     * @return the string form, or an empty string on Java versions below 1.3
     */
    public static String struct2String(Struct struct) {
        String jversion = System.getProperty("java.version");
        try {
            // Takes up to the first three characters, for example "1.6" from "1.6.0_45". A version
            // string like "11.0.2" yields "11." which parses as 11.
            float version = Float.parseFloat(jversion.substring(0, Math.min(3, jversion.length())));
            // "1.2.2" gives 1.2 and returns an empty string. A version whose first three
            // characters are not a number, such as "11-ea" giving "11-", fails to parse and also
            // returns empty.
            if (version < 1.3)
                return "";
        } catch (NumberFormatException nfEx) {
            return "";
        }
        StringBuffer sb = new StringBuffer(128);
        try {
            Class c = struct.getClass();

            // For a struct Header with an Unsigned8 id of 10 and an array flags of two Unsigned8
            // members 1 and 2, the result is className=Header/id=a/flags=1,2, with a trailing
            // comma.
            sb.append(new StringBuffer("className=").append(c.getSimpleName())
                    .toString());

            // getFields returns only public fields, inherited ones included, in an order that
            // reflection does not guarantee.
            Field[] publicFields = c.getFields();
            for (int i = 0; i < publicFields.length; i++) {
                String fieldName = publicFields[i].getName();
                Class typeClass = publicFields[i].getType();
                Object o = publicFields[i].get(struct);
                sb.append(new StringBuffer("/").append(fieldName).append("=")
                        .toString());
                if (typeClass.isArray()) {
                    for (int j = 0; j < Array.getLength(o); j++) {
                        // Struct elements are appended with no separator after them, while other
                        // elements each get a trailing comma.
                        if (Array.get(o, j) instanceof Struct) {
                            sb.append(struct2String((Struct) Array.get(o, j)));
                        } else {
                            sb.append(new StringBuffer(String
                                    .valueOf(Member2String(Array.get(o, j)))).append(",").toString());
                        }
                    }
                } else if (o instanceof Struct) {
                    // A nested struct starts its own className= segment right after the field's =,
                    // and the version check runs again for it.
                    sb.append(struct2String((Struct) o));
                } else {
                    sb.append(Member2String(o));
                }

            }
        } catch (SecurityException e) {
            // Access failures are logged, and the text built so far is returned.
            logger.warn(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            logger.warn(e.getMessage(), e);
        }

        return sb.substring(0);
    }

}
