/*
 * Runs a peer-to-peer messaging daemon. It reads the network list from the shared configuration,
 * takes the entry that resolves to this host as itself and treats the rest as peers, then starts
 * four long-running threads. One thread accepts incoming sockets and one reconnects to configured
 * peers every 30 seconds, sending this daemon's key. The other two periodically ping daemon and
 * client connections and close those that don't answer. Outgoing frames share one layout: a
 * 10-byte target prefix, a 2-byte big-endian length, a type byte, a sub-type byte, and a payload
 * that starts with this daemon's key. Connections are wrapped in CSSDaemonEvent objects held by
 * EventPoolManager, which the threads and send methods look up by key, and initialize must run
 * before any send method because it builds the key bytes and cached frames.
 */
package PrireDex.PeakPerformance.CSS.Daemon;

import PrireDex.PeakPerformance.CSS.CSSConfiguration;
import PrireDex.PeakPerformance.CSS.CSSLog;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Random;

public class CSSDaemon
{
    /**
     * Class name used as the source tag in every log call.
     */
    private static String myClassName = CSSDaemon.class.getSimpleName();
    
    /**
     * Handles for the worker threads; they are assigned and started only in initializeThreads.
     */
    private Thread listenThread = null;
    private Thread checkClientThread = null;
    private Thread checkDaemonThread = null;
    
    private Thread connectDaemonThread = null;
    
    /**
     * Bind address for the listening socket, first taken from the local host name, then replaced
     * by the configured entry recognized as this host if that entry resolves.
     */
    private InetAddress address = null;
    /**
     * Listening port; it stays 10000 unless a configured network entry is recognized as this host.
     */
    private int port = 10000;
    
    private CSSConfiguration._CSSInfo configuration = null;
    private CSSDaemonInfo myInfo = null;
    /**
     * Peers to connect to: the configured entries other than the one taken as this daemon, filled
     * before the threads start.
     */
    private ArrayList daemonConfigList = new ArrayList();
    
    /**
     * Type-50 frame holding this daemon's key, written first on each outgoing peer connection.
     */
    private byte[] uniqueKeyBuffer = null;
    
    private String hostName = "";
    
    private EventPoolManager eventManager = null;
    
    // 10-byte target prefix that starts every message sent to another daemon
    private byte[] daemonTargetBytes = {  0x09, 0x7f
                                        , 0x7f, 0x7f, 0x43 
                                        , 0x53, 0x53, 0x7f, 0x7f, 0x7f};
    
    /**
     * Type-60 frame holding this daemon's key; sendConfirmReply writes this one array to every
     * connection that asks.
     */
    private byte[] confirmReplyBuffer = null;
    
    /**
     * Guards updates to interestedSubjects together with the registerSubjectMessage cache, so a
     * cached frame is never kept after the list it was built from changes.
     */
    private Object lockInterestedSubjects = new Object();
    
    private String interestedSubjects = "\u007f\u007f";
    
    /**
     * Cached type-20 frame of the whole subject list; null means sendAllSubjectList must rebuild
     * it.
     */
    private byte[] registerSubjectMessage = null;
    
    /**
     * This daemon's key in the platform default charset, copied into every outgoing frame right
     * after the two type bytes.
     */
    private byte[] myKeyBytes = null;
    
    public CSSDaemon()
    {
        try
        {
            // If resolution fails, hostName stays empty and address stays null; the error is
            // logged and construction still completes.
            hostName = InetAddress.getLocalHost().getHostName();
            address = InetAddress.getByName(hostName);
        }
        catch (Exception e)
        {
            CSSLog.writeToLog(myClassName, "CSSDaemon", "ERROR",
                    "Cannot Resolve Host Name or IP Addres. \n" + StringHandler.getStackTrace(e),
                    (short) 10);
        }
    }
    
