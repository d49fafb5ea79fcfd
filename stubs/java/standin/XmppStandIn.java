// Stands in for the app's XMPP servers: the agency chat servers of the three stacks, as each stack has its own (domains
// push., eu-push. and spanish-push.alertservice.example, UrlHelper.getXmppDomain by region without environment prefix,
// each with its multi-user chat service conference.<domain> where XmppSingleton joins <agencyId>@conference.<domain>),
// and the comms realtime server (comms-push.alertservice.example, UrlHelper.getActiveCommsXMPPHost without prefix, used
// by ActiveCommsXMPPClient). Each is an Apache Vysper server keeping its accounts and rooms in memory, reached on
// 127.0.0.1:5222 (the client's default port) with STARTTLS and SASL PLAIN.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.MUCModule;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * One Vysper server per domain; a single listener on 127.0.0.1:5222 hands each connection to the server its stream header
 * names ({@code to}), as a host serving several domains does. Device accounts (device&lt;id&gt; / PASSWORD_PREFIX + key) come
 * from the seed file's devices, on each agency chat server; other accounts (e.g. one per comms XMPP token) are added with addAccount.
 */
public final class XmppStandIn {
    public static final String PUSH = "push.alertservice.example";
    /** The agency chat servers, one per stack (US, EU, Spanish), each with its own accounts and rooms. */
    public static final String[] CHAT = {PUSH, "eu-push.alertservice.example", "spanish-push.alertservice.example"};
    public static final String COMMS = "comms-push.alertservice.example";
    public static final int PORT = 5222;
    /** XmppSingleton.PASSWORD_PREFIX as the app holds it: a device's XMPP password is this prefix and the device key. */
    public static final String PASSWORD_PREFIX = "YOUR_XMPP_PASSWORD_PREFIX";
    private static final String ROUTE = "standin.xmpp.route";
    private static final String KEYSTORE = System.getProperty("standin.keystore", "target/stubs/server.p12");
    private static final String KEYSTORE_PASSWORD = System.getProperty("standin.keystore.password", "standin");

    private final Map<String, XMPPServer> servers = new ConcurrentHashMap<>();
    private final Map<String, AccountManagement> accounts = new ConcurrentHashMap<>();
    private final Map<String, XmppIoHandlerAdapter> handlers = new ConcurrentHashMap<>();
    private final List<Member> members = new ArrayList<>();
    private final List<ExecutorService> relays = new ArrayList<>();
    private final Map<String, Member> posters = new ConcurrentHashMap<>();
    private NioSocketAcceptor acceptor;

    /** Starts on 127.0.0.1:5222 with the devices of the default seed file. */
    public static XmppStandIn start() throws Exception { return start(ApiStandIn.DEFAULT_SEED); }

    /** Starts on 127.0.0.1:5222 with the devices of the given seed file (null: no accounts). */
    public static XmppStandIn start(Path seed) throws Exception {
        XmppStandIn s = new XmppStandIn();
        for (String chat : CHAT) s.serve(chat, "conference");
        s.serve(COMMS, null);
        if (seed != null) {
            JsonElement devices = JsonParser.parseString(Files.readString(seed)).getAsJsonObject().get("devices");
            if (devices != null) {
                for (JsonElement d : devices.getAsJsonArray()) {
                    s.addDevice(d.getAsJsonObject().get("id").getAsInt(), d.getAsJsonObject().get("key").getAsString());
                }
            }
        }
        s.listen();
        return s;
    }

    public synchronized void stop() {
        for (Member m : new ArrayList<>(members)) m.close();
        acceptor.unbind();
        acceptor.dispose();
        servers.values().forEach(XMPPServer::stop);
        relays.forEach(ExecutorService::shutdownNow);
    }

    /** Adds (or gives a new password to) the account user@domain. */
    public void addAccount(String domain, String user, String password) {
        try {
            accounts.get(domain).addUser(EntityImpl.parse(user + "@" + domain), password);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot add account " + user + "@" + domain, e);
        }
    }

    /** How many sessions of user@domain are logged in with a bound resource now. */
    public int sessions(String domain, String user) {
        try {
            return servers.get(domain).getServerRuntimeContext().getResourceRegistry().getSessions(EntityImpl.parse(user + "@" + domain)).size();
        } catch (Exception e) {
            throw new IllegalArgumentException("No account name " + user + "@" + domain, e);
        }
    }

