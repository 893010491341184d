/*
 * Stand-in for the app's XMPP server im.example:5222 (not the real server; IMService talks to it
 * with Smack 3.2.1). Written from what that client sends and reads: stream and STARTTLS with a
 * self-signed key made at start (keytool), non-SASL login (jabber:iq:auth, plain or digest),
 * in-band registration (jabber:iq:register), roster get/set with pushes, presence and message
 * routing between its sessions, and the leaderboard queries of androiding:iq:clientserver
 * (UPDATE_SCORE stores a user's figures, GET_SCORE ranks them), kept in memory.
 * The activation (licence) side always refuses: the guest account is the licence server's and
 * never takes a login or a registration here, and Start_Day_Plugin:iq:clientserver is forbidden.
 * Standalone: java -cp target/test-classes xmpp.XmppStub [port]
 */
package xmpp;

import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;
import javax.xml.stream.*;

public class XmppStub {

	public static final String DOMAIN = "im.example";
	static final String GUEST = "GUEST_USERNAME";
	static final String[] FIGURES = { "score", "all_try", "sura_try", "ayeh_try" };

	final ServerSocket server;
	final SSLContext tls;
	final Map<String, String> accounts = new ConcurrentHashMap<>();
	final Map<String, Map<String, El>> rosters = new ConcurrentHashMap<>();
	final Map<String, Map<String, String>> scores = new LinkedHashMap<>();
	final List<Session> sessions = new CopyOnWriteArrayList<>();
	final Set<String> approved = ConcurrentHashMap.newKeySet(); // "contact user": contact sent user subscribed

