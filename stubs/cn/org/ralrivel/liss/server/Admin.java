// Stand-in for the LISS real-time server: the admin commands of the LissServer stand-in (stations,
// users, and the Server, Serial2Server, ComServ2Server and Server2Server sections of sbox-config),
// each changing the config the server holds.
package cn.org.ralrivel.liss.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

class Admin {
	static Element user(LissServer server, String name) {
		synchronized (server) {
			for (Iterator it = server.config().element("users").elementIterator("user"); it.hasNext();) {
				Element u = (Element) it.next();
				if (u.attributeValue("name").equals(name))
					return u;
			}
		}
		return null;
	}

	static void command(LissServer server, Session s, String cmd, String[] a, String line) throws IOException {
		String result;
		List<String> body = null;
		synchronized (server) {
			if (cmd.equals("ADDS") || cmd.equals("DELS")) {
				List<String> failed = new ArrayList<String>();
				for (String code : a)
					if (!(cmd.equals("ADDS") ? server.addStation(code) : server.deleteStation(code)))
						failed.add(code);
				result = failed.isEmpty() ? "200 Stations " + (cmd.equals("ADDS") ? "added" : "deleted")
						: "550 " + (cmd.equals("ADDS") ? "Already there: " : "No such station: ") + String.join(" ", failed);
			} else if (cmd.equals("ADDU")) {
				String[] nh = a[0].split("@", 2);
				if (user(server, nh[0]) != null) {
					result = "550 User " + nh[0] + " exists";
				} else {
					server.config().element("users").addElement("user").addAttribute("name", nh[0])
							.addAttribute("password", a[1]).addAttribute("host", nh.length > 1 ? nh[1] : "*");
					result = "200 User " + nh[0] + " added";
				}
			} else if (cmd.equals("DELU") || cmd.equals("GETU") || cmd.equals("MODU")) {
				Element u = user(server, a[0].split("@")[0]);
				if (u == null) {
					result = "550 No such user " + a[0];
				} else if (cmd.equals("DELU")) {
					server.config().element("users").remove(u);
					result = "200 User " + a[0] + " deleted";
				} else if (cmd.equals("GETU")) {
					body = new ArrayList<String>();
					body.add("user " + u.attributeValue("name") + "@" + u.attributeValue("host"));
					for (Iterator it = u.elementIterator(); it.hasNext();) {
						Element e = (Element) it.next();
						body.add(e.getName() + " " + (e.getName().equals("station")
								? e.attributeValue("code") + "=" + e.attributeValue("mask") : e.attributeValue("name") + "=" + e.attributeValue("value")));
					}
					result = "211 User " + a[0];
				} else {
					modifyUser(u, a);
					result = "200 User " + a[0] + " modified";
				}
			} else if (cmd.equals("SERV") || cmd.equals("SR2S") || cmd.equals("CS2S") || cmd.equals("S2SV")) {
				Element sec = server.config().element(cmd.equals("SERV") ? "server" : cmd.equals("SR2S")
						? "serial2server" : cmd.equals("CS2S") ? "comserv2server" : "server2server");
				int first = 0;
				if (cmd.equals("S2SV")) {
					Element p = null;
					for (Iterator it = sec.elementIterator("profile"); it.hasNext();) {
						Element e = (Element) it.next();
						if (e.attributeValue("name").equals(a[0]))
							p = e;
					}
					sec = p != null ? p : sec.addElement("profile").addAttribute("name", a[0]);
					first = 1;
				}
				body = new ArrayList<String>();
				result = section(sec, a[first], a, first + 1, body);
				if (body.isEmpty())
					body = null;
			} else {
				result = "502 Unknown command " + cmd;
			}
		}
		if (result.startsWith("2") && !cmd.startsWith("GET"))
			server.log(s.userName() + ": " + line);
		s.admin(result, body);
	}

	/** " name=value ..." sets props (password= the password), " adds stn=mask ...", " dels stn ...". */
	private static void modifyUser(Element u, String[] a) {
		if (a.length > 1 && a[1].equals("dels")) {
			for (int i = 2; i < a.length; i++)
				for (Iterator it = u.elementIterator("station"); it.hasNext();) {
					Element e = (Element) it.next();
					if (e.attributeValue("code").equals(a[i]))
						u.remove(e);
				}
			return;
		}
		boolean adds = a.length > 1 && a[1].equals("adds");
		for (int i = adds ? 2 : 1; i < a.length; i++) {
			String[] kv = a[i].split("=", 2);
			if (!adds && kv[0].equals("password"))
				u.addAttribute("password", kv[1]);
			else
				child(u, adds ? "station" : "prop", adds ? "code" : "name", kv[0])
						.addAttribute(adds ? "mask" : "value", kv[1]);
		}
	}

	/**
	 * One section command: "list" shows the section; "addLinkmap/modifyLinkmap/deleteLinkmap id=..
	 * ..." and "addStation/deleteStation stn ..." change its lists; any other word names the
	 * element whose attributes the name=value pairs set (pool, buffer, socketBuffer, SET, TARGET,
	 * SOURCE).
	 */
	private static String section(Element sec, String op, String[] a, int from, List<String> body) {
		if (op.equals("list")) {
			for (String l : sec.asXML().split("(?=<)"))
				if (l.trim().length() > 0)
					body.add(l.trim());
			return "200 " + sec.getName() + " config";
		}
		if (op.endsWith("Linkmap")) {
			String id = a[from].split("=", 2)[1];
			Element lm = null;
			for (Iterator it = sec.elementIterator("linkmap"); it.hasNext();) {
				Element e = (Element) it.next();
				if (id.equals(e.attributeValue("id")))
					lm = e;
			}
			if (op.equals("addLinkmap") == (lm != null))
				return "550 Linkmap " + id + (lm != null ? " exists" : " not found");
			if (op.equals("deleteLinkmap")) {
				sec.remove(lm);
				return "200 Linkmap " + id + " deleted";
			}
			if (lm == null)
				lm = sec.addElement("linkmap");
			setPairs(lm, a, from);
			return "200 Linkmap " + id + " set";
		}
		if (op.equals("addStation") || op.equals("deleteStation")) {
			for (int i = from; i < a.length; i++) {
				Element e = child(sec, "station", "code", a[i]);
				if (op.equals("deleteStation"))
					sec.remove(e);
			}
			return "200 Stations of " + sec.attributeValue("name", sec.getName()) + " changed";
		}
		if (!op.matches("[A-Za-z]+"))
			return "501 Unknown setting " + op;
		Element e = sec.element(op.toLowerCase());
		setPairs(e != null ? e : sec.addElement(op.toLowerCase()), a, from);
		return "200 " + op + " set";
	}

	private static void setPairs(Element e, String[] a, int from) {
		for (int i = from; i < a.length; i++) {
			String[] kv = a[i].split("=", 2);
			e.addAttribute(kv[0], kv[1]);
		}
	}

	/** The child named name whose attribute key is value, added when missing. */
	private static Element child(Element parent, String name, String key, String value) {
		for (Iterator it = parent.elementIterator(name); it.hasNext();) {
			Element e = (Element) it.next();
			if (value.equals(e.attributeValue(key)))
				return e;
		}
		return parent.addElement(name).addAttribute(key, value);
	}
}
