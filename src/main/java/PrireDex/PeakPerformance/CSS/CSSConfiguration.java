/*
 * Loads runtime settings from an XML document into one process-wide instance reached through
 * getInstance. parse reads the root attributes, the shutdown and memory limits, the logger element
 * and four address sections. Each step sits in its own try block, so a missing or malformed part
 * falls back to defaults without stopping the rest. Attribute lookups go through getAttributeData,
 * which turns a missing or empty value into the caller's default. Each section becomes a _CSSInfo
 * listing one _CSSNetworkInfo per child element, and a failed section is reset to a single
 * local-host entry on its default port.
 */
package PrireDex.PeakPerformance.CSS;

import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;

import org.w3c.dom.Node;

public class CSSConfiguration {

    @Deprecated
    public static final int    RETRY_COUNT      = 3;
    @Deprecated
    public static final int    RETRY_INTERVAL   = 10 * 1000;
    @Deprecated
    public static final int    THREAD_COUNT     = 20;

    public static final int    TIMEOUT          = 60 * 1000;
    @Deprecated
    public static final int    IAM_HERE_INTERVAL = 20 * 1000;

    /**
     * Used for socketTimeout when the config has no socketTimeout attribute; 60 * 1000 ms is one
     * minute.
     */
    public static final int SOCKET_TIMEOUT   = 60 * 1000;

    
    /**
     * Fallback ports for the local-host entries built by setDaemonDefault (10000),
     * setWEBAgentDefault (11000) and setWEBDaemonDefault (11100); 10000 is also the port a parsed
     * entry gets when it has no port attribute.
     */
    public static final int    DAEMON_DEFAULT_PORT = 10000;
    public static final int    WEBAGENT_DEFAULT_PORT = 11000;
    public static final int    WEBDAEMON_DEFAULT_PORT = 11100;
    /**
     * The JVM working directory at class load. It is the default path for a daemons element with
     * no path attribute, and the path used by the daemons, webagents and networks fallbacks.
     */
    public static final String DAEMON_PATH         = System.getProperty("user.dir");
    /**
     * Assigned once in the static block below, because the script name depends on the platform.
     */
    public static final String DAEMON_EXE;

    public static final String WEBDAEMON_PATH         = System.getProperty("user.dir");
    public static final String WEBDAEMON_EXE;
                                    
    /**
     * Five distinct short codes, 0 to 4, one for each name.
     */
    public static final short  FROM_DAEMON         = 0;
    public static final short  FROM_WEBDAEMON         = 1;    
    public static final short  FROM_SENDER         = 2;
    public static final short  FROM_RECEIVER         = 3;
    public static final short  FROM_WEBAGENT         = 4;
    
    public static final java.lang.String  RECEIVER_HANDLER         = "RECEIVER";
    public static final java.lang.String  SENDER_HANDLER         = "SENDER";
    public static final java.lang.String  DAEMON_HANDLER         = "DAEMON";
    public static final java.lang.String  WEBAGENT_HANDLER         = "WEBAGENT";

    /**
     * These separators and the body-start bytes are plain statics, not final, so an assignment
     * anywhere changes them for the whole process.
     */
    public static char         ITEM_END        = (char) 127;
    public static char         KEY_END         = (char) 61;

    public static byte[]       BODY_START      = new byte[] {
                                                   (byte) 20, (byte) 8, (byte) 14
                                               };
    static {
        // Chooses the script extension by path separator: where it is '/', DAEMON_EXE becomes
        // cssdaemon.sh, elsewhere cssdaemon.bat. The same rule gives csswebdaemon.sh or
        // csswebdaemon.bat below.
        StringBuffer l_daemonExe = new StringBuffer();
        l_daemonExe.append("cssdaemon.");
        if (File.separatorChar == '/')
            l_daemonExe.append("sh");
        else
            l_daemonExe.append("bat");
        DAEMON_EXE = l_daemonExe.toString();
        
        l_daemonExe = new StringBuffer();
        l_daemonExe.append("csswebdaemon.");
        if (File.separatorChar == '/')
            l_daemonExe.append("sh");
        else
            l_daemonExe.append("bat");
        WEBDAEMON_EXE = l_daemonExe.toString();        
    }
    