	public XmppStub(int port) throws Exception {
		tls = make_tls();
		// the licence server's guest account: its password is not known to anyone here
		accounts.put(GUEST, UUID.randomUUID().toString());
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(port));
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Session s = new Session(server.accept());
					sessions.add(s);
					Thread st = new Thread(s, "xmpp-session");
					st.setDaemon(true);
					st.start();
				}
			} catch (IOException e) { /* closed */ }
		}, "xmpp-accept");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5222;
		new XmppStub(port);
		System.out.println("XMPP stand-in for " + DOMAIN + " listening on port " + port);
		Thread.currentThread().join();
	}

	public void close() throws IOException {
		server.close();
		for (Session s : sessions) s.socket.close();
	}

	static SSLContext make_tls() throws Exception {
		File f = File.createTempFile("xmppstub", ".p12");
		f.delete();
		char[] pass = UUID.randomUUID().toString().toCharArray();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", DOMAIN, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + DOMAIN, "-ext", "SAN=dns:" + DOMAIN, "-storetype", "PKCS12",
				"-keystore", f.getPath(), "-storepass", new String(pass), "-keypass", new String(pass))
				.redirectErrorStream(true).start();
		p.getInputStream().transferTo(OutputStream.nullOutputStream());
		if (p.waitFor() != 0) throw new IOException("keytool failed");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(f)) { ks.load(in, pass); }
		f.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** UPDATE_SCORE: the user's today (_1), week (_7) and all-time figures and area. */
	public synchronized void update_score(String user, Map<String, String> q) {
		Map<String, String> rec = new HashMap<>(q);
		rec.put("username", user);
		scores.put(user, rec);
	}

	/** GET_SCORE: p1, last (the count that matches) and ten rows A_row_col from startf, rows 1-10 and columns 1-9. */
	synchronized Map<String, String> get_score(Map<String, String> q) {
		String kind = "_" + q.getOrDefault("kind", "all");
		String order = Arrays.asList(FIGURES).contains(q.get("order")) ? q.get("order") : "score";
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : scores.values())
			if (area(r, q, "country") && area(r, q, "city") && area(r, q, "postalcode")) rows.add(r);
		rows.sort(Comparator.comparingLong((Map<String, String> r) -> -num(r.get(order + kind)))
				.thenComparing(r -> r.get("username")));
		Map<String, String> a = new LinkedHashMap<>();
		a.put("p1", "Gest_score");
		a.put("last", String.valueOf(rows.size()));
		int start = Math.max(1, (int) num(q.get("startf")));
		for (int i = 0; i < 10 && start - 1 + i < rows.size(); i++) {
			Map<String, String> r = rows.get(start - 1 + i);
			String[] cols = { String.valueOf(start + i), r.get("username"), r.get("score" + kind),
					r.get("all_try" + kind), r.get("sura_try" + kind), r.get("ayeh_try" + kind),
					r.get("country"), r.get("city"), r.get("postalcode") };
			for (int j = 0; j < cols.length; j++)
				a.put("A_" + (i + 1) + "_" + (j + 1), cols[j] == null ? "" : cols[j]);
		}
		return a;
	}

	static boolean area(Map<String, String> r, Map<String, String> q, String key) {
		String want = q.get(key);
		return want == null || want.equals("NULL") || want.equals(r.get(key));
	}

	static long num(String s) {
		try { return Long.parseLong(s.trim()); } catch (Exception e) { return 0; }
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	static String error(String type, int code, String condition) {
		return "<error code=\"" + code + "\" type=\"" + type + "\"><" + condition
				+ " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error>";
	}

	/** The user name of an address user@domain/resource. */
	static String local(String jid) {
		int at = jid == null ? -1 : jid.indexOf('@');
		return at < 0 ? null : jid.substring(0, at);
	}

	/** A parsed element: name, namespace, attributes, children and text. */
	static class El {
		String name, ns;
		Map<String, String> attrs = new LinkedHashMap<>();
		List<El> kids = new ArrayList<>();
		StringBuilder text = new StringBuilder();

		El child(String n) {
			for (El k : kids) if (k.name.equals(n)) return k;
			return null;
		}

		String text(String n) {
			El k = child(n);
			return k == null ? null : k.text.toString();
		}

		String xml() {
			StringBuilder b = new StringBuilder("<" + name);
			if (ns != null && !ns.isEmpty() && !ns.equals("jabber:client")) b.append(" xmlns=\"").append(esc(ns)).append('"');
			for (Map.Entry<String, String> e : attrs.entrySet()) b.append(' ').append(e.getKey()).append("=\"").append(esc(e.getValue())).append('"');
			b.append('>').append(esc(text.toString()));
			for (El k : kids) b.append(k.xml());
			return b.append("</").append(name).append('>').toString();
		}

		static El read(XMLStreamReader in) throws XMLStreamException {
			El e = new El();
			e.name = in.getLocalName();
			e.ns = in.getNamespaceURI();
			for (int i = 0; i < in.getAttributeCount(); i++) e.attrs.put(in.getAttributeLocalName(i), in.getAttributeValue(i));
			while (true) {
				int ev = in.next();
				if (ev == XMLStreamConstants.START_ELEMENT) e.kids.add(read(in));
				else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) e.text.append(in.getText());
				else if (ev == XMLStreamConstants.END_ELEMENT) return e;
			}
		}
	}

	/** One client connection. */
	class Session implements Runnable {
		Socket socket;
		Writer out;
		String stream_id, user, resource;
		boolean secure;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String xml) throws IOException {
			out.write(xml);
			out.flush();
		}

		public void run() {
			try {
				XMLStreamReader in = open();
				while (in.hasNext()) {
					int ev = in.next();
					if (ev == XMLStreamConstants.START_ELEMENT && in.getLocalName().equals("stream")) {
						stream_id = Long.toHexString(new Random().nextLong());
						// An RFC 6120 server offers SASL mechanisms once TLS is up. This stub
						// offers only the iq-auth and in-band registration features, so a client
						// must log in with jabber:iq:auth.
						send("<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\""
								+ stream_id + "\" from=\"" + DOMAIN + "\" version=\"1.0\"><stream:features>"
								+ (secure ? "<auth xmlns=\"http://jabber.org/features/iq-auth\"/><register xmlns=\"http://jabber.org/features/iq-register\"/>"
										: "<starttls xmlns=\"urn:ietf:params:xml:ns:xmpp-tls\"><required/></starttls>")
								+ "</stream:features>");
					} else if (ev == XMLStreamConstants.START_ELEMENT) {
						El st = El.read(in);
						if (st.name.equals("starttls") && !secure) {
							send("<proceed xmlns=\"urn:ietf:params:xml:ns:xmpp-tls\"/>");
							SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, DOMAIN, socket.getPort(), true);
							ssl.setUseClientMode(false);
							ssl.startHandshake();
							socket = ssl;
							secure = true;
							in = open();
						} else if (!secure) {
							send("<stream:error><policy-violation xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
							break;
						} else
							stanza(st);
					} else if (ev == XMLStreamConstants.END_ELEMENT) {
						send("</stream:stream>");
						break;
					}
				}
			} catch (Exception e) {
				// connection dropped
			} finally {
				sessions.remove(this);
				try { socket.close(); } catch (IOException e) { }
			}
		}

		XMLStreamReader open() throws Exception {
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			XMLInputFactory f = XMLInputFactory.newInstance();
			f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			return f.createXMLStreamReader(socket.getInputStream(), "UTF-8");
		}

		String jid() {
			return user + "@" + DOMAIN + "/" + resource;
		}

		void stanza(El st) throws IOException {
			if (st.name.equals("iq")) {
				iq(st);
			} else if (user != null && (st.name.equals("presence") || st.name.equals("message"))) {
				String type = String.valueOf(st.attrs.get("type")), to = local(st.attrs.get("to"));
				// subscription presence carries the sender's bare address, and a request the contact
				// has approved is not passed on again (RFC 6121)
				st.attrs.put("from", type.matches("(un)?subscribed?") ? user + "@" + DOMAIN : jid());
				// A subscribed only records the approval here. Under RFC 6121 it would also change
				// the roster's subscription state and send roster pushes, which this stub never
				// does.
				if (type.equals("subscribed")) approved.add(user + " " + to);
				if (type.equals("subscribe") && approved.contains(to + " " + user)) return;
				for (Session s : sessions) {
					// Presence without a to goes to every session whose roster lists the sender,
					// whatever the subscription. RFC 6121 sends it only to contacts with a from or
					// both subscription.
					boolean contact = to == null && s.user != null && rosters.getOrDefault(s.user, Map.of()).containsKey(user + "@" + DOMAIN);
					// Only the local part of to is used, so a full address reaches every session
					// of that user. A stanza for a user without a session is dropped, without the
					// offline storage or error a standard server gives a message.
					if (s != this && s.user != null && (s.user.equals(to) || contact)) s.send(st.xml());
				}
			}
		}

		void iq(El iq) throws IOException {
			String type = iq.attrs.get("type"), id = iq.attrs.get("id");
			El q = iq.kids.isEmpty() ? null : iq.kids.get(0);
			// An iq get or set without a child gets no reply here, whereas RFC 6120 requires a
			// bad-request error.
			if (q == null || type == null || type.equals("result") || type.equals("error")) return;
			String head = "<iq id=\"" + esc(id == null ? "" : id) + "\" from=\"" + DOMAIN + "\" ";
			String ns = q.ns == null ? "" : q.ns;
			String refuse = null, answer = null;
			if (ns.equals("jabber:iq:auth")) {
				String name = q.text("username"), pass = accounts.get(name == null ? "" : name);
				if (type.equals("get"))
					answer = "<query xmlns=\"jabber:iq:auth\"><username>" + esc(name == null ? "" : name) + "</username><password/><digest/><resource/></query>";
				else if (pass != null && (pass.equals(q.text("password")) || digest(pass).equals(q.text("digest")))) {
					user = name;
					// A login without a resource is accepted as stub, whereas XEP-0078 refuses it
					// with not-acceptable.
					resource = q.text("resource") == null ? "stub" : q.text("resource");
					send(head + "to=\"" + esc(jid()) + "\" type=\"result\"/>");
					return;
				} else
					refuse = error("auth", 401, "not-authorized");
			} else if (ns.equals("jabber:iq:register")) {
				String name = q.text("username"), pass = q.text("password");
				if (type.equals("get"))
					answer = "<query xmlns=\"jabber:iq:register\"><instructions>Choose a username and password.</instructions><username/><password/><name/><email/></query>";
				else if (name == null || name.isEmpty() || pass == null || pass.isEmpty())
					refuse = error("modify", 406, "not-acceptable");
				else if (accounts.putIfAbsent(name, pass) != null)
					refuse = error("cancel", 409, "conflict");
				else
					answer = "";
			} else if (user == null) {
				refuse = error("auth", 401, "not-authorized");
			} else if (ns.equals("jabber:iq:roster")) {
				Map<String, El> roster = rosters.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
				if (type.equals("get")) {
					StringBuilder b = new StringBuilder("<query xmlns=\"jabber:iq:roster\">");
					for (El item : roster.values()) b.append(item.xml());
					answer = b.append("</query>").toString();
				} else {
					// Every item of a roster set is applied here. RFC 6121 allows exactly one item
					// and answers more with bad-request.
					for (El item : q.kids) {
						if ("remove".equals(item.attrs.get("subscription"))) roster.remove(item.attrs.get("jid"));
						else {
							// The client's subscription value is stored as sent. RFC 6121 servers
							// ignore any value other than remove.
							item.attrs.putIfAbsent("subscription", "none");
							roster.put(item.attrs.get("jid"), item);
						}
						for (Session s : sessions)
							if (user.equals(s.user)) s.send("<iq type=\"set\" id=\"push" + System.nanoTime() + "\" to=\"" + esc(s.jid()) + "\"><query xmlns=\"jabber:iq:roster\">" + item.xml() + "</query></iq>");
					}
					answer = "";
				}
			} else if (ns.equals("androiding:iq:clientserver")) {
				Map<String, String> params = new HashMap<>();
				El props = q.child("properties");
				if (props != null)
					for (El p : props.kids) params.put(p.text("name"), p.text("value"));
				Map<String, String> result = new LinkedHashMap<>();
				String kind = q.text("querytype");
				if ("UPDATE_SCORE".equals(kind)) {
					update_score(user, params);
					result.put("p1", "Update_score");
				} else if ("GET_SCORE".equals(kind))
					result = get_score(params);
				else
					refuse = error("modify", 400, "bad-request");
				StringBuilder b = new StringBuilder("<query xmlns=\"androiding:iq:clientserver\"><properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\">");
				for (Map.Entry<String, String> e : result.entrySet())
					b.append("<property><name>").append(esc(e.getKey())).append("</name><value type=\"string\">").append(esc(e.getValue())).append("</value></property>");
				answer = b.append("</properties></query>").toString();
			} else if (ns.equals("Start_Day_Plugin:iq:clientserver")) {
				refuse = error("auth", 403, "forbidden");
			} else
				refuse = error("cancel", 503, "service-unavailable");
			if (refuse != null)
				send(head + "type=\"error\">" + refuse + "</iq>");
			else
				send(head + "type=\"result\">" + answer + "</iq>");
		}

		String digest(String pass) {
			try {
				StringBuilder b = new StringBuilder();
				for (byte x : MessageDigest.getInstance("SHA-1").digest((stream_id + pass).getBytes("UTF-8")))
					b.append(String.format("%02x", x));
				return b.toString();
			} catch (Exception e) {
				return "";
			}
		}
	}
}
