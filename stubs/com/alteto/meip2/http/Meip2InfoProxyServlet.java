// Stand-in for the remote MEIP SMS platform that the meip2 daemon logs in to: the HTTP servlet
// com.alteto.meip2.http.Meip2InfoProxyServlet (Java-serialised operations) and the same platform over RMI (Imeip2poise).
// It keeps accounts, sessions and the messages it is sent. A message to an account's own number comes back through
// receive; one to a number that is not a mobile number (11 digits starting with 1) comes back through the failed-send list.
// Error codes: 501 already logged in, 503 wrong account or password, 601 not logged in.
package com.alteto.meip2.http;

import com.alteto.meip2.rmi.exception.MeipMsgException;
import com.alteto.meip2.rmi.server.Imeip2poise;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Meip2InfoProxyServlet implements Imeip2poise {

    static class Account {
        String eid, uid, pwd, mobile;
        final List<String> inbox = new ArrayList<String>();
        final List<String> failed = new ArrayList<String>();
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private final boolean encrypted;
    private final File updates;
    private int nextId = 1;
    private HttpServer http;
    private Registry registry;

    /** accounts: "eid:uid:password:mobile"; updates: folder of the jars offered to download (may be null). */
    public Meip2InfoProxyServlet(boolean encrypted, File updates, String... accounts) {
        this.encrypted = encrypted;
        this.updates = updates;
        for (String a : accounts) {
            String[] f = a.split(":");
            Account acc = new Account();
            acc.eid = f[0];
            acc.uid = f[1];
            acc.pwd = f[2];
            acc.mobile = f.length > 3 ? f[3] : "";
            this.accounts.put(acc.eid + "/" + acc.uid, acc);
        }
    }

    /** Serves POST /{app}/com.alteto.meip2.http.Meip2InfoProxyServlet on localhost:httpPort. */
    public void startHttp(int httpPort, String app) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/" + app + "/com.alteto.meip2.http.Meip2InfoProxyServlet", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Meip2InfoProxyServlet.this.handle(ex);
            }
        });
        http.start();
    }

    /** Binds the platform as //localhost:rmiPort/name. */
    public void startRmi(int rmiPort, String name) throws Exception {
        System.setProperty("java.rmi.server.hostname", "localhost");
        RMIServerSocketFactory local = new RMIServerSocketFactory() {
            public ServerSocket createServerSocket(int port) throws IOException {
                return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
            }
        };
        registry = LocateRegistry.createRegistry(rmiPort, null, local);
        registry.rebind(name, UnicastRemoteObject.exportObject(this, 0, null, local));
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null)
            http.stop(0);
        try {
            if (registry != null) {
                UnicastRemoteObject.unexportObject(this, true);
                UnicastRemoteObject.unexportObject(registry, true);
            }
        } catch (Exception e) {
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Object result = null, extra = null;
        Exception error = null;
        boolean download = false;
        try (ObjectInputStream in = new ObjectInputStream(ex.getRequestBody())) {
            int op = in.readInt();
            switch (op) {
                case MethodDefine.METHOD_LOGIN: result = login("http", plain(in), plain(in), plain(in)); break;
                case MethodDefine.METHOD_SEND: result = send((String) in.readObject(), plain(in), (String) in.readObject(), (String) in.readObject()); break;
                case MethodDefine.METHOD_RECEIVE: result = receive((String) in.readObject(), (String) in.readObject()); break;
                case MethodDefine.METHOD_LOGOUT: result = String.valueOf(logout((String) in.readObject())); break;
                case MethodDefine.METHOD_FORLOGOUT: result = String.valueOf(forceLogout(plain(in), plain(in), plain(in))); break;
                case MethodDefine.MEHTOD_DOWNLAOD:
                    download = true;
                    Object[] d = download((String) in.readObject(), (String) in.readObject());
                    result = d[0];
                    extra = d[1];
                    break;
                case MethodDefine.METHOD_RECEIVE_SENDFAILD: result = failed((String) in.readObject()); break;
                default: throw new MeipMsgException("900");
            }
        } catch (Exception e) {
            error = e instanceof MeipMsgException ? e : new MeipMsgException("900");
            result = null;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
            out.writeObject(error);
            out.writeObject(result);
            if (download)
                out.writeObject(extra);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, buf.size());
        try (OutputStream os = ex.getResponseBody()) {
            buf.writeTo(os);
        }
    }

    private String plain(ObjectInputStream in) throws Exception {
        String s = (String) in.readObject();
        if (!encrypted || s == null)
            return s;
        return new String(Base64.getDecoder().decode(s), Charset.forName("GB2312"));
    }

    private static String now(String fmt) {
        return new SimpleDateFormat(fmt).format(new Date());
    }

    private Account session(String sid) throws MeipMsgException {
        Account a = sessions.get(sid);
        if (a == null)
            throw new MeipMsgException("601");
        return a;
    }

    private Account account(String eid, String uid, String pwd) throws MeipMsgException {
        Account a = accounts.get(eid + "/" + uid);
        if (a == null || !a.pwd.equals(pwd)) {
            System.out.println("[platform] login refused: " + eid + "/" + uid);
            throw new MeipMsgException("503");
        }
        return a;
    }

    public synchronized String login(String host, String eid, String uid, String pwd) throws MeipMsgException {
        Account a = account(eid, uid, pwd);
        if (sessions.containsValue(a))
            throw new MeipMsgException("501");
        String sid = "S" + (nextId++) + "-" + uid;
        sessions.put(sid, a);
        System.out.println("[platform] login " + eid + "/" + uid + " -> " + sid);
        return sid;
    }

    public synchronized String send(String sid, String content, String receivers, String reserve) throws MeipMsgException {
        Account from = session(sid);
        String task = String.valueOf(nextId++);
        for (String mobile : receivers.split("#")) {
            mobile = mobile.trim();
            if (mobile.length() == 0)
                continue;
            System.out.println("[platform] task " + task + " " + from.uid + " -> " + mobile + ": " + content);
            if (!mobile.matches("1\\d{10}")) {
                from.failed.add(mobile + "|" + content + "|" + now("yyyy-MM-dd HH:mm:ss") + "|-1");
                continue;
            }
            for (Account to : accounts.values())
                if (mobile.equals(to.mobile))
                    to.inbox.add(from.mobile + "#" + now("yyyyMMddHHmmss") + "#" + content);
        }
        return task;
    }

    public synchronized String[] receive(String sid, String prefix) throws MeipMsgException {
        Account a = session(sid);
        List<String> out = new ArrayList<String>();
        for (Iterator<String> it = a.inbox.iterator(); it.hasNext();) {
            String m = it.next();
            if (prefix == null || prefix.equals("*") || m.substring(m.indexOf('#', m.indexOf('#') + 1) + 1).startsWith(prefix)) {
                out.add(m);
                it.remove();
            }
        }
        return out.isEmpty() ? null : out.toArray(new String[0]);
    }

    private synchronized String[] failed(String sid) throws MeipMsgException {
        Account a = session(sid);
        String[] out = a.failed.isEmpty() ? null : a.failed.toArray(new String[0]);
        a.failed.clear();
        return out;
    }

    public String[] receResponse(String sid, String taskId) throws MeipMsgException {
        return failed(sid);
    }

    public String[] receResponse(String sid, String taskId, String mobiles) throws MeipMsgException {
        return failed(sid);
    }

    public String[] query(String sid, String taskId) throws MeipMsgException {
        session(sid);
        return new String[0];
    }

    public String[] query(String sid, String taskId, String mobiles) throws MeipMsgException {
        session(sid);
        return new String[0];
    }

    public synchronized int logout(String sid) throws MeipMsgException {
        session(sid);
        sessions.remove(sid);
        System.out.println("[platform] logout " + sid);
        return 0;
    }

    public synchronized int forceLogout(String eid, String uid, String pwd) throws MeipMsgException {
        Account a = account(eid, uid, pwd);
        for (Iterator<Account> it = sessions.values().iterator(); it.hasNext(); )
            if (it.next() == a)
                it.remove();
        System.out.println("[platform] force logout " + eid + "/" + uid);
        return 0;
    }

    /** {version, bytes}: the version is the jar's modification time; no bytes when the caller has that version. */
    private Object[] download(String ver, String file) throws IOException {
        File f = updates == null ? null : new File(updates, file + ".jar");
        if (f == null || !f.isFile())
            return new Object[] {ver, null};
        String version = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(f.lastModified()));
        System.out.println("[platform] download " + file + " " + ver + " -> " + version);
        return new Object[] {version, version.equals(ver) ? null : Files.readAllBytes(f.toPath())};
    }

    /**
     * Arguments: httpPort rmiPort appname encrypt(yes|no) updatesDir account... (account = eid:uid:password:mobile).
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 6) {
            System.out.println("usage: Meip2InfoProxyServlet httpPort rmiPort appname yes|no updatesDir eid:uid:password:mobile ...");
            System.exit(1);
        }
        String[] acc = new String[args.length - 5];
        System.arraycopy(args, 5, acc, 0, acc.length);
        Meip2InfoProxyServlet p = new Meip2InfoProxyServlet(args[3].equalsIgnoreCase("yes"), new File(args[4]), acc);
        p.startHttp(Integer.parseInt(args[0]), args[2]);
        p.startRmi(Integer.parseInt(args[1]), args[2]);
        System.out.println("[platform] HTTP on localhost:" + args[0] + "/" + args[2] + ", RMI on localhost:" + args[1] + "/" + args[2]);
    }
}