	/**
	 * Section results filled in by parse. They stay null until parse runs. Afterwards each is
	 * non-null, because the object is created before its own parse call.
	 */
	private _CSSInfo           daemonConfig    = null;
	@Deprecated
	private _CSSInfo           webDaemonConfig    = null;
	private _CSSInfo           networksConfig  = null;
	@Deprecated
	private _CSSInfo           webAgentConfig  = null; 
	@Deprecated
    private java.lang.String   daemonType      = "";
    /**
     * In milliseconds; parse reads the attribute in seconds.
     */
    private int socketTimeout = SOCKET_TIMEOUT;
    /**
     * Set by parse to true only when the root attribute reads "on" in any letter case; any other
     * value, or no attribute, gives false.
     */
    private boolean testModeListen = false;
    private boolean testModeAlive = false;
	@Deprecated
    private boolean            isShutdown      = false;
	/**
	 * Default of 900 * 1024 * 1024 = 943,718,400 bytes, replaced by the daemonShutdown memoryLimit
	 * attribute.
	 */
	@Deprecated
    private long               memoryLimit     = 900L * 1024L * 1024L;
    /**
     * Default of 20 * 1024 * 1024 = 20,971,520 bytes, replaced by the root messageLimit attribute.
     */
    @Deprecated
    private long               messageLimit     = 20L * 1024L * 1024L;

    /**
     * Holder class: the JVM creates the instance the first time getInstance touches Singleton, and
     * class initialization runs that creation once even when the first calls are concurrent.
     */
    private static class Singleton {
        private static CSSConfiguration instance = new CSSConfiguration();
    }
    /**
     * The returned instance keeps its field defaults until some caller runs parse.
     */
    public static CSSConfiguration getInstance() {
        return Singleton.instance;
    }
    
    /**
     * Section getters return the objects built by the last parse, or null if parse has not run.
     */
    public _CSSInfo getDaemonConfigs() {
        return daemonConfig;
    }
    
    public java.lang.String getDaemonType() {
        return daemonType;
    }

    public _CSSInfo getNetworksConfigs() {
        return networksConfig;
    }

    public _CSSInfo getWebAgentConfigs() {
        return webAgentConfig;
    }
    
    public _CSSInfo getWebDaemonConfigs() {
        return webDaemonConfig;
    }
    
    /**
     * Delegates to CSSLog, which keeps the name only while no log executer exists yet.
     */
    public void setLogName(java.lang.String p_logName) {
        CSSLog.setLogInfo(p_logName);
    }
    
    /**
     * Returns p_defaultValue when the node is null, the attribute is absent, its value is null or
     * empty, or a lookup throws. Passing a null default therefore lets callers detect absence, as
     * the socketTimeout check does.
     */
    private static java.lang.String getAttributeData(Node p_xmlNode, java.lang.String p_keyName, java.lang.String p_defaultValue) {
        java.lang.String l_data = p_defaultValue;
        try {
            if(p_xmlNode != null)
            {
                try {
                    Node l_node = p_xmlNode.getAttributes().getNamedItem(p_keyName);
                    if (l_node != null)
                    {
                        l_data = l_node.getNodeValue();
                        if (l_data == null || l_data.equals("")) l_data = p_defaultValue;
                    }
                    else
                        l_data = p_defaultValue;
                } catch (Exception e) {
                    l_data = p_defaultValue;
                }
            }
        } catch (Exception e) {
            l_data = p_defaultValue;
        }
        return l_data;
    }
    
