package PrireDex.PeakPerformance.CSS;

import PrireDex.PeakPerformance.Utility.DateHandler;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

public final class CSSMessage
{
	protected String name = "";
	protected String destName = "";
	protected String originName = "";
	protected String replyName = "";
	protected String originComputerName = "";
	protected String originIPAddress = "";
	protected String originPortNumber = "";
	protected int type = 0;
	protected boolean guaranteed = false;
	protected boolean sync = false;
	protected String TID = "0";
	protected String sentTime = "";
	protected String repliedTime = "";

	protected Object body;
	protected String bodyName;
	protected boolean isBodyBinary;
	protected String encoding = "";
	protected HashMap customKeyHash;

	protected BufferedOutputStream out = null;
	protected BufferedInputStream in = null;
	protected Socket soc = null;

	// Key Name of CSSMessage
	public static final String MESSAGE_NAME = "CSS.NAME";
	public static final String MESSAGE_TYPE = "CSS.TYPE";
	public static final String MESSAGE_GUARANTEE = "CSS.GUARANTEE";
	public static final String MESSAGE_SYNC = "CSS.SYNC";
	public static final String MESSAGE_TID = "CSS.TID";
	public static final String MESSAGE_SENTTIME = "CSS.SENT";
	public static final String MESSAGE_REPLIED = "CSS.REPLIED";
	public static final String MESSAGE_DESTNAME = "CSS.DEST.NAME";
	public static final String MESSAGE_ORIGIN_NAME = "CSS.ORIGIN.NAME";
	public static final String MESSAGE_ORIGIN_COMPUTER = "CSS.ORIGIN.COMPUTER";
	public static final String MESSAGE_ORIGIN_ADDRESS = "CSS.ORIGIN.ADDRESS";
	public static final String MESSAGE_ORIGIN_PORT = "CSS.ORIGIN.PORT";
	public static final String MESSAGE_REPLY_NAME = "CSS.REPLY.NAME";
	public static final String MESSAGE_ENCODE = "CSS.ENCODE";
	public static final String MESSAGE_BODY_BINARY = "CSS.BODY.BINARY";
	public static final String MESSAGE_BODY_NAME = "CSS.BODY.NAME";
	public static final String MESSAGE_BODY = "CSS.BODY";

	//default encoding

	private static String MESSAGE_BODY_DEFAULT_ENCODE ;

	static
	{
		String l_tempEncode = Charset.forName(System.getProperty ("file.encoding")).name();

		// windows-949 platforms are mapped to EUC-KR
		if(l_tempEncode.indexOf("windows-949")!=-1)
		{
			MESSAGE_BODY_DEFAULT_ENCODE = "EUC-KR";
		}
		else
		{
			MESSAGE_BODY_DEFAULT_ENCODE = l_tempEncode;
		}
	}

	/**
	 * default constructor
	 */
	public CSSMessage()
	{
		this("$Message");
	}

	public CSSMessage( String name )
	{
		this.name = name;
		this.encoding = MESSAGE_BODY_DEFAULT_ENCODE;
	}


	/**
	 * Message object define whether its body is binary or not
	 * @return isBodyBinary
	 */
	public boolean isBodyBinary()
	{
		return this.isBodyBinary;
	}

	/**
	 * Message object define whether its body is binary or not
	 * @param value set to true when body is Binary.
	 */
	public void isBodyBinary( boolean value )
	{
		this.isBodyBinary = value;
	}

	/**
	 * set virtual socket name for reply
	 * @param value virtual socket name string
	 */
	public void setReplyName( String value )
	{
		this.replyName = value;
	}

	/**
	 * return virtual socket to reply
	 * @return reply target name
	 */
	public String getReplyName()
	{
		return this.replyName;
	}

	/**
	 * return CSSMessage name
	 * @return  name of CSSMessage object
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * set name to CSSMessage object
	 * @param value name of CSSMessage object
	 */
	public void setName( String value )
	{
		this.name = value;
	}



	/**
	 * get name of message body (xml name)
	 * @return body name
	 */
	public String getBodyName()
	{
		return this.bodyName;
	}

	/**
	 * set name of message body (xml name)
	 * @param value body name
	 */
	public void setBodyName( String value)
	{
		this.bodyName = value;
	}

	/**
	 * return destination name of CSSMessage object
	 * @return destination name of CSSMessage object
	 */
	public String getDestName()
	{
		return this.destName;
	}

	/**
	 * set destination name to CSSMessage object
	 * @param value destination name of CSSMessage object
	 */
	public void setDestName( String value )
	{
		this.destName = value;
	}

	/**
	 * return origin virtual socket name of CSSMessage object
	 * @return origin virtual scoket name of CSSMessage object
	 */
	public String getOriginName()
	{
		return this.originName;
	}

	/**
	 * set origin virtual socket name to CSSMessage object
	 * @param value origin virtual scoket name of CSSMessage object
	 */
	public void setOriginName( String value )
	{
		this.originName = value;
	}

	/**
	 * return origin computer ip address
	 * @return IP address of origin
	 */
	public String originIPAddress()
	{
		return this.originIPAddress;
	}

	/**
	 * set origin computer ip address
	 * @param value IP address of origin
	 */
	public void originIPAddress( String value )
	{
		this.originIPAddress = value;
	}

	/**
	 * get origin computer port
	 * @return port of origin application JVM
	 */
	public String originPortNumber()
	{
		return this.originPortNumber;
	}

	/**
	 * set origin computer port
	 * @param value port of origin application JVM
	 */
	public void originPortNumber( String value )
	{
		this.originPortNumber = value;
	}

	/**
	 * return name of origin computer
	 * @return origin computer name
	 */
	public String getOriginComputerName()
	{
		return this.originComputerName;
	}

