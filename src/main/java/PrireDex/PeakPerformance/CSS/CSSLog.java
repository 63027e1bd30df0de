/*
 * Static logging front end over one LogExecuter queue shared by the whole process. The first
 * setLogInfo call made while no executer exists fixes the queue name and executer, and later calls
 * do nothing, so the order of configuration matters. The Node variant also opens the queue from a
 * LogConfig and derives the debug, develop and trace flags from the queue's mode. writeToLog
 * builds a timestamped line and silently drops it while no executer is set.
 */
package PrireDex.PeakPerformance.CSS;

import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.Logger.LogExecuter;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Xml.XmlReader;

import java.io.File;

import org.w3c.dom.Node;

public class CSSLog
{	
	private static String logQueueName = "";
	private static LogExecuter logExecuter = null;
	private static LogConfig logConfig = null;

	private static boolean isDebugEnabled = false;
	private static boolean isDevelopEnabled = false;
	private static boolean isTraceEnabled = false;
	
	/**
	 * Unlike the lookup in CSSConfiguration, an empty attribute value is returned as it is. Only a
	 * null node, or a missing attribute whose lookup throws inside the try, yields the default.
	 */
	private static String getAttributeData(Node p_xmlNode, String p_keyName, String p_defaultValue)
	{
		String l_data = p_defaultValue;
		
		if(p_xmlNode != null) 
		{ 
			try {
				l_data = p_xmlNode.getAttributes().getNamedItem(p_keyName).getNodeValue();
			} catch (Exception e) {
			}
		}
		return l_data;
	}

	/**
	 * Takes effect only while no executer exists. It names the queue and gets the executer, but it
	 * neither opens the queue nor sets the level flags.
	 */
	public static void setLogInfo(String p_queueName)
	{	
		if (logExecuter == null) 
		{
			logQueueName = p_queueName;
			logExecuter = LogExecuter.getInstance();
		}
	}
	
	public static String getLogInfo()
	{	
		return logQueueName;
	}
	
	public static void setLogInfo(Node p_node) {
	    // The flags change only when this call opens the queue; if the named queue was already
	    // open, they keep their earlier values.
	    if (logExecuter == null && p_node != null)
	    {
	        logQueueName = getAttributeData(p_node, "name", "CSS");
            
	        logExecuter = LogExecuter.getInstance();
            if (logExecuter.isOpen(logQueueName) == false)
            {
                logConfig = new LogConfig(logQueueName);
                logConfig.parse(p_node);
                logExecuter.open(logConfig.getName(), 
                        logConfig.getLogDirectory(), 
                        logConfig.getMode(), 
                        logConfig.getFileMode(), 
                        logConfig.getFileSize(), 
                        logConfig.getMessageLength(), 
                        logConfig.getMaintenanceDay(),
                        logConfig.getStartMode(),
                        logConfig.getExeclusiveMode());
                // At a mode of 40 or more all three flags are on; from 30 to 39 debug and develop
                // are on; from 20 to 29 only debug is on. Below 20 nothing is set, so all stay
                // false. For example, mode 35 gives debug and develop but not trace.
                short logMode = logExecuter.getMode(logConfig.getName());
                if (logMode >= 40)
                {
                    isDebugEnabled = true;
                    isDevelopEnabled = true;
                    isTraceEnabled = true;
                } 
                else if (logMode >= 30)
                {
                    isDebugEnabled = true;
                    isDevelopEnabled = true;
                    isTraceEnabled = false;
                } 
                else if (logMode >= 20)
                {
                    isDebugEnabled = true;
                    isDevelopEnabled = false;
                    isTraceEnabled = false;
                }
            }

	    }
	}
	
	public static void setLogDefault()
	{
	    // Skipped once a Node configuration has been parsed. It builds a logger element named CSS,
	    // with a directory chosen by path separator, and passes it through setLogInfo(Node).
	    if (logConfig == null) {
	        java.lang.String l_directory = File.separatorChar == '/' ? "/LogDir" : "C:\\LogDir\\";
	        
	        String defaultConfig = "<logger name=\"CSS\" logDirectory=\"" + l_directory + "\" fileMode=\"HOURLY\" fileSize=\"1M\" messageLength=\"1K\" mode=\"RUN\" maintenanceDay=\"6\" execlusive=\"NO\" startMode=\"APPEND\" />";
	        XmlReader l_reader = new XmlReader(defaultConfig);
	        
	        CSSLog.setLogInfo(l_reader.getNode("/logger"));
	    }
	}
	
	public static void writeToLog(java.lang.String p_className, java.lang.String p_functionName, java.lang.String p_message, Throwable p_ex)
	{
		// Error entries add the stack trace after a newline and use write mode 10.
		CSSLog.writeToLog(p_className, p_functionName, "ERROR", p_message + "\n" + StringHandler.getStackTrace(p_ex), (short) 10);
	}
	
	public static void writeToLog(java.lang.String p_className, java.lang.String p_functionName, java.lang.String p_messageType, java.lang.String p_message)
	{
		// Plain entries use write mode 40.
		CSSLog.writeToLog(p_className, p_functionName, p_messageType, p_message, (short) 40);
	}
	
	public static void writeToLog(java.lang.String p_className, java.lang.String p_functionName, java.lang.String p_messageType, java.lang.String p_MsgDirection, java.lang.String p_source, java.lang.String p_target, java.lang.String p_length)
	{
		java.lang.String l_message = null;
		java.lang.String[] l_args = {p_MsgDirection, p_source, p_target, p_length};	
		// For direction d, source s, target t and length n, the line is [d], [SOURCE=s],
		// [TARGET=t], [n] separated by tabs, written with mode 20.
		l_message = StringHandler.format("[{0}]\t[SOURCE={1}]\t[TARGET={2}]\t[{3}]", l_args);
		
		CSSLog.writeToLog(p_className, p_functionName, p_messageType, l_message, (short) 20);
	}

	public static void writeToLog(java.lang.String p_className, java.lang.String p_functionName, java.lang.String p_messageType, java.lang.String p_message, short p_writeMode)
	{
		java.lang.String l_message = null;
		java.lang.String[] l_args = {p_className, p_functionName, p_messageType, p_message, DateHandler.getDateTimeString()};	
		// Puts the timestamp first: class C, function f, type INFO and text x give "[time] : C.f
		// [INFO] : x".
		l_message = StringHandler.format("[{4}] : {0}.{1} [{2}] : {3}", l_args);

		// Until some setLogInfo call succeeds, the entry is discarded without error.
		if(logExecuter != null)
		{
			logExecuter.write(logQueueName, l_message, p_writeMode);
		}
	}

    /**
     * The flags reflect only the mode read when setLogInfo(Node) opened the queue.
     */
    public static boolean isDebugEnabled() {
        return isDebugEnabled;
    }

    public static boolean isDevelopEnabled() {
        return isDevelopEnabled;
    }

    public static boolean isTraceEnabled() {
        return isTraceEnabled;
    }
}