    /**
     * If XmlReader construction fails, xmlDoc stays null and every getNode call throws. The root
     * and shutdown settings then keep their field defaults, the logger gets CSSLog's defaults, and
     * each section takes its fallback path.
     */
    public void parse(java.lang.String p_config) {
        XmlReader xmlDoc = null;
        Node xmlNodes = null;
        try {
            xmlDoc = new XmlReader(p_config);
        } catch (Exception e) {
            
        }
        try {
            xmlNodes = xmlDoc.getNode("/config");
            this.daemonType = CSSConfiguration.getAttributeData(xmlNodes, "daemonType", "");
            // A size string, converted by splitData; the default "20M" becomes 20,971,520 bytes.
            java.lang.String temp = CSSConfiguration.getAttributeData(xmlNodes, "messageLimit", "20M");
            messageLimit = this.splitData(temp);
            testModeListen = "on".equalsIgnoreCase(CSSConfiguration.getAttributeData(xmlNodes, "testModeListen", "off"));
            testModeAlive = "on".equalsIgnoreCase(CSSConfiguration.getAttributeData(xmlNodes, "testModeAlive", "off"));
            // A null default marks absence: without the attribute the timeout is one minute,
            // otherwise the value is read as seconds, so "30" gives 30,000 ms. A non-numeric value
            // makes parseInt throw, and the catch keeps the previous timeout.
            if(CSSConfiguration.getAttributeData(xmlNodes, "socketTimeout", null) == null) {
                socketTimeout = SOCKET_TIMEOUT;
            } else {
                socketTimeout = Integer.parseInt(CSSConfiguration.getAttributeData(xmlNodes, "socketTimeout", "60"))*1000;
            }
        } catch (Exception e) {
            
        }
        try {
            xmlNodes = xmlDoc.getNode("/config/daemonShutdown");
            // Only the exact lowercase "true" sets isShutdown, and nothing in parse ever clears
            // it.
            if(CSSConfiguration.getAttributeData(xmlNodes, "isShutdown", "").equals("true")) this.isShutdown = true;
            // The default "900M" becomes 943,718,400 bytes.
            java.lang.String temp = CSSConfiguration.getAttributeData(xmlNodes, "memoryLimit", "900M");
            memoryLimit = this.splitData(temp);
        } catch (Exception e) {
            
        }
        try {
            xmlNodes = xmlDoc.getNode("/config/logger");
        } catch (Exception e) {
        }
        // A null node selects CSSLog's built-in logger settings; otherwise the node's attributes
        // configure the log queue. Once a log executer exists, CSSLog ignores both calls.
        if (xmlNodes == null) {
            CSSLog.setLogDefault();
        }
        else {
            CSSLog.setLogInfo(xmlNodes);
        }
        
        // The section object is created before parse so the catch can fill it. A non-numeric port
        // or count in any child makes the whole section fall back to one local-host entry on port
        // 10000, with DAEMON_PATH and DAEMON_EXE.
        try {
            daemonConfig = new _CSSInfo();
            daemonConfig.parse("DAEMONS", xmlDoc.getNode("/config/daemons"));
        }
        catch(Exception e) {
            _CSSNetworkInfo cssNetInfo = new _CSSNetworkInfo();
            daemonConfig.setDaemonDefault(cssNetInfo);
            daemonConfig.setDefault("daemons", CSSConfiguration.DAEMON_PATH, CSSConfiguration.DAEMON_EXE, cssNetInfo);
        }
        
        // Reads the same /config/daemons element as above, but under the WEBDAEMONS type, whose
        // path and exe defaults are the web daemon ones; its fallback uses port 11100.
        try {
            webDaemonConfig = new _CSSInfo();
            webDaemonConfig.parse("WEBDAEMONS", xmlDoc.getNode("/config/daemons"));
        }
        catch(Exception e) {
            _CSSNetworkInfo cssNetInfo = new _CSSNetworkInfo();
            webDaemonConfig.setWEBDaemonDefault(cssNetInfo);
            webDaemonConfig.setDefault("webdaemons", CSSConfiguration.WEBDAEMON_PATH, CSSConfiguration.WEBDAEMON_EXE, cssNetInfo);
        }
        
        // This fallback uses port 11000 but the daemon path and script name.
        try {
            webAgentConfig = new _CSSInfo();
            webAgentConfig.parse("WEBAGENTS", xmlDoc.getNode("/config/webagents"));
        }
        catch(Exception e) {
        	_CSSNetworkInfo cssNetInfo = new _CSSNetworkInfo();
            webAgentConfig.setWEBAgentDefault(cssNetInfo);
            webAgentConfig.setDefault("webagents", CSSConfiguration.DAEMON_PATH, CSSConfiguration.DAEMON_EXE, cssNetInfo);
        }
        
        // The networks fallback reuses the daemon default of port 10000.
        try {
            networksConfig = new _CSSInfo();
            networksConfig.parse("NETWORKS", xmlDoc.getNode("/config/networks"));
        }
        catch(Exception e) {
            _CSSNetworkInfo cssNetInfo = new _CSSNetworkInfo();
            networksConfig.setDaemonDefault(cssNetInfo);
            networksConfig.setDefault("networks", CSSConfiguration.DAEMON_PATH, CSSConfiguration.DAEMON_EXE, cssNetInfo);
            
        }
    }

    /* "daemons", "networks", "webagents" tag in config.xml file */
    public class _CSSInfo {
        /**
         * Section label, script directory and script name. Both parse and setDefault overwrite
         * them, but a section name parse does not recognize leaves path and exe as they were.
         */
        @Deprecated
        public java.lang.String   type                = "";
        @Deprecated
        public java.lang.String   path                = "";
        @Deprecated
        public java.lang.String   exe                 = "";

        /**
         * Raw list of _CSSNetworkInfo entries in document order. getNetworkInfo hands out this
         * same list, so changes made by callers alter the configuration.
         */
        private ArrayList arrayList = new ArrayList();