	/**
	 * set name of origin computer
	 * @param value origin computer name
	 */
	public void setOriginComputerName( String value )
	{
		this.originComputerName = value;
	}

	/**
	 * return message type
	 * @return message type
	 */
	public int getType()
	{
		return this.type;
	}

	/**
	 * set message type
	 * @param value message type
	 */
	public void setType( int value )
	{
		this.type = value;
	}

	/**
	 * return message delivery option
	 * @return guaranteed delivery flag
	 */
	public boolean getGuaranteed()
	{
		return this.guaranteed;
	}

	/**
	 * set message delivery option
	 * @param value guaranteed delivery flag
	 */
	public void setGuaranteed( boolean value )
	{
		this.guaranteed = value;
	}

	/**
	 * return message mode
	 * @return true : synchronous message
	 */
	public boolean getSync()
	{
		return this.sync;
	}

	/**
	 * set message mode
	 * @param value true : synchronous message
	 */
	public void setSync( boolean value )
	{
		this.sync = value;
	}

	private static StringBuffer makeKeyValue( StringBuffer buffer, String key, String value )
	{
		if ( buffer != null && key != null && value != null )
		{
			buffer
				.append( key )
				.append( CSSConfiguration.KEY_END )
				.append( value )
				.append( CSSConfiguration.ITEM_END );
		}

		return buffer;
	}

	public static String getOriginName(byte[] p_originalMessage)
	{
		int l_startIndex = 0;
		int l_EndIndex = 0;

		String l_retVal = "";

		String l_message= new String(p_originalMessage);

		l_startIndex = l_message.indexOf(MESSAGE_ORIGIN_NAME);
		l_EndIndex = l_message.indexOf(CSSConfiguration.ITEM_END,l_startIndex);

		if ( l_startIndex > 0 )
		{
			l_retVal = l_message.substring( l_startIndex, l_EndIndex );
			l_retVal = l_retVal.substring( l_retVal.indexOf( "=" ) + 1 );
		}

		return 	l_retVal;
	}


	public static String getDestName(byte[] p_originalMessage)
	{
		int l_startIndex = 0;
		int l_EndIndex = 0;

		String l_retVal = "";

		String l_message= new String(p_originalMessage);

		l_startIndex = l_message.indexOf(MESSAGE_DESTNAME);
		l_EndIndex = l_message.indexOf(CSSConfiguration.ITEM_END,l_startIndex);

		if ( l_startIndex > 0 )
		{
			l_retVal = l_message.substring( l_startIndex, l_EndIndex );
			l_retVal = l_retVal.substring( l_retVal.indexOf( "=" ) + 1 );
		}
		return 	l_retVal;
	}

	public static String getCSSName(byte[] p_originalMessage)
	{
	    String retVal="";

	    String orgMsg=new String(p_originalMessage);

	    if(orgMsg.indexOf("$Register")>0)
	    {
	        retVal = "$Register";
	    }
	    else if(orgMsg.indexOf("$Unregister")>0)
	    {
	        retVal = "$Unregister";
	    }
	    return retVal;
	}

	//- get value of user define key
	/**
	 * get value of user define key from origianl binary data
	 * @param p_originalMessage original binary data
	 * @param keyName name of user define key
	 * @return value of the key, the body when name of key is body, or empty string when not found
	 */
	public static String getData(String p_originalMessage, String keyName) throws CSSException
    {
	    return getData(p_originalMessage.getBytes(), keyName);
	}

	/**
	 * get value of user define key from origianl binary data
	 * @param p_originalMessage original binary data
	 * @param keyName name of user define key
	 * @return value of the key, the body when name of key is body, or empty string when not found
	 */
	public static String getData(byte[] p_originalMessage, String keyName) throws CSSException
	{
		int l_startIndex = 0;
		int l_EndIndex = 0;

        String l_encodeName = null;
        String l_message = "";

		String l_retVal = "";

		int tail = 2;

		try
	    {
	        if ( p_originalMessage[1] > '/' && p_originalMessage[1] < ':' )
	    	{
	    		l_encodeName = new String( new byte[] { p_originalMessage[0], p_originalMessage[1] } );
	    	}
	    	else
	    	{
	        	l_encodeName = new String( new byte[] { p_originalMessage[0] } );
	        	tail = 1;
	    	}

	    	byte[] l_tempData = new byte[p_originalMessage.length - tail];

	    	System.arraycopy( p_originalMessage, tail, l_tempData, 0, p_originalMessage.length - tail );
	    	l_message = new String( l_tempData );

		    try
		    {

		        if(keyName.equals(MESSAGE_BODY))
			    {
			    	l_startIndex = l_message.indexOf(new String(CSSConfiguration.BODY_START));

			        if ( l_startIndex > 0 )
			    	{
			    		l_retVal = l_message.substring( l_startIndex + 3 );
			    	}
			    }
			    else if(keyName.equals(MESSAGE_ENCODE))
			    {
			    	l_retVal = l_message.substring( 0, Integer.parseInt( l_encodeName ) );

			    }
			    else
			    {
			    	l_startIndex = l_message.indexOf(keyName);
			        l_EndIndex = l_message.indexOf(CSSConfiguration.ITEM_END,l_startIndex);

			        if ( l_startIndex > 0 )
			    	{
			    		l_retVal = l_message.substring( l_startIndex, l_EndIndex );
			    		l_retVal = l_retVal.substring( l_retVal.indexOf( "=" ) + 1 );
			    	} // end of if ()
			    } // end of else
		    }
		    catch ( Exception ex )
		    {
		   		throw new CSSException( ex, 0 );
		  	} // end of try-catch
		}
		catch ( CSSException ce )
		{
			throw ce;
		}
		catch ( Exception ex )
		{
			CSSLog.writeToLog("CSSMessag","getData","Exception",ex.getMessage());
		} // end of try-catch

		return  l_retVal;
	}


