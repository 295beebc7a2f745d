/*
 * Builds a MeipInfoProxyAxis from a connection method given as a code or as a name. The string
 * overload maps "RMI" or "HTTP", ignoring case, to its code and delegates to the int overload. The
 * int overload creates the HTTP or RMI connection class and throws MeipClientException for any
 * other code.
 */
package com.alteto.meip2.client;

/**
 * 
 * 创建连接,可以通过HTTP和RMI的方式
 */
public class MeipConnectionFactory {
    public static int HTTP = 200;
    public static int HTTPS = 201;
    public static int RMI = 100;

    /**
     * 根据连接方式得到连接
     * @param int method 连接方式
     * @return 返回连接
     * @throws MeipClientException
     */
    public static MeipInfoProxyAxis getConnection(int method) throws MeipClientException {
        MeipInfoProxyAxis conn = null;
        if (method == HTTP) {
            conn =  new MeipHttpConnection();
        } else if (method == RMI) {
            conn = new MeipRmiAxisConnection();
        } else {
            throw new MeipClientException("Unknown method : " + method);
        }
        return conn;
    }

    /**
     * 根据连接方式得到连接
     * @param String method 连接方式
     * @return 返回连接
     * @throws MeipClientException
     */
    public static MeipInfoProxyAxis getConnection(String method) throws MeipClientException {
        // A null name returns null instead of throwing.
        if (method == null) return null;

        // Stays 0 for any other name, such as "https", so the int overload then throws.
        int methodCode = 0;
        if (method.equalsIgnoreCase("RMI")) {
            methodCode = RMI;
        } else if (method.equalsIgnoreCase("HTTP")) {
            methodCode = HTTP;
        }
        return getConnection(methodCode);
    }
}