        /**
         * 
         * @param p_nodeName ("DAEMONS", "WEBDAEMONS", "WEBAGENTS" or "NETWORKS")
         * @param p_xmlNode
         */
        public void parse(java.lang.String p_nodeName, Node p_xmlNode) {
            // The type is set and the list cleared even when p_xmlNode is null; that case ends
            // with an empty list rather than a fallback entry, because nothing throws.
            type = p_nodeName;
            arrayList.clear();
            
            if (p_xmlNode != null) {
                // Names match in any letter case. Webagents default to an empty path and exe;
                // networks default to an empty path and the daemon script.
                if (p_nodeName.equalsIgnoreCase("DAEMONS")) {
                    path = CSSConfiguration.getAttributeData(p_xmlNode, "path", CSSConfiguration.DAEMON_PATH);
                    exe = CSSConfiguration.getAttributeData(p_xmlNode, "exe", CSSConfiguration.DAEMON_EXE);
                } else if (p_nodeName.equalsIgnoreCase("WEBDAEMONS")) {
                    path = CSSConfiguration.getAttributeData(p_xmlNode, "path", CSSConfiguration.WEBDAEMON_PATH);
                    exe = CSSConfiguration.getAttributeData(p_xmlNode, "exe", CSSConfiguration.WEBDAEMON_EXE);
                } else if(p_nodeName.equalsIgnoreCase("WEBAGENTS")) {
                	path = CSSConfiguration.getAttributeData(p_xmlNode, "path", "");
                    exe = CSSConfiguration.getAttributeData(p_xmlNode, "exe", "");
                } else if(p_nodeName.equalsIgnoreCase("NETWORKS")) {
                    path = CSSConfiguration.getAttributeData(p_xmlNode, "path", "");
                    exe = CSSConfiguration.getAttributeData(p_xmlNode, "exe", CSSConfiguration.DAEMON_EXE);
                }
                
                Node l_xmlNode = null;
                 /* "daemon" or "network" tags */
                for (l_xmlNode = p_xmlNode.getFirstChild(); l_xmlNode != null; l_xmlNode = l_xmlNode.getNextSibling()) {
                    if (l_xmlNode.getNodeType() == Node.ELEMENT_NODE) {
                        _CSSNetworkInfo cssNetInfo = new _CSSNetworkInfo();
                        cssNetInfo.parse(l_xmlNode);
                        arrayList.add(cssNetInfo);
                    }
                }
            }
        }

        /**
         * If the local host lookup throws, the entry is left as its constructor made it.
         */
        public void setDaemonDefault(_CSSNetworkInfo p_netInfo) {
            try {
                p_netInfo.setDefault(InetAddress.getLocalHost().getHostAddress(), CSSConfiguration.DAEMON_DEFAULT_PORT, CSSConfiguration.RETRY_COUNT, CSSConfiguration.RETRY_INTERVAL, CSSConfiguration.THREAD_COUNT); 
            } catch (Exception e) {}       
        }

        /**
         * Same as setDaemonDefault, but on port 11100.
         */
        public void setWEBDaemonDefault(_CSSNetworkInfo p_netInfo) {
            try {
                p_netInfo.setDefault(InetAddress.getLocalHost().getHostAddress(), CSSConfiguration.WEBDAEMON_DEFAULT_PORT, CSSConfiguration.RETRY_COUNT, CSSConfiguration.RETRY_INTERVAL, CSSConfiguration.THREAD_COUNT); 
            } catch (Exception e) {}       
        }

        /**
         * Same as setDaemonDefault, but on port 11000.
         */
        public void setWEBAgentDefault(_CSSNetworkInfo p_netInfo) {
            try {
                p_netInfo.setDefault(InetAddress.getLocalHost().getHostAddress(), CSSConfiguration.WEBAGENT_DEFAULT_PORT, CSSConfiguration.RETRY_COUNT, CSSConfiguration.RETRY_INTERVAL, CSSConfiguration.THREAD_COUNT); 
            } catch (Exception e) {}       
        }
        
        /**
         * Uses the daemon port, 10000, exactly as setDaemonDefault does.
         */
        public void setNetworkDefault(_CSSNetworkInfo p_netInfo) {
            try {
                p_netInfo.setDefault(InetAddress.getLocalHost().getHostAddress(), CSSConfiguration.DAEMON_DEFAULT_PORT, CSSConfiguration.RETRY_COUNT, CSSConfiguration.RETRY_INTERVAL, CSSConfiguration.THREAD_COUNT);
            } catch (Exception e) {}       
        }
        
        /**
         * Replaces all entries with p_netInfo alone, so after a fallback getNetworkInfo returns a
         * one-element list.
         */
        public void setDefault(java.lang.String p_type, java.lang.String p_path, java.lang.String p_exe, _CSSNetworkInfo p_netInfo) {
            this.type = p_type;
            this.path = p_path;
            this.exe = p_exe;
            
            arrayList.clear();
            arrayList.add(p_netInfo);
        }
        