	/**
	 * build binary data which can be send to target virtual socket.
	 * @param p_message XML string for binary body
	 * @param p_destName name of destination virtual socket
	 * @param p_originName name of sender virtual socket
	 * @param p_cssCommand command name
	 * @param p_messageType message type
	 * @param p_originPort sender port number
	 * @param p_isSync synchronous/asynchronous messagee
	 * @param p_tid ID of message transaction
	 * @return binary which can be sending with css agent
	 */
	public static byte[] buildCSSMessage( String p_message
                                        , String p_destName
                                        , String p_originName
                                        , String p_cssCommand
                                        , String p_messageType
                                        , int p_originPort
                                        , boolean p_isSync
                                        , int p_tid) {

		return buildCSSMessage( p_message
		                      , p_cssCommand
		                      , "MESSAGE"
		                      , p_destName
		                      , p_originName
		                      , p_originPort
		                      , p_messageType
		                      , p_isSync
		                      , p_tid
		                      , p_originName );

	}

	/**
	 * build binary data which can be send to target virtual socket.
	 * @param p_message XML string for binary body
	 * @param p_destName name of destination virtual socket
	 * @param p_originName name of sender virtual socket
	 * @param p_cssCommand command name
	 * @param p_messageType message type
	 * @param p_originPort sender port number
	 * @param p_isSync synchronous/asynchronous messagee
	 * @param p_tid ID of message transaction
	 * @param p_replyName reply target name
	 * @return binary which can be sending with css agent
	 */
	public static byte[] buildCSSMessage( String p_message
                                        , String p_destName
                                        , String p_originName
                                        , String p_cssCommand
                                        , String p_messageType
                                        , int p_originPort
                                        , boolean p_isSync
                                        , int p_tid
                                        , String p_replyName ) {

		return buildCSSMessage( p_message
		                      , p_cssCommand
		                      , "MESSAGE"
		                      , p_destName
		                      , p_originName
		                      , p_originPort
		                      , p_messageType
		                      , p_isSync
		                      , p_tid
		                      , p_replyName );
	}


	/**
	 * build binary data which can be send to target virtual socket.
	 * @param p_message XML string for binary body
	 * @param p_destName name of destination virtual socket
	 * @param p_originName name of sender virtual socket
	 * @param p_originPort sender port number
	 * @param p_isSync synchronous/asynchronous messagee
	 * @param p_tid ID of message transaction
	 * @param p_replyName reply target name
	 * @return binary which can be sending with css agent
	 */
	public static byte[] buildCSSMessage( String p_message
		                                , String p_destName
		                                , String p_originName
		                                , int    p_originPort
		                                , boolean p_isSync
		                                , int    p_tid
		                                , String p_replyName ) {

		return buildCSSMessage( p_message
                              , "$Message"
                              , "MESSAGE"
                              , p_destName
                              , p_originName
                              , p_originPort
                              , Integer.toString( CSSMessageType.Event )
                              , p_isSync
                              , p_tid
                              , p_replyName );
	}

	/**
	 * build binary data which can be send to target virtual socket.
	 * @param p_message XML string for binary body
	 * @param p_destName name of destination virtual socket
	 * @param p_originName name of sender virtual socket
	 * @param p_originPort sender port number
	 * @param p_isSync synchronous/asynchronous messagee
	 * @param p_tid ID of message transaction
	 * @return binary which can be sending with css agent
	 */
	public static byte[] buildCSSMessage( String p_message
            , String p_destName
            , String p_originName
            , int    p_originPort
            , boolean p_isSync
            , int    p_tid ) {

		return buildCSSMessage( p_message
                              , "$Message"
                              , "MESSAGE"
                              , p_destName
                              , p_originName
                              , p_originPort
                              , Integer.toString( CSSMessageType.Event )
                              , p_isSync
                              , p_tid
                              , p_originName );
	}


