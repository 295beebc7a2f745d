/*
 * Round-trips a two-element Integer list through a memcached server on localhost port 11211: it
 * stores the list, reads it back, prints it and shuts the client down.
 */
package cn.org.ralrivel.seis.evtformat.seed;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

public class MemCachedTest {

    public static void main(String[] args) throws IOException {

        MemcachedClient c=new MemcachedClient(
                AddrUtil.getAddresses("localhost:11211"));
        List<Integer> someObject=new LinkedList<Integer>();
        someObject.add(0);
        someObject.add(-9999);

        // An expiry of 2592000 seconds is thirty days.
        c.set("someKey", 2592000, someObject);

        List<Integer> myObject = (List<Integer>) c.get("someKey");
        System.out.println(myObject);
        c.shutdown();

    }
}