        public ArrayList getNetworkInfo() {
            return arrayList;
        }
    }

    /* "daemon" or "network" tags */
    public class _CSSNetworkInfo {
        /**
         * Holds the local host address from the constructor, or null if that lookup failed.
         */
        public java.lang.String address = null;
        /**
         * Starts at the daemon default port, whichever section the entry belongs to.
         */
        public int      port         = CSSConfiguration.DAEMON_DEFAULT_PORT;
        @Deprecated
        public int      retryCount   = CSSConfiguration.RETRY_COUNT;
        @Deprecated
        public int      interval     = CSSConfiguration.RETRY_INTERVAL;
        @Deprecated
        public int      threadCount  = CSSConfiguration.THREAD_COUNT;
        
        public _CSSNetworkInfo() {
            try {
                address = InetAddress.getLocalHost().getHostAddress();
            } catch (Exception e) {
            }
        }
        
        /**
         * "daemon" or "network" tag data
         * @param p_xmlNode
         */
        public void parse(Node p_xmlNode) {
            try {
                // The local host lookup runs before the attribute is read. If it throws, the whole
                // assignment is skipped and address keeps its constructor value, even when an
                // address attribute is present.
                address = CSSConfiguration.getAttributeData(p_xmlNode, "address", InetAddress.getLocalHost().getHostAddress());
            } catch (Exception e) {
            };
            // parseInt throws NumberFormatException on a non-numeric attribute. That exception
            // passes through _CSSInfo.parse to CSSConfiguration.parse, which then replaces the
            // whole section with its default entry.
            port         = Integer.parseInt(CSSConfiguration.getAttributeData(p_xmlNode, "port", String.valueOf(CSSConfiguration.DAEMON_DEFAULT_PORT)));
            retryCount   = Integer.parseInt(CSSConfiguration.getAttributeData(p_xmlNode, "retryCount", String.valueOf(CSSConfiguration.RETRY_COUNT)));
            interval     = Integer.parseInt(CSSConfiguration.getAttributeData(p_xmlNode, "interval", String.valueOf(CSSConfiguration.RETRY_INTERVAL)));
            threadCount  = Integer.parseInt(CSSConfiguration.getAttributeData(p_xmlNode, "threadCount", String.valueOf(CSSConfiguration.THREAD_COUNT)));
        }
        
        /**
         * Overwrites every field; the section default methods call it with the local host address.
         */
        public void setDefault(java.lang.String p_address, int p_port, int p_retryCount, int p_interval, int p_threadCount) {
            address = p_address;
            port = p_port;
            retryCount = p_retryCount;
            interval = p_interval;
            threadCount = p_threadCount;
        }
    }
    
    public long getMessageLimit() {
        return messageLimit;
    }
    
    /* Converts a size such as "20M" or "512K" to bytes; any other form yields 0 */
    private long splitData(java.lang.String p_sourceData)
    {
        java.lang.String l_data = "";
        long tmpLongData = 0L;
        if(p_sourceData == null || p_sourceData == "") {
            tmpLongData = 0L;
        } else {
            // Only the last character decides the unit, in any letter case: "512k" gives 512 *
            // 1024 = 524,288. A size such as "1G" gives 0, and a non-numeric prefix such as "xM"
            // makes parseLong throw, which the catch also turns into 0.
            l_data = p_sourceData.substring(p_sourceData.length()-1).toUpperCase();
            if(l_data.equals("M")) {
                try {
                     l_data = p_sourceData.substring(0, p_sourceData.length()-1);
                     tmpLongData = Long.parseLong(l_data) * 1024L * 1024L;
                } catch(Exception e) {
                    tmpLongData = 0L;
                }
            } else if(l_data.equals("K")) {
                try {
                    l_data = p_sourceData.substring(0, p_sourceData.length()-1);
                    tmpLongData = Long.parseLong(l_data) * 1024L;
                } catch(Exception e) {
                    tmpLongData = 0L;
                }
            } else {
                tmpLongData = 0L;
            }
        }
        return tmpLongData;
    }

    /**
     * Becomes true only when parse finds isShutdown="true" under daemonShutdown.
     */
    public boolean isShutdown() {
        return isShutdown;
    }

    public long getMemoryLimit() {
        return memoryLimit;
    }

    public boolean isTestModeListen() {
        return testModeListen;
    }

    public boolean isTestModeAlive() {
        return testModeAlive;
    }
    
    /**
     * In milliseconds, already converted from the seconds given in the config.
     */
    public int getSocketTimeout() {
        return socketTimeout;
    }
}