	/**
	 * build binary data which can be send to target virtual socket.
	 * @param p_message XML string for binary body
	 * @param p_name command name
	 * @param p_bodyName name of xml body
	 * @param p_destName name of destination virtual socket
	 * @param p_originName name of sender virtual socket
	 * @param p_originPort sender port number
	 * @param p_cssType message type
	 * @param p_isSync synchronous/asynchronous messagee
	 * @param p_tid ID of message transaction
	 * @param p_replyName reply target name
	 * @return binary which can be sending with css agent
	 */
	public static byte[] buildCSSMessage( String p_message
                                        , String p_name
                                        , String p_bodyName
                                        , String p_destName
                                        , String p_originName
                                        , int p_originPort
                                        , String p_cssType
                                        , boolean p_isSync
                                        , int p_tid
                                        , String p_replyName ) {

	    byte[] l_RealBytesData = null;

		String l_encoding = MESSAGE_BODY_DEFAULT_ENCODE;

		String lengthEncode = StringHandler.getNumberAsFormat( l_encoding.getBytes().length, "00" ) + l_encoding;

		StringBuffer writer = new StringBuffer();

		writer.append(lengthEncode);

		makeKeyValue( writer, MESSAGE_BODY_BINARY, "false" );
	    makeKeyValue( writer, MESSAGE_BODY_NAME, p_bodyName );
	    makeKeyValue( writer, MESSAGE_NAME, p_name );
	    makeKeyValue( writer, MESSAGE_TYPE, p_cssType );
	    makeKeyValue( writer, MESSAGE_GUARANTEE, "false" );
	    makeKeyValue( writer, MESSAGE_SYNC, Boolean.toString( p_isSync ).toLowerCase() );
	    makeKeyValue( writer, MESSAGE_TID, Integer.toString(p_tid) );
	    makeKeyValue( writer, MESSAGE_SENTTIME, DateHandler.getDateString("yyyy-MM-dd HH:mm:ss") );
	    makeKeyValue( writer, MESSAGE_REPLIED, DateHandler.getDateString("yyyy-MM-dd HH:mm:ss") );
	    makeKeyValue( writer, MESSAGE_DESTNAME, p_destName );
	    makeKeyValue( writer, MESSAGE_ORIGIN_NAME, p_originName );

	    InetAddress l_address = null;

	    try
	    {
	      l_address = InetAddress.getLocalHost();
	      makeKeyValue( writer, MESSAGE_ORIGIN_COMPUTER, l_address.getHostName() );
	      makeKeyValue( writer, MESSAGE_ORIGIN_ADDRESS, l_address.getHostAddress() );
	    }
	    catch ( UnknownHostException e )
	    {
	    }

	    makeKeyValue( writer, MESSAGE_ORIGIN_PORT, Integer.toString( p_originPort ) );
	    makeKeyValue( writer, MESSAGE_REPLY_NAME, p_replyName );

	    // body start marker
	    writer.append( '\u0014' ).append( '\b' ).append( '\u000e' );

	    byte[] l_tempbyte = writer.toString().getBytes();
	    byte[] l_body = p_message.getBytes();
	    byte[] l_target = p_destName.getBytes();
	    byte l_targetLength = (byte) ( l_target.length & 0xff );

	   	l_RealBytesData = new byte[1+l_target.length+l_tempbyte.length+l_body.length];

	  	int pos = 0;

	  	l_RealBytesData[0] = l_targetLength;

	  	pos++;

	  	System.arraycopy(l_target, 0, l_RealBytesData, pos, l_target.length );

	  	pos += l_target.length;

	  	System.arraycopy(l_tempbyte, 0, l_RealBytesData, pos, l_tempbyte.length );

	  	pos += l_tempbyte.length;

	  	System.arraycopy(l_body, 0, l_RealBytesData, pos, l_body.length );

		return l_RealBytesData;
	}

	/**
	 * build binary data with transaction ID which can be send to target virtual socket.
	 * @param p_message XML string for binary body
	 * @param p_destName name of destination virtual socket
	 * @param p_originName name of sender virtual socket
	 * @param p_originPort sender port number
	 * @param p_isSync synchronous/asynchronous messagee
	 * @param p_tid ID of message transaction
	 * @param p_replyName reply target name
	 * @return binary which can be sending with css agent
	 */
	public static byte[] buildCSSMessageWithTransactionID( String p_message
                                        , String p_destName
                                        , String p_originName
                                        , int    p_originPort
                                        , boolean p_isSync
                                        , int    p_tid
                                        , String p_replyName ) {

		return buildCSSMessageWithTransactionID( p_message, "$Message", "MESSAGE", p_destName, p_originName, p_originPort, Integer.toString( CSSMessageType.Event ), p_isSync, p_tid, p_replyName );
	}



	/**
	 * build binary data with transaction ID which can be send to target virtual socket.
	 * @param p_message XML string for binary body
	 * @param p_name command name
	 * @param p_bodyName name of xml body
	 * @param p_destName name of destination virtual socket
	 * @param p_originName name of sender virtual socket
	 * @param p_originPort sender port number
	 * @param p_cssType message type
	 * @param p_isSync synchronous/asynchronous messagee
	 * @param p_tid ID of message transaction
	 * @param p_replyName reply target name
	 * @return binary which can be sending with css agent
	 */
	public static byte[] buildCSSMessageWithTransactionID( String p_message
                                        , String p_name
                                        , String p_bodyName
                                        , String p_destName
                                        , String p_originName
                                        , int p_originPort
                                        , String p_cssType
                                        , boolean p_isSync
                                        , int p_tid
                                        , String p_replyName ) {

	    byte[] l_RealBytesData = null;
			String l_encoding = MESSAGE_BODY_DEFAULT_ENCODE;

		String lengthEncode = StringHandler.getNumberAsFormat( l_encoding.getBytes().length, "00" ) + l_encoding;

		StringBuffer writer = new StringBuffer();

		writer.append(lengthEncode);

		makeKeyValue( writer, MESSAGE_BODY_BINARY, "false" );
	    makeKeyValue( writer, MESSAGE_BODY_NAME, p_bodyName );
	    makeKeyValue( writer, MESSAGE_NAME, p_name );
	    makeKeyValue( writer, MESSAGE_TYPE, p_cssType );
	    makeKeyValue( writer, MESSAGE_GUARANTEE, "false" );
	    makeKeyValue( writer, MESSAGE_SYNC, Boolean.toString( p_isSync ).toLowerCase() );
	    makeKeyValue( writer, MESSAGE_TID, Integer.toString(p_tid) );
	    makeKeyValue( writer, MESSAGE_SENTTIME, DateHandler.getDateString("yyyy-MM-dd HH:mm:ss") );
	    makeKeyValue( writer, MESSAGE_REPLIED, DateHandler.getDateString("yyyy-MM-dd HH:mm:ss") );
	    makeKeyValue( writer, MESSAGE_DESTNAME, p_destName );
	    makeKeyValue( writer, MESSAGE_ORIGIN_NAME, p_originName );

	    InetAddress l_address = null;

	    try
	    {
	      l_address = InetAddress.getLocalHost();
	      makeKeyValue( writer, MESSAGE_ORIGIN_COMPUTER, l_address.getHostName() );
	      makeKeyValue( writer, MESSAGE_ORIGIN_ADDRESS, l_address.getHostAddress() );
	    }
	    catch ( UnknownHostException e )
	    {
	    }

	    makeKeyValue( writer, MESSAGE_ORIGIN_PORT, Integer.toString( p_originPort ) );
	    makeKeyValue( writer, MESSAGE_REPLY_NAME, p_replyName );

	    // body start marker
	    writer.append( '\u0014' ).append( '\b' ).append( '\u000e' );

	    byte[] l_tempbyte = writer.toString().getBytes();
	    byte[] l_body = p_message.getBytes();
	    byte[] l_target = p_destName.getBytes();
	    byte l_targetLength = (byte) ( l_target.length & 0xff );
	    byte[] l_transactionid = (p_originName+StringHandler.getNumberAsFormat(p_tid, "00000")).getBytes();
	   	l_RealBytesData = new byte[1+l_target.length+40+l_tempbyte.length+l_body.length];

	  	int pos = 0;

	  	l_RealBytesData[0] = l_targetLength;

	  	pos++;

	  	System.arraycopy(l_target, 0, l_RealBytesData, pos, l_target.length );

	  	pos += l_target.length;

	  	System.arraycopy(l_transactionid, 0, l_RealBytesData, pos, Math.min( l_transactionid.length, 40 ) );

	  	pos += 40;

	  	System.arraycopy(l_tempbyte, 0, l_RealBytesData, pos, l_tempbyte.length );

	  	pos += l_tempbyte.length;

	  	System.arraycopy(l_body, 0, l_RealBytesData, pos, l_body.length );

		return l_RealBytesData;
	}