    /** Sends a message from the server itself to user@domain (e.g. a comms notice); it reaches the user while online. */
    public void notify(String domain, String user, String body) {
        try {
            EntityImpl to = EntityImpl.parse(user + "@" + domain);
            servers.get(domain).getServerRuntimeContext().getStanzaRelay().relay(to,
                    StanzaBuilder.createMessageStanza(EntityImpl.parse(domain), to, null, body).build(), IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot send to " + user + "@" + domain, e);
        }
    }

    /** Posts a message to a room as the server does, through a member of its own ("server") that joins it once. */
    public synchronized void post(String room, String body) {
        try {
            if (!posters.containsKey(room)) posters.put(room, join(room, "server"));
            posters.get(room).say(body);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot post to " + room, e);
        }
    }

    /** Adds the agency chat account of a device on each chat server: device&lt;id&gt; with password PASSWORD_PREFIX + key. */
    public void addDevice(int id, String key) { for (String chat : CHAT) addAccount(chat, "device" + id, PASSWORD_PREFIX + key); }

    /** The agency chat room of an agency: &lt;agencyId&gt;@conference.push.alertservice.example. */
    public static String room(int agencyId) { return room(agencyId, PUSH); }

    /** The agency chat room of an agency on a chat server: &lt;agencyId&gt;@conference.&lt;domain&gt;. */
    public static String room(int agencyId, String domain) { return agencyId + "@conference." + domain; }

    /**
     * Joins a room (e.g. room(501)) under the given nick as another member, through a client of its own with an account
     * made for it on the room's server. Returns once the room has taken it in.
     */
    public Member join(String room, String nick) throws Exception {
        String domain = room.substring(room.indexOf('@') + 1).replaceFirst("^conference\\.", "");
        String user = "member-" + UUID.randomUUID();
        String password = UUID.randomUUID().toString();
        addAccount(domain, user, password);
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user, password).setXmppDomain(domain).setHost(domain).setPort(PORT).build());
        c.connect().login();
        Member m = new Member(c, MultiUserChatManager.getInstanceFor(c).getMultiUserChat(JidCreate.entityBareFrom(room)), nick);
        synchronized (this) { members.add(m); }
        return m;
    }

    /** A member of a room, joined through its own client. */
    public final class Member implements AutoCloseable {
        private final XMPPTCPConnection connection;
        private final MultiUserChat muc;
        private final Resourcepart nick;
        private final List<String> received = new ArrayList<>();

        private Member(XMPPTCPConnection connection, MultiUserChat muc, String nick) throws Exception {
            this.connection = connection;
            this.muc = muc;
            this.nick = Resourcepart.from(nick);
            muc.addMessageListener(this::onMessage);
            muc.join(this.nick);
        }

        private void onMessage(Message m) {
            if (m.getBody() == null || nick.equals(m.getFrom().getResourceOrNull())) return;
            synchronized (received) { received.add(m.getBody()); received.notifyAll(); }
        }

        /** Sends a groupchat message to the room. */
        public void say(String body) throws Exception { muc.sendMessage(body); }

        /** The nicks of the room's occupants, this member's own among them. */
        public List<String> occupants() {
            List<String> out = new ArrayList<>();
            muc.getOccupants().forEach(j -> out.add(j.getResourcepart().toString()));
            return out;
        }

        /** The bodies of the room's messages from the other occupants that reached this member, in order. */
        public List<String> messages() { synchronized (received) { return new ArrayList<>(received); } }

        /** Waits up to millis for a message from another occupant whose body matches; returns the body, or null. */
        public String awaitMessage(Predicate<String> match, long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            synchronized (received) {
                while (true) {
                    for (String b : received) if (match.test(b)) return b;
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) return null;
                    received.wait(left);
                }
            }
        }

        /** Leaves the room and disconnects. */
        @Override public void close() {
            synchronized (XmppStandIn.this) { members.remove(this); }
            connection.disconnect();
        }
    }

    private XmppStandIn() {}

    private void serve(String domain, String mucSubdomain) throws Exception {
        MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
        accounts.put(domain, (AccountManagement) storage.retrieve(AccountManagement.class));
        XMPPServer server = new XMPPServer(domain);
        server.setStorageProviderRegistry(storage);
        server.setTLSCertificateInfo(new File(KEYSTORE), KEYSTORE_PASSWORD);
        server.addEndpoint(new Endpoint() {
            public void setServerRuntimeContext(ServerRuntimeContext context) {
                XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
                handler.setServerRuntimeContext(context);
                handlers.put(domain, handler);
            }
            public void start() {}
            public void stop() {}
        });
        server.start();
        relays.add(inOrder(server));
        SSLContext tls = tls();
        ((DefaultServerRuntimeContext) server.getServerRuntimeContext()).setTlsContextFactory(() -> tls);
        if (mucSubdomain != null) server.addModule(new MUCModule(mucSubdomain));
        servers.put(domain, server);
    }

    private static String text(IoBuffer b) {
        byte[] bytes = new byte[b.remaining()];
        b.duplicate().get(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /**
     * TLS 1.2 only, with the build-made certificate, from the JVM's first TLS provider (Conscrypt under Robolectric, whose
     * Conscrypt-first JVM also breaks the JDK's own engine): under TLS 1.3, MINA 2.0.2's SSL filter now and then stalls
     * the handshake after STARTTLS.
     */
    private static SSLContext tls() throws Exception {
        char[] pw = KEYSTORE_PASSWORD.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext jdk = SSLContext.getInstance("TLS");
        jdk.init(kmf.getKeyManagers(), null, null);
        return new SSLContext(new SSLContextSpi() {
            @Override protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) {}
            @Override protected SSLSocketFactory engineGetSocketFactory() { return jdk.getSocketFactory(); }
            @Override protected SSLServerSocketFactory engineGetServerSocketFactory() { return jdk.getServerSocketFactory(); }
            @Override protected SSLEngine engineCreateSSLEngine() { return serverTls12(jdk.createSSLEngine()); }
            @Override protected SSLEngine engineCreateSSLEngine(String host, int port) { return serverTls12(jdk.createSSLEngine(host, port)); }
            @Override protected SSLSessionContext engineGetServerSessionContext() { return jdk.getServerSessionContext(); }
            @Override protected SSLSessionContext engineGetClientSessionContext() { return jdk.getClientSessionContext(); }
        }, jdk.getProvider(), "TLSv1.2") {};
    }

    private static SSLEngine serverTls12(SSLEngine engine) {
        engine.setUseClientMode(false); // first: a change of mode resets the enabled protocols
        engine.setEnabledProtocols(new String[] {"TLSv1.2"});
        return engine;
    }

    /**
     * Vysper 0.7 hands each stanza to a pool of ten threads (QueuedStanzaProcessor), so one connection's stanzas can be
     * handled out of order (after STARTTLS the client now and then gets the restarted stream's header twice), and it
     * relays stanzas to their receivers through more pools, which XMPPServer.stop leaves running. Here a connection's
     * stanzas are handled in turn on its I/O thread, and the server relays through one daemon thread, in order.
     */
    private static ExecutorService inOrder(XMPPServer server) throws ReflectiveOperationException {
        ServerRuntimeContext context = server.getServerRuntimeContext();
        ((ExecutorService) field(QueuedStanzaProcessor.class, "executor").get(context.getStanzaProcessor())).shutdownNow();
        field(DefaultServerRuntimeContext.class, "stanzaProcessor").set(context, new ProtocolWorker());
        ExecutorService relay = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "xmpp-stand-in-relay");
            t.setDaemon(true);
            return t;
        });
        Object broker = context.getStanzaRelay();
        for (String name : new String[] {"internalRelay", "externalRelay"}) {
            Object r = field(StanzaRelayBroker.class, name).get(broker);
            Field executor = field(r.getClass(), "executor");
            ((ExecutorService) executor.get(r)).shutdownNow();
            executor.set(r, relay);
        }
        return relay;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Listens on 127.0.0.1:5222; the first stanza of a connection (the stream header) picks the server by its "to". */
    private void listen() throws Exception {
        acceptor = new NioSocketAcceptor();
        // Vysper's decoder drops the client's closing </stream:stream>; answer it (RFC 6120 4.4) and close, or the client
        // waits for the server's closing tag until its reply timeout. Sits behind the TLS filter, so it reads plain text.
        acceptor.getFilterChain().addLast("streamClose", new IoFilterAdapter() {
            @Override public void messageReceived(NextFilter next, IoSession s, Object message) {
                boolean closing = message instanceof IoBuffer && text((IoBuffer) message).contains("</stream:stream>");
                next.messageReceived(s, message);
                if (closing) {
                    s.write(IoBuffer.wrap("</stream:stream>".getBytes(StandardCharsets.UTF_8)));
                    s.close(false);
                }
            }
        });
        acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
        acceptor.setHandler(new IoHandlerAdapter() {
            @Override public void messageReceived(IoSession s, Object message) throws Exception {
                XmppIoHandlerAdapter h = (XmppIoHandlerAdapter) s.getAttribute(ROUTE);
                if (h == null) {
                    if (!(message instanceof Stanza)) return;
                    String to = String.valueOf(((Stanza) message).getAttributeValue("to"));
                    h = handlers.getOrDefault(to, handlers.get(PUSH));
                    s.setAttribute(ROUTE, h);
                    h.sessionCreated(s);
                    h.sessionOpened(s);
                }
                h.messageReceived(s, message);
            }
            @Override public void sessionClosed(IoSession s) throws Exception {
                XmppIoHandlerAdapter h = (XmppIoHandlerAdapter) s.getAttribute(ROUTE);
                if (h != null) h.sessionClosed(s);
            }
            @Override public void sessionIdle(IoSession s, IdleStatus status) throws Exception {
                XmppIoHandlerAdapter h = (XmppIoHandlerAdapter) s.getAttribute(ROUTE);
                if (h != null) h.sessionIdle(s, status);
            }
            @Override public void exceptionCaught(IoSession s, Throwable cause) throws Exception {
                XmppIoHandlerAdapter h = (XmppIoHandlerAdapter) s.getAttribute(ROUTE);
                if (h != null) h.exceptionCaught(s, cause); else s.close(true);
            }
        });
        acceptor.setReuseAddress(true);
        acceptor.bind(new InetSocketAddress(ApiStandIn.ADDRESS, PORT));
    }
}