    /**
     * Starts a daemon with the config file named by the first argument, config.xml by default.
     */
    public static void main(String[] args)
    {
        CSSConfiguration.getInstance().parse(args.length > 0 ? args[0] : "config.xml");
        // initialize returns after starting the worker threads; they are not daemon threads, so
        // they keep the process running.
        new CSSDaemon().initialize();
    }
    
    public void initialize()
    {
        // Order matters: the config step sets port, address and the key frames, and eventManager
        // must be set before the threads that use it are started.
        initializeConfig();
        
        eventManager = EventPoolManager.getInstance();
        
        initializeThreads();
    }
    
    private void initializeConfig()
    {
        CSSConfiguration config = CSSConfiguration.getInstance();
        configuration = config.getNetworksConfigs();
        // Not parsed: no peers, as with an empty networks section
        if (configuration == null)
            configuration = config.new _CSSInfo();
        
        if (configuration != null)
        {
            ArrayList l_networklist = configuration.getNetworkInfo();
            
            String l_uniqueKey = "";
            // The first entry that resolves to this host becomes myInfo; every other entry,
            // including any later local match, is added as a peer.
            for (int i = 0; i < l_networklist.size(); i++)
            {
                CSSConfiguration._CSSNetworkInfo netInfo = (CSSConfiguration._CSSNetworkInfo) l_networklist.get(i);
                l_uniqueKey = buildUniqueKey(netInfo.address, netInfo.port);
                
                CSSDaemonInfo l_daemonInfo = new CSSDaemonInfo(l_uniqueKey, netInfo.address, netInfo.port);
                
                if (myInfo == null && checkLocalAddress(l_daemonInfo.getAddress()))
                {
                    myInfo = l_daemonInfo;
                    
                    try
                    {
                        // If the configured address does not resolve, address keeps its earlier
                        // value and only the port changes.
                        address = InetAddress.getByName(myInfo.getAddress());
                    }
                    catch (Exception e)
                    {
                    }
                    port = myInfo.getPort();
                }
                else
                {
                    synchronized (daemonConfigList)
                    {
                        try
                        {
                            daemonConfigList.add(l_daemonInfo);
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                }
            }
            if (myInfo == null)
            {
                // No entry matched this host, so the key is built from InetAddress.toString(),
                // which has the hostname/literal-IP form and therefore differs from keys built
                // from configured addresses.
                l_uniqueKey = buildUniqueKey(address.toString(), port);
                myInfo = new CSSDaemonInfo(l_uniqueKey, address.toString(), port);
            }
            
            
            myKeyBytes = myInfo.getUniqueKey().getBytes();
            // The length counts the type and sub-type bytes plus the key; a 10-byte key such as
            // host:10000 gives 12, a 24-byte buffer, and bytes 10 and 11 set to 0 and 12.
            int l_length   = myKeyBytes.length + 2;
            
            // layout: target prefix, 2-byte length, message type, sub type, payload
            confirmReplyBuffer = new byte[12 + l_length];
            System.arraycopy(daemonTargetBytes, 0, confirmReplyBuffer, 0, 10);
            
            
            // Big-endian two-byte length; only its low 16 bits are kept.
            confirmReplyBuffer[10] = (byte)((l_length>>8) & 0xFF);
            confirmReplyBuffer[11] = (byte)((l_length) & 0xFF);
            
            // Type 60, sub-type 1, with the key following from byte 14.
            confirmReplyBuffer[12] = 60;
            confirmReplyBuffer[13] = 1;
            
            System.arraycopy(myKeyBytes, 0, confirmReplyBuffer, 14, myKeyBytes.length);
        }
        
        // Must come after the block above, which sets myInfo and myKeyBytes.
        buildUniqueKeyBuffer();
    }
    
    /**
     * Builds the type-50 frame with the same layout and sizes as the confirm reply.
     */
    private void buildUniqueKeyBuffer()
    {
        byte[] l_uniqueKey = myInfo.getUniqueKey().getBytes();
        int l_length   = l_uniqueKey.length + 2;
        
        uniqueKeyBuffer = new byte[12+l_length];
        System.arraycopy(daemonTargetBytes, 0, uniqueKeyBuffer, 0, 10);
        uniqueKeyBuffer[10] = (byte) ((l_length >> 8) & 0xFF);
        uniqueKeyBuffer[11] = (byte) ((l_length) & 0xFF);
        
        uniqueKeyBuffer[12] = 50;
        uniqueKeyBuffer[13] = 1;
        
        System.arraycopy(myKeyBytes, 0, uniqueKeyBuffer, 14, myKeyBytes.length);
    }
    
    private void initializeThreads()
    {
        CSSDaemonThread l_daemonThread = new CSSDaemonThread(this);
        
        // All four loops run on one CSSDaemonThread instance, each on its own named thread, and
        // they share this daemon's fields and eventManager.
        listenThread = new Thread(new ThreadStart(l_daemonThread, "TListen"));
        listenThread.setName("CSSDaemonThread.TListen");
        listenThread.start();
        
        checkClientThread = new Thread(new ThreadStart(l_daemonThread, "TCheckClient"));
        checkClientThread.setName("CSSDaemonThread.TCheckClient");
        checkClientThread.start();
        
        connectDaemonThread = new Thread(new ThreadStart(l_daemonThread, "TConnectDaemon"));
        connectDaemonThread.setName("CSSDaemonThread.TConnectDaemon");
        connectDaemonThread.start();
        
        checkDaemonThread = new Thread(new ThreadStart(l_daemonThread, "TCheckDaemon"));
        checkDaemonThread.setName("CSSDaemonThread.TCheckDaemon");
        checkDaemonThread.start();
    }
    
    /**
     * Every caller gets the same shared buffer, so the array must not be changed after
     * initializeConfig.
     */
    void sendConfirmReply(CSSDaemonEvent p_event) throws IOException
    {
        p_event.write(confirmReplyBuffer);
    }
    
    public String getUniqueKey()
    {
        return myInfo.getUniqueKey();
    }
    
    /**
     * Only whole subjects match, because the search includes a delimiter on each side; an empty
     * subject always matches the leading pair, so it can never be added.
     */
    public boolean hasInterestedSubject(String p_subject)
    {
        return -1 != interestedSubjects.indexOf("\u007f" + p_subject
                + "\u007f");
    }
    
    public boolean addInterestedSubject(String p_subject)
    {
        boolean l_result = false;
        synchronized (lockInterestedSubjects)
        {
            if (!hasInterestedSubject(p_subject))
            {
                // The new subject gets a trailing delimiter, which also serves as the leading one
                // for the next subject.
                interestedSubjects = interestedSubjects + p_subject + "\u007f";
                
                // Drops the cached frame so the next sendAllSubjectList includes the new subject.
                registerSubjectMessage = null;
                
                l_result = true;
            }
        }
        return l_result;
    }
    
    /**
     * Builds a type-20 frame containing the key followed by the given subject text, then writes it
     * to each current daemon connection; unlike sendAllSubjectList, it neither caches the frame
     * nor reads interestedSubjects.
     */
    void sendSubjectList(String p_subjects)
    {
        byte[] l_registerSubjectMessage = null;
        
        byte[] l_subjects = p_subjects.getBytes();
        int l_length = l_subjects.length + 2 + myKeyBytes.length;
        
        l_registerSubjectMessage = new byte[12+l_length];
        System.arraycopy(daemonTargetBytes, 0, l_registerSubjectMessage, 0, 10);
        l_registerSubjectMessage[10] = (byte) ((l_length >> 8) & 0xFF);
        l_registerSubjectMessage[11] = (byte) ((l_length) & 0xFF);
        
        l_registerSubjectMessage[12] = 20;
        l_registerSubjectMessage[13] = 1;
        
        System.arraycopy(myKeyBytes, 0, l_registerSubjectMessage, 14, myKeyBytes.length);
        System.arraycopy(l_subjects, 0, l_registerSubjectMessage, 14 + myKeyBytes.length, l_subjects.length);
        
        // The key list is read once, so connections added afterwards miss this frame; a failed
        // write to one peer is ignored so the remaining peers still receive it.
        String[] l_eventKeyList = eventManager.getDaemonEventKeyList();
        CSSDaemonEvent l_event = null;
        
        for (int i = 0; i < l_eventKeyList.length; i++)
        {
            try
            {
                l_event = eventManager.getDaemonEvent(l_eventKeyList[i]);
                l_event.write(l_registerSubjectMessage);
            }
            catch (Exception ioe)
            {
            }
        }
    }
    
    /**
     * Sends the full subject list to one connection. The frame is built and cached under the lock,
     * while the write happens outside it, so a slow socket doesn't hold up addInterestedSubject.
     */
    void sendAllSubjectList(CSSDaemonEvent p_event) throws IOException
    {
        byte[] l_message = null;
        synchronized (lockInterestedSubjects)
        {
            if (registerSubjectMessage == null)
            {
                byte[] l_subjects = interestedSubjects.getBytes();
                int l_length = 2 + l_subjects.length + myKeyBytes.length;
                byte[] l_buffer = new byte[12+l_length];
                System.arraycopy(daemonTargetBytes, 0, l_buffer, 0, 10);
            
                l_buffer[10] = (byte) ((l_length >> 8) & 0xFF);
                l_buffer[11] = (byte) ((l_length) & 0xFF);
            
                l_buffer[12] = 20;
                l_buffer[13] = 1;
            
                System.arraycopy(myKeyBytes, 0, l_buffer, 14, myKeyBytes.length);
                System.arraycopy(l_subjects, 0, l_buffer, 14 + myKeyBytes.length, l_subjects.length);
            
                registerSubjectMessage = l_buffer;
            }
            l_message = registerSubjectMessage;
        }
        
        p_event.write(l_message);
    }
    
    private String buildUniqueKey(String p_address, int p_port)
    {
        // Joins the address and port with a colon, the same form that keys in EventPoolManager are
        // compared against when connecting to peers.
        return StringHandler.format("{0}:{1}", p_address, Integer.toString(p_port));
    }
    
    /**
     * An empty name, localhost or this host's own name counts as local without any lookup. Any
     * other address is resolved and compared with every address of the host name. Null gives
     * false, and so does a failed lookup, which is logged at INFORM level.
     */
    private boolean checkLocalAddress(String p_address)
    {
        boolean l_result = false;
        
        if (p_address != null)
        {
            if (p_address.equals("") || p_address.equalsIgnoreCase("localhost")
                    || p_address.equalsIgnoreCase(hostName))
            {
                l_result = true;
            }
            else
            {
                try
                {
                    InetAddress l_address = InetAddress.getByName(p_address);
                    InetAddress[] listAddress = InetAddress.getAllByName(hostName);
                    
                    for (int i = 0; i < listAddress.length; i++)
                    {
                        if (l_address.equals(listAddress[i]))
                        {
                            l_result = true;
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    CSSLog.writeToLog(myClassName, "checkLocalAddress", "INFORM",
                            "Cannot Resolve Host Name or IP Addres. \n" + StringHandler.getStackTrace(e),
                            (short) 20);
                }
            }
        }
        
        return l_result;
    }
    
    /**
     * Holds the four loop methods; each one runs forever on its own thread and reads the enclosing
     * daemon's fields directly.
     */
    public class CSSDaemonThread
    {
        private final CSSDaemon cssDaemon;
        
        private CSSDaemonThread(CSSDaemon p_daemon)
        {
            cssDaemon = p_daemon;
        }
        
        public void TListen()
        {
            ServerSocket serverSocket = null;
            try
            {
                // A backlog of 0 makes ServerSocket use its default queue length; a null address
                // listens on all local interfaces.
                serverSocket = new ServerSocket(port, 0, address);
                while(true)
                {
                    // While test-mode listening is set, no connection is accepted; the flag is
                    // checked again on every pass.
                    if (!CSSConfiguration.getInstance().isTestModeListen())
                    {
                        Socket l_socket = serverSocket.accept();
                        
                        if (CSSConfiguration.getInstance().getSocketTimeout() > 0)
                            l_socket.setSoTimeout(CSSConfiguration.getInstance().getSocketTimeout());
                        
                        // Incoming keys use the remote socket's port rather than its configured
                        // port, so they do not equal keys in daemonConfigList.
                        String l_uniqueKey = l_socket.getInetAddress().toString() + ":" + l_socket.getPort();
                        CSSDaemonEvent l_event = new CSSDaemonEvent(cssDaemon, l_uniqueKey, l_socket);
                        
                        l_event.initialize();
                        
                    }
                }
            }
            catch (BindException be)
            {   
                CSSLog.writeToLog(myClassName, "TListen", "ERROR",
                        "Already Port No [" + port + "] is used by another process.\n"
                                + StringHandler.getStackTrace(be), (short) 10);
            }
            catch (Exception e)
            {
                CSSLog.writeToLog(myClassName, "TListen", "ERROR",
                        "Unknown Exception is occured by\n" + StringHandler.getStackTrace(e),
                        (short) 10);
            }
            
            // Any failure ends listening for good: the socket is closed, and after a one-second
            // pause the whole process exits with status 1.
            try { if (serverSocket != null) serverSocket.close();} catch (Exception sge) {}
            try { Thread.sleep(1000); } catch (InterruptedException ine) { }
            System.exit(1);
        }
        
        public void TCheckDaemon()
        {
            while (true)
            {
                try
                {
                    // Only connections whose last alive check is no longer valid are pinged, each
                    // with a 30-second limit, and any that fail are closed.
                    String[] l_daemonEventKeyList = eventManager.getDaemonEventKeyList();
                    CSSDaemonEvent l_event = null;
                    for (int i = 0; i < l_daemonEventKeyList.length; i++)
                    {
                        l_event = eventManager.getDaemonEvent(l_daemonEventKeyList[i]);
                        if (!l_event.validLastCheckedAlive())
                        {
                            if (!l_event.checkAlive(30 * 1000L))
                            {
                                CSSLog.writeToLog(myClassName, "TCheckDaemon",
                                        "ERROR",
                                        "[" + l_event.getUniqueKey() + "] No Ping Reply.",
                                        (short) 10);
                                
                                l_event.close();
                            }
                            Thread.sleep(50);
                        }
                    }
                }
                catch (Exception e)
                {
                    // An exception ends the current round, and the remaining connections are
                    // checked in the next round about 10 seconds later.
                    CSSLog.writeToLog(myClassName, "TCheckDaemon", "ERROR",
                            "Unknown Exception is occured during check daemon is alive.\n"
                                    + StringHandler.getStackTrace(e), (short) 10);
                }
                finally
                {
                    try { Thread.sleep(10 * 1000); } catch (Exception e) { }
                }
            }
        }
        
        public void TConnectDaemon()
        {
            CSSDaemonInfo l_daemonInfo = null;
            CSSDaemonEvent l_event = null;
            Random random = new Random();
            
            int traceId = 0;
            Socket l_socket = null;
            
            while (true)
            {
                try
                {
                    // Each round tries every peer that has no daemon event under its key yet; a
                    // failure for one peer is logged and the loop moves on to the next.
                    for (int i = 0; i < daemonConfigList.size(); i++)
                    {
                        try
                        {
                            // A random id links the start and end trace lines of a single attempt.
                            traceId = random.nextInt(Integer.MAX_VALUE);
                            l_daemonInfo = (CSSDaemonInfo) daemonConfigList.get(i);
                            
                            if (eventManager.hasDaemonEvent(l_daemonInfo.getUniqueKey()))
                            {
                                continue;
                            }
                            
                            if (CSSLog.isTraceEnabled())
                            {
                                CSSLog.writeToLog(myClassName, "TConnectDaemon",
                                        "TRACE",
                                        "["
                                                + (l_daemonInfo != null ? l_daemonInfo.getUniqueKey() : "")
                                                + "] Connect to daemon start. TraceID=" + traceId, (short) 40);
                            }
                            
                            SocketAddress l_socketAddress = l_daemonInfo.getSocketAddress();
                            
                            l_socket = new Socket();
                            
                            // The same timeout limits both the connect and later reads; with a
                            // value of zero or less, connect waits with no limit.
                            if (CSSConfiguration.getInstance().getSocketTimeout() > 0)
                            {
                                l_socket.setSoTimeout(CSSConfiguration.getInstance().getSocketTimeout());
                                l_socket.connect(l_socketAddress, CSSConfiguration.getInstance()
                                        .getSocketTimeout());
                            }
                            else
                            {
                                l_socket.connect(l_socketAddress);
                            }
                            
                            l_event = new CSSDaemonEvent(cssDaemon, l_daemonInfo.getUniqueKey(), l_socket);
                            
                            l_event.initialize();
                            
                            // Every new outgoing connection starts with the key frame built in
                            // buildUniqueKeyBuffer.
                            l_event.write(uniqueKeyBuffer);
                            
                            
                            if (CSSLog.isTraceEnabled())
                            {
                                CSSLog.writeToLog(myClassName, "TConnectDaemon",
                                        "TRACE",
                                        "["
                                                + (l_daemonInfo != null ? l_daemonInfo.getUniqueKey() : "")
                                                + "] Connect to daemon end. TraceID=" + traceId
                                                + ", EventTraceID=" + l_event.hashCode(), (short) 40);
                            }
                        }
                        catch (Exception e)
                        {
                            CSSLog.writeToLog(myClassName, "TConnectDaemon",
                                    "INFORM", "["
                                            + (l_daemonInfo != null ? l_daemonInfo.getUniqueKey() : "")
                                            + "] Cannot connect to daemon. TraceID=" + traceId + "\n"
                                            + StringHandler.getStackTrace(e), (short) 10);
                        }
                    }
                }
                catch (Exception e)
                {
                    CSSLog.writeToLog(myClassName, "TConnectDaemon", "ERROR",
                            "Unknown Exception is occured by\n" + StringHandler.getStackTrace(e),
                            (short) 10);
                }
                finally
                {
                    // Cleared so that a failure early in the next round cannot log a stale peer
                    // key.
                    l_daemonInfo = null;
                    try { Thread.sleep(30 * 1000); } catch (Exception e) { }
                }
            }
        }
        
        /**
         * Same check as TCheckDaemon, but over client connections and with a five-minute pause
         * between rounds.
         */
        public void TCheckClient()
        {
            while (true)
            {
                try
                {
                    String[] l_clientEventKeyList = eventManager.getClientEventKeyList();
                    CSSDaemonEvent l_event = null;
                    
                    for (int i = 0; i < l_clientEventKeyList.length; i++)
                    {
                        l_event = eventManager.getClientEvent(l_clientEventKeyList[i]);
                        if (!l_event.validLastCheckedAlive())
                        {
                            if (!l_event.checkAlive(30 * 1000L))
                            {
                                CSSLog.writeToLog(myClassName, "TCheckClient",
                                        "ERROR",
                                        "[" + l_event.getUniqueKey() + "] No Ping Reply.",
                                        (short) 10);
                                
                                l_event.close();
                            }
                            Thread.sleep(50);
                        }
                    }
                }
                catch (Exception e)
                {
                    CSSLog.writeToLog(myClassName, "TCheckClient", "ERROR",
                            "Unknown Exception is occured during check client is alive.\n"
                                    + StringHandler.getStackTrace(e), (short) 10);
                }
                finally
                {
                    try { Thread.sleep(5 * 60 * 1000); } catch (Exception e) { }
                }
            }
        }
    }
}