	/**
	 * this setting is used for reply message from target virtual socket
	 * @param p_in input stream from port for read of target virtual socket
	 * @param p_out output stream from port for write of target virtual socket
	 * @param p_soc communicator socket
	 */
	public void setSocketToReply( BufferedInputStream p_in, BufferedOutputStream p_out, Socket p_soc )
	{
		this.soc = p_soc;
		this.in = p_in;
		this.out = p_out;
	}

	/**
	 * close the reply streams and socket, ignoring errors
	 */
	public void closeReplySocket()
	{
		if ( in != null )
		{
			try
			{
				in.close();
			}
			catch ( Exception e )
			{
			}
		}

		if ( out != null )
		{
			try
			{
				out.close();
			}
			catch ( Exception e )
			{
			}
		}

		if ( soc != null )
		{
			try
			{
				soc.close();
			}
			catch ( Exception e )
			{
			}
		}
	}

	/**
	 * return message TID
	 * @return message ID
	 */
	public String TID()
	{
		return this.TID;
	}

	/**
	 * set message TID
	 * @param value message ID
	 */
	public void TID( String value )
	{
		this.TID = value;
	}

	/**
	 * retuirn Message sent time
	 * @return Message sent time
	 */
	public String getSentTime()
	{
		return this.sentTime;
	}

	/**
	 * Message sent time
	 * @param value time string
	 */
	public void setSentTime( String value )
	{
		this.sentTime = value;
	}

	/**
	 * retuirn Message replied time
	 * @return Message replied time
	 */
	public String getRepliedTime()
	{
		return this.repliedTime;
	}

	/**
	 * Message replied time
	 * @param value time string
	 */
	public void setRepliedTime( String value )
	{
		this.repliedTime = value;
	}

	/**
	 * return Message output stream to write for synchronous message
	 * @return Message output stream to write for synchronous message
	 */
	public BufferedOutputStream out()
	{
		return this.out;
	}

	/**
	 * set Message output stream to write for synchronous message
	 * @param p_out Message output stream to write for synchronous message
	 */
	public void out( BufferedOutputStream p_out )
	{
		this.out = p_out;
	}

	/**
	 * get user define key list
	 * @return list of user define keys
	 */

		public Iterator getCustomKeys()
	{

			if ( this.customKeyHash != null )
			{
				return this.customKeyHash.keySet().iterator();
			}
			else
			{
				return null;
			}

	}

	/**
	 * get value of user define key
	 * @param key name of key
	 * @return value of key
	 */
	public String getCustomValue( String key )
	{
		String value = null;
		if ( this.customKeyHash != null )
		{
			try
			{
				value = ( String )this.customKeyHash.get( key );
			}
			catch ( Exception e )
			{
			} // end of try-catch
			} // end of if ()

		return value;
	}

	/**
	 * make user define key
	 * @param key name of key
	 * @param value value of key
	 * @return false when the key name is reserved
	 * <P>=============================================================
	 * - Denied user key name : CSS.BODY, CSS.BODY.BINARY, CSS.BODY.NAME,
	 * CSS.DEST.NAME, CSS.REPLY.NAME, CSS.ENCODE, CSS.GUARANTEE, CSS.NAME,
	 * CSS.ORIGIN.ADDRESS, CSS.ORIGIN.COMPUTER, CSS.ORIGIN.NAME, CSS.ORIGIN.PORT,
	 * CSS.REPLIED,CSS.SENT, CSS.SYNC, CSS.TID, CSS.TYPE
	 * - Key and value should be String type.
	 * =============================================================
	 */
	public synchronized boolean addCustomKey( String key, String value )
	{
		boolean isSuccess = true;

		if ( this.customKeyHash == null )
		{
			this.customKeyHash = new HashMap();
			} // end of if ()

		if ( key != null && value != null )
		{
			try
			{
				// Deny KeyName if it is reserved key.
				if ( key.equals( CSSMessage.MESSAGE_BODY )
					|| key.equals( CSSMessage.MESSAGE_BODY_BINARY )
					|| key.equals( CSSMessage.MESSAGE_BODY_NAME )
					|| key.equals( CSSMessage.MESSAGE_DESTNAME )
					|| key.equals( CSSMessage.MESSAGE_REPLY_NAME )
					|| key.equals( CSSMessage.MESSAGE_ENCODE )
					|| key.equals( CSSMessage.MESSAGE_GUARANTEE )
					|| key.equals( CSSMessage.MESSAGE_NAME )
					|| key.equals( CSSMessage.MESSAGE_ORIGIN_ADDRESS )
					|| key.equals( CSSMessage.MESSAGE_ORIGIN_COMPUTER )
					|| key.equals( CSSMessage.MESSAGE_ORIGIN_NAME )
					|| key.equals( CSSMessage.MESSAGE_ORIGIN_PORT )
					|| key.equals( CSSMessage.MESSAGE_REPLIED )
					|| key.equals( CSSMessage.MESSAGE_SENTTIME )
					|| key.equals( CSSMessage.MESSAGE_SYNC )
					|| key.equals( CSSMessage.MESSAGE_TID )
					|| key.equals( CSSMessage.MESSAGE_TYPE ) )
				{
					isSuccess = false;
				}
				else
				{
					this.customKeyHash.put( key, value );
				} // end of else
			}
			catch ( Exception ex )
			{

				CSSLog.writeToLog("CSSMessage", "AddCustomKey", "Exception", "Unknown Exception caused by " + StringHandler.getStackTrace( ex ) );
			} // end of try-catch
			} // end of if ()

		return isSuccess;
	}

	/**
	 * set binary type body data to message
	 * @param body binary body
	 */
	public void setBody( byte[] body )
	{
			this.isBodyBinary = true;
			this.body = body;
	}

	/**
	 * set string type body data to message
	 * @param body xml string
	 */
	public void setBody( String body )
	{
			this.isBodyBinary = false;
			this.body = body;
	}

	/**
	 * return binary type of body
	 * @return binary body, or null when body is not binary
	 */
	public byte[] getByteBody()
	{
		if ( this.isBodyBinary )
		{
			return ( byte[] )this.body;
		}
		else
		{
			return null;
		} // end of else
	}

	/**
	 * return string type of body
	 * @return string body, or null when body is binary
	 */
	public String getStringBody()
	{
		if ( this.isBodyBinary )
		{
			return null;
		}
		else
		{
			return ( String )this.body;
		} // end of else
	}

	/**
	 * return message key-value list in byte-stream format
	 * @return message key-value list in byte-stream format
	 */
	public byte[] getBytes()
	{
		byte[] result = null;
		byte[] body = null;

			String lengthEncode = StringHandler.getNumberAsFormat( encoding.getBytes().length, "00" ) + encoding;

			StringBuffer writer = new StringBuffer();

			makeKeyValue( writer, MESSAGE_BODY_BINARY, "" + this.isBodyBinary );

			if ( this.bodyName != null )
			{
				makeKeyValue( writer, MESSAGE_BODY_NAME, this.bodyName );
			} // end of if ()

			makeKeyValue( writer, MESSAGE_NAME, this.name );
			makeKeyValue( writer, MESSAGE_TYPE, "" + this.type );
			makeKeyValue( writer, MESSAGE_GUARANTEE, "" + this.guaranteed );
			makeKeyValue( writer, MESSAGE_SYNC, "" + this.sync );
			makeKeyValue( writer, MESSAGE_TID, this.TID );
			makeKeyValue( writer, MESSAGE_SENTTIME, this.sentTime );
			makeKeyValue( writer, MESSAGE_REPLIED, this.repliedTime );
			makeKeyValue( writer, MESSAGE_DESTNAME, this.destName );
			makeKeyValue( writer, MESSAGE_ORIGIN_NAME, this.originName );
			makeKeyValue( writer, MESSAGE_ORIGIN_COMPUTER, this.originComputerName );
			makeKeyValue( writer, MESSAGE_ORIGIN_ADDRESS, this.originIPAddress );
			makeKeyValue( writer, MESSAGE_ORIGIN_PORT, this.originPortNumber );
			makeKeyValue( writer, MESSAGE_REPLY_NAME, this.replyName );

			if ( ( this.customKeyHash != null ) && ( this.customKeyHash.size() != 0 ) )
			{
				synchronized ( this.customKeyHash )
				{
					try
		            {
		                Iterator iter = this.customKeyHash.keySet().iterator();
		                Object key = null;
		                Object value = null;
		                
		                while ( iter.hasNext() )
		                {
		                    key = iter.next();
		                    value = this.customKeyHash.get( key );
		                    makeKeyValue( writer, key.toString(), value.toString() );
		                }
		            }
		            catch(Exception ex)
		            {
		            	CSSLog.writeToLog( "CSSMessage", "getBytes", "ERROR", "Unknown Exception caused by " + StringHandler.getStackTrace( ex ) );
		            }
	            } // end of synchronized

			} // end of if ()

			// body start marker
			writer.append( '\u0014' ).append( '\b' ).append( '\u000e' );

			if ( this.body != null )
			{
				if ( this.isBodyBinary )
				{
					body = ( byte[] )this.body;
				}
				else
				{
					body = ( ( String )this.body ).getBytes();
				}

				result = new byte[lengthEncode.length() + writer.toString().getBytes().length + body.length];
			}
			else
			{
				result = new byte[lengthEncode.length() + writer.toString().getBytes().length];
			}

			int pos = 0;

			byte[] src = null;

			src = lengthEncode.getBytes();

			System.arraycopy( src, 0, result, pos, src.length );

			pos += src.length;

			src = writer.toString().getBytes();

			System.arraycopy( src, 0, result, pos, src.length );

			pos += src.length;

			if ( body != null )
			{
				System.arraycopy( body, 0, result, pos, body.length );
			}
		return result;
	}
	
	
	/**
	 * return message key-value list in byte-stream format, prefixed with target and transaction ID
	 * @return message key-value list in byte-stream format
	 */
	public byte[] getBytesWithTransactionID()
	{
		byte[] result = null;
		byte[] body = null;

			String lengthEncode = StringHandler.getNumberAsFormat( encoding.getBytes().length, "00" ) + encoding;

			StringBuffer writer = new StringBuffer();

			makeKeyValue( writer, MESSAGE_BODY_BINARY, "" + this.isBodyBinary );

			if ( this.bodyName != null )
			{
				makeKeyValue( writer, MESSAGE_BODY_NAME, this.bodyName );
			} // end of if ()

			makeKeyValue( writer, MESSAGE_NAME, this.name );
			makeKeyValue( writer, MESSAGE_TYPE, "" + this.type );
			makeKeyValue( writer, MESSAGE_GUARANTEE, "" + this.guaranteed );
			makeKeyValue( writer, MESSAGE_SYNC, "" + this.sync );
			makeKeyValue( writer, MESSAGE_TID, this.TID );
			makeKeyValue( writer, MESSAGE_SENTTIME, this.sentTime );
			makeKeyValue( writer, MESSAGE_REPLIED, this.repliedTime );
			makeKeyValue( writer, MESSAGE_DESTNAME, this.destName );
			makeKeyValue( writer, MESSAGE_ORIGIN_NAME, this.originName );
			makeKeyValue( writer, MESSAGE_ORIGIN_COMPUTER, this.originComputerName );
			makeKeyValue( writer, MESSAGE_ORIGIN_ADDRESS, this.originIPAddress );
			makeKeyValue( writer, MESSAGE_ORIGIN_PORT, this.originPortNumber );
			makeKeyValue( writer, MESSAGE_REPLY_NAME, this.replyName );

			if ( ( this.customKeyHash != null ) && ( this.customKeyHash.size() != 0 ) )
			{
				synchronized ( this.customKeyHash )
				{
					try
		            {
		                Iterator iter = this.customKeyHash.keySet().iterator();
		                Object key = null;
		                Object value = null;

		                while ( iter.hasNext() )
		                {
		                    key = iter.next();
		                    value = this.customKeyHash.get( key );
		                    makeKeyValue( writer, key.toString(), value.toString() );
		                }
		            }
		            catch(Exception ex)
		            {
		            	CSSLog.writeToLog( "CSSMessage", "getBytesWithTransactionID", "ERROR", "Unknown Exception caused by " + StringHandler.getStackTrace( ex ) );
		            }
	            } // end of synchronized

			} // end of if ()

			// body start marker
			writer.append( '\u0014' ).append( '\b' ).append( '\u000e' );

			byte[] l_target = destName.getBytes();
		    byte l_targetLength = (byte) ( l_target.length & 0xff );

		    if ( this.body != null )
			{
				if ( this.isBodyBinary )
				{
					body = ( byte[] )this.body;
				}
				else
				{
					body = ( ( String )this.body ).getBytes();
				}

				result = new byte[l_target.length + 40 +1 + lengthEncode.length() + writer.toString().getBytes().length + body.length];
			}
			else
			{
				result = new byte[l_target.length + 40 +1 + lengthEncode.length() + writer.toString().getBytes().length];
			}

			byte[] l_transactionid = (destName+StringHandler.getNumberAsFormat(TID, "00000")).getBytes();

			int pos = 0;

			result[0] = l_targetLength;

		  	pos++;

			System.arraycopy( l_target, 0, result, pos, l_target.length );

			pos += l_target.length;

		  	System.arraycopy(l_transactionid, 0, result, pos, Math.min( l_transactionid.length, 40 ) );

		  	pos += 40;

			byte[] src = null;

			src = lengthEncode.getBytes();

			System.arraycopy( src, 0, result, pos, src.length );

			pos += src.length;

			src = writer.toString().getBytes();

			System.arraycopy( src, 0, result, pos, src.length );

			pos += src.length;

			if ( body != null )
			{
				System.arraycopy( body, 0, result, pos, body.length );
			}

		return result;
	}

	/**
	 * parsing message value from string data
	 * @param p_message message string data
	 * @exception CSSException Exception in message parse process
	 */
	public void parse( String p_message ) throws CSSException
	{
		if ( p_message != null )
		{
			this.parse( p_message.getBytes() );
		} // end of if ()
	}

	public void parseWithTransactionID( byte[] p_message ) throws CSSException {
		try
	    {
		    int l_targetLength = p_message[0] & 0xff;

	        int l_index = l_targetLength+1;

		    byte[] message = new byte[p_message.length - l_index];

	    	System.arraycopy( p_message, l_index, message, 0, message.length );

	    	String lengthEncode = null;

	        byte[] byteBodyStart = CSSConfiguration.BODY_START;
	        byte byteItemEnd = ( byte )CSSConfiguration.ITEM_END;

	        int length = -1;
	        byte read = 0;
	        byte[] src = null;

	        int pos = 2;

	      	if ( message[1] > '/' && message[1] < ':' )
	    	{
	    		lengthEncode = new String( new byte[] { message[0], message[1] } );
	    	}
			else
			{
				lengthEncode = new String( new byte[] { message[0] } );
				pos = 1;
			}

			length = Integer.parseInt( lengthEncode );
	        src = new byte[length];

	        System.arraycopy( message, pos, src, 0, length );

	        this.encoding = new String( src );

	        pos += length;

	        length = 0;

	        while ( true )
	        {
	            length++;

	            read = message[pos + length];

	            if ( read == byteBodyStart[0] )
	            {
	                length++;

	                read = message[pos + length];

	                if ( read == byteBodyStart[1] )
	                {
	                    length++;

	                    read = message[pos + length];

	                    if ( read == byteBodyStart[2] )
	                    {
	                        pos += 3;

	                        src = new byte[message.length - pos];

	                        System.arraycopy( message, pos, src, 0, src.length );

	                        if ( this.isBodyBinary )
	                        {
	                            this.setBody( src );
	                        }
	                        else
	                        {
					try
					{
	                            this.setBody( new String( src, this.encoding ) );
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
	                        }

	                        break;
	                    } // end of if ()

	                } // end of if ()

	            }
	            else if ( read == byteItemEnd )
	            {
	                src = new byte[length];

	                System.arraycopy( message, pos, src, 0, length );

	                this.setHeader( src );

	                pos += length + 1;
	                length = -1;

	            } // end of else if ()
	        } // end of while ()
	     }
	    catch ( Exception ex )
	    {
	   		throw new CSSException( ex, 0 );
	  	} // end of try-catch
	}

	/**
	 * parsing message value from the binary data
	 * @param message binary message data
	 * @exception CSSException Exception in message parse process
	 */
	public void parse( byte[] message ) throws CSSException
	{
	    try
	    {
		    String lengthEncode = null;

	        byte[] byteBodyStart = CSSConfiguration.BODY_START;
	        byte byteItemEnd = ( byte )CSSConfiguration.ITEM_END;

	        int length = -1;
	        byte read = 0;
	        byte[] src = null;

	        int pos = 2;

	      	if ( message[1] > '/' && message[1] < ':' )
	    	{
	    		lengthEncode = new String( new byte[] { message[0], message[1] } );
	    	}
			else
			{
				lengthEncode = new String( new byte[] { message[0] } );
				pos = 1;
			}

			length = Integer.parseInt( lengthEncode );
	        src = new byte[length];

	        System.arraycopy( message, pos, src, 0, length );

	        this.encoding = new String( src );

	        pos += length;

	        length = 0;

	        while ( true )
	        {
	            length++;

	            read = message[pos + length];

	            if ( read == byteBodyStart[0] )
	            {
	                length++;

	                read = message[pos + length];

	                if ( read == byteBodyStart[1] )
	                {
	                    length++;

	                    read = message[pos + length];

	                    if ( read == byteBodyStart[2] )
	                    {
	                        pos += 3;

	                        src = new byte[message.length - pos];

	                        System.arraycopy( message, pos, src, 0, src.length );

	                        if ( this.isBodyBinary )
	                        {
	                            this.setBody( src );
	                        }
	                        else
	                        {
					try
					{
	                            this.setBody( new String( src, this.encoding ) );
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
	                        }

	                        break;
	                    } // end of if ()

	                } // end of if ()

	            }
	            else if ( read == byteItemEnd )
	            {
	                src = new byte[length];

	                System.arraycopy( message, pos, src, 0, length );

	                this.setHeader( src );

	                pos += length + 1;
	                length = -1;

	            } // end of else if ()
	        } // end of while ()
	     }
	    catch ( Exception ex )
	    {
	   		throw new CSSException( ex, 0 );
	  	} // end of try-catch

		return;
	}

	private void setHeader( byte[] item )
	{
		String tmpItem = null;
		String key = null;
		String value = null;

		try
		{
			tmpItem = new String( item, this.encoding );

			int index = tmpItem.indexOf( CSSConfiguration.KEY_END );

			key = tmpItem.substring( 0, index );
			value = tmpItem.substring( index + 1 );
		}
		catch ( Exception e )
		{
			CSSLog.writeToLog( "CSSMessage", "setHeader", "ERROR", "Unknown Exception caused by " + StringHandler.getStackTrace( e ) );
		}

		if ( key != null && value != null )
		{
			if ( key.equals( MESSAGE_NAME ) )
			{
				this.name = value;
			}
			else if ( key.equals( MESSAGE_TYPE ) )
			{
				try
				{
					this.type = Integer.parseInt( value );
				}
				catch ( Exception e )
				{
				}
			}
			else if ( key.equals( MESSAGE_GUARANTEE ) )
			{
				this.guaranteed = value.equals( "true" );
			}
			else if ( key.equals( MESSAGE_SYNC ) )
			{
				this.sync = value.equals( "true" );
			}
			else if ( key.equals( MESSAGE_TID ) )
			{
				this.TID = value;
			}
			else if ( key.equals( MESSAGE_SENTTIME ) )
			{
				this.sentTime = value;
			}
			else if ( key.equals( MESSAGE_REPLIED ) )
			{
				this.repliedTime = value;
			}
			else if ( key.equals( MESSAGE_DESTNAME ) )
			{
				this.destName = value;
			}
			else if ( key.equals( MESSAGE_ORIGIN_NAME ) )
			{
				this.originName = value;
			}
			else if ( key.equals( MESSAGE_ORIGIN_COMPUTER ) )
			{
				this.originComputerName = value;
			}
			else if ( key.equals( MESSAGE_ORIGIN_ADDRESS ) )
			{
				this.originIPAddress = value;
			}
			else if ( key.equals( MESSAGE_ORIGIN_PORT ) )
			{
				this.originPortNumber = value;
			}
			else if ( key.equals( MESSAGE_REPLY_NAME ) )
			{
				this.replyName = value;
			}
			else if ( key.equals( MESSAGE_ENCODE ) )
			{
				this.encoding = value;
			}
			else if ( key.equals( MESSAGE_BODY_BINARY ) )
			{
				this.isBodyBinary = value.equals( "true" );
			}
			else if ( key.equals( MESSAGE_BODY_NAME ) )
			{
				this.bodyName = value;
			}
			else
			{
				this.addCustomKey( key, value );
			} // end of else
		} // end of if ()
	}
}
