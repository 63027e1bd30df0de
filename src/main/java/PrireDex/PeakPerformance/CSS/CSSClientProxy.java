package PrireDex.PeakPerformance.CSS;

import PrireDex.PeakPerformance.Utility.Collections.ThreadQueue;
import PrireDex.PeakPerformance.Utility.StringHandler;
import PrireDex.PeakPerformance.Utility.Thread.ThreadStart;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

public class CSSClientProxy {
	private static String myClassName = "CSSClientProxy";

	private long sentCount = 0;

	private long receivedCount = 0;

    /**
	 * The Instance for CSSClientProxy
     */
    private static CSSClientProxy proxy = new CSSClientProxy();

    /**
	 * Socket for communicating with CSSDaemon
     */
    private Socket socket = null;

    /**
	 * CSSDaemon Address
     */
    private String daemonAddress = "";

    /**
	 * CSSDaemon Port
     */
    private int daemonPort = -1;

    /**
	 * This represents the state of the connection.
     */
    private boolean connected = false;

    /**
	 * This Flag is represented whether be able to send data or no
     */
    private boolean writable = false;

    /**
	 * This Flag is represented whether be able to receive data or no
     */
    private boolean readable = false;

    /**
	 * This HashMap saves CSSSenders which send the message
     */
    private HashMap listSender = new HashMap();

    /**
	 * This HashMap saves Subjects and CSSReceivers which receive the message
     */
    private HashMap listSubject = new HashMap();

    /**
	 * This HashMap saves MessageBuffers for joining the divided message
     */
    private HashMap messageBufferHash = new HashMap();

    /**
	 * Target of the control frames between client and CSSDaemon
     */
    private String daemonTarget = "\u007f\u007f\u007fCSS\u007f\u007f\u007f";

    /**
	 * Check Alive (Ping) Thread
     */
    private Thread pingThread = null;

    /**
	 * Send Packet Thread
     */
    private Thread sendThread = null;

    /**
	 * Received Packet Thread
     */
    private Thread receiveThread = null;

    /**
	 * Handle Received Packet Thread
     */
    private Thread handleReceiveThread = null;

    /**
	 * Modulus applied to System.currentTimeMillis() so the send/receive time fits in an int.
     */
    private final static int DIVIDED_MODE_TIME = 1024 * 1024 * 1024;

    /**
	 * This ThreadQueue is saved the messages what are sent to CSS
     */
    private ThreadQueue sendQueue = new ThreadQueue();

    /**
	 * This is for Send-Wait
     */
    private ReplyQueue replyQueue = new ReplyQueue();

    /**
	 * This ThreadQueue is saved the messages what are received from CSS
     */
    private ThreadQueue receiveQueue = new ThreadQueue();

    /**
	 * This Flag is represented whether received data from CSSDaemon or no
     */
    private boolean checkPingReply = false;

    /**
	 * Input Stream for Reading
     */
    private InputStream in = null;

    /**
	 * OutputStream for Writing
     */
    private OutputStream out = null;

    /**
	 * 마지막으로 보낸 시간을 저장한다 (System.currentTimeMillis() % DIVIDED_MODE_TIME)
     */
    private int lastSentTime = -1;

    /**
	 * Create the only one Instance of CSSClientProxy.
	 *
	 * @return CSSClientProxy
     */
    static CSSClientProxy getClientProxy() {
        return proxy;
    }

    /**
	 * Constructor<br>
	 * CSSDaemon Address and Port setting
	 * <p>
     */
    private CSSClientProxy() {
        try {
            CSSConfiguration config = CSSConfiguration.getInstance();

            CSSConfiguration._CSSInfo configuration = config.getDaemonConfigs();

            if (configuration != null) {
                ArrayList arraylist = configuration.getNetworkInfo();
                CSSConfiguration._CSSNetworkInfo netInfo = (CSSConfiguration._CSSNetworkInfo) arraylist.get(0);

                daemonAddress = netInfo.address;
                daemonPort = netInfo.port;
            } else {
                CSSLog.setLogDefault();
            }

            initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialize() {

        lastSentTime = (int) (System.currentTimeMillis() % DIVIDED_MODE_TIME);
        pingThread = new Thread(new ThreadStart(this, "TCheckAlive"));
        pingThread.setName("TCheckAlive");
        pingThread.start();

        sendThread = new Thread(new ThreadStart(this, "TSend"));
        sendThread.setName("TSend");
        sendThread.start();

        receiveThread = new Thread(new ThreadStart(this, "TReceive"));
        receiveThread.setName("TReceive");
        receiveThread.start();

        handleReceiveThread = new Thread(new ThreadStart(this, "THandleReceive"));
        handleReceiveThread.setName("THandleReceive");
        handleReceiveThread.start();
    }

    private static byte[] pingRequestMessage = { 0x09, 0x7f, 0x7f, 0x7f, 0x43, 0x53, 0x53, 0x7f, 0x7f, 0x7f, 0x0a, 0x51 };
    private static byte[] pingReplyMessage = { 0x09, 0x7f, 0x7f, 0x7f, 0x43, 0x53, 0x53, 0x7f, 0x7f, 0x7f, 0x0a, 0x52 };
    private static byte[] daemonHeader = { 0x09, 0x7f, 0x7f, 0x7f, 0x43, 0x53, 0x53, 0x7f, 0x7f, 0x7f, 0x00, 0x00 };

    /**
	 * 현재 연결 상태를 반환한다.<br>
	 *
	 * @return 연결이 되었으면 <code>true</code>, 아니면 <code>false</code>
     */
    public boolean isConnected() {
        return connected;
    }

    /**
	 * Socket의 상태를 확인하고 연결이 가능한 상태라면 연결을 한다. 그리고 Subject List를 Server로
	 * 전송한다. Socket이 연결되었을 경우 객체내부에 Buffer <ul> <li>in = new
	 * BufferedInputStream(socket.getInputStream()); <li>out = new
	 * BufferedOutputStream(socket.getOutputStream()); </ul> 를 초기화 하게 된다.
	 * <p>
     */
    public void TCheckAlive() {
        long l_checkTime = System.currentTimeMillis();
        InetAddress l_address = null;
        int l_currentTime = -1;
        while (true) {
            try {
                if(l_address == null) {
                    l_address = InetAddress.getByName(daemonAddress);
                }
                if (!connected) {
                    socket = new Socket(l_address, daemonPort);
                    connected = true;

                    in = new BufferedInputStream(socket.getInputStream());
                    readable = true;

                    out = new BufferedOutputStream(socket.getOutputStream());
                    writable = true;
                    sendSubjectList();
                } else {
                    l_currentTime = (int) (System.currentTimeMillis() % DIVIDED_MODE_TIME);
                    // 30초 이상 데이터 송신이 없거나 송수신이 불가능한 상태일 경우
                    if (Math.floorMod(l_currentTime - lastSentTime, DIVIDED_MODE_TIME) > 30000 || !readable || !writable) {
                        checkPingReply = false; // Receive Thread에서 Ping에 대한
                        // Reply를 받았는지 체크 flag
                        sendQueue.enqueue(pingRequestMessage);

                        if (!checkPingReply()) { // Ping 수신이 실패한 경우
                            CSSLog.writeToLog(myClassName, "TCheckAlive", "INFORM", "Cannot Connect to CSSDaemon. The Address is " + daemonAddress + ":" + daemonPort); // 에러 로그를 남기고 Socket을 다시 연결시킨다.
                            try {
                                in.close();
                            } catch (Exception e) {
                            }
                            readable = false;

                            try {
                                out.close();
                            } catch (Exception e) {
                            }
                            writable = false;

                            try {
                                socket.close();
                            } catch (Exception e) {
                            }
                            connected = false;

                            in = null;
                            out = null;
                            socket = null;
                        } else { // Ping 수신이 성공한 경우
                            readable = true;
                            writable = true;
                        }
                    }
                }
                if ((System.currentTimeMillis() - l_checkTime) > 60000) {
                    l_checkTime = System.currentTimeMillis();
                    CSSLog.writeToLog(myClassName, "TCheckAlive", "INFORM", "Transaction Information: [SENT="+sentCount+"][RECEIVED="+receivedCount+"]", (short) 10);
                }
            } catch (UnknownHostException uhe) {
                CSSLog.writeToLog(myClassName, "TCheckAlive", "WARNING", "Cannot Connect to CSSDaemon. The Address is " + daemonAddress + ":" + daemonPort + StringHandler.getStackTrace(uhe), (short) 10);
            } catch (java.io.IOException ioe) {
                CSSLog.writeToLog(myClassName, "TCheckAlive", "WARNING", "Cannot Connect to CSSDaemon. The Address is " + daemonAddress + ":" + daemonPort + StringHandler.getStackTrace(ioe), (short) 10);
            } catch (Exception e) {
                CSSLog.writeToLog(myClassName, "TCheckAlive", "ERROR", StringHandler.getStackTrace(e), (short) 10);
            } finally {
                try {
                    if (connected) {
                        Thread.sleep(30000);
                    } else {
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
	 * Subject List를 받는 곳 것을 Server로 전송한다.<br>
     */
    private synchronized void sendSubjectList() {
        StringBuffer l_buffer = new StringBuffer(512);
        boolean l_added = false;

        Object[] l_subjectList = listSubject.keySet().toArray();
        byte[] l_subjects = null;

        // Listening Subject List 작성
        for (int i = 0; i < l_subjectList.length; i++) {
            if (l_added) {
                l_buffer.append('\u007f');
            } else {
                l_added = true;
            }

            l_buffer.append(l_subjectList[i].toString());
        }

        // Sender name(Queue) List 작성
        l_subjectList = listSender.keySet().toArray();

        for (int i = 0; i < l_subjectList.length; i++) {
            if (l_added) {
                l_buffer.append('\u007f');
            } else {
                l_added = true;
            }

            l_buffer.append(l_subjectList[i].toString());
        }

        // 전송
        l_subjects = l_buffer.toString().getBytes();

        byte[] l_registerSender = new byte[12 + l_subjects.length];

        // Header set
        System.arraycopy(daemonHeader, 0, l_registerSender, 0, 10);

        // Send flag set
        l_registerSender[10] = 0x14;

        // Receive flag set
        l_registerSender[11] = 0x00;

        System.arraycopy(l_subjects, 0, l_registerSender, 12, l_subjects.length);

        CSSLog.writeToLog(myClassName, "sendSubjectList", "INFORM", "Send My Subject List :" + l_buffer.toString(), (short) 10);
        sendQueue.enqueue(l_registerSender);
    }

    /**
	 * Ping를 수신했는지 체크한다. 만약 일정한 시간내에 성공하면 <code>true</code>, 아니면
	 * <code>false</code>를 리턴한다.<br>
	 *
	 * @return CSSDaemon에서 Ping 수신 성공할 경우 <code>true</code>, 아닐 경우
	 *         <code>false</code>
     */
    private boolean checkPingReply() {
        boolean l_result = false;
        long l_startTime = System.currentTimeMillis();

        while (true) {
            if (checkPingReply) {
                l_result = true;
                break;
            } else if ((System.currentTimeMillis() - l_startTime) > 30000) {
                l_result = false;
                break;
            }

            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }

        return l_result;
    }

    /**
	 * 전송된 데이터를 읽어들여 버퍼에 저장한다.<br>
	 * 버퍼 포지션과 로우 데이터의 길이를 받아 요청한 길이만큼 in.read 메소드를 반복 호출한다<br>
	 * "-1"이 반환될 경우 더이상 읽지 못함 -> 에러처리
	 *
	 * @param p_stream
	 *            BufferedInputStream
	 * @param p_buffer
	 *            byte[]
	 * @param p_position
	 *            int
	 * @param p_length
	 *            int
	 * @exception SocketException
	 * @exception IOException
     */
    private void readData(InputStream p_stream, byte[] p_buffer, int p_position, int p_length) throws SocketException, IOException {
        int l_readSize = -1;
        int l_totalSize = 0;

        do {
            l_readSize = p_stream.read(p_buffer, p_position, p_length - l_totalSize);
            if (l_readSize == -1) {
                throw new SocketException("Returned '-1'.");
            }

            l_totalSize += l_readSize;
            p_position += l_readSize;
        } while (l_totalSize != p_length);
    }

    /**
	 * 수신된 정보를 어디로 보내야 할 것인지를 결정한다. <B>[1192|203.0.113.57:8100][Header 21
	 * Bytes][Byte][Data.....][Byte][Data.....][Byte][Data.....]</B><br>
     */
    public void TReceive() {
        byte[] l_bodyBytes = new byte[10000];

        byte[] l_targetBytes = new byte[256];

        byte[] l_targetLengthByte = new byte[1];

        int l_targetLength = -1;

        byte[] l_lengthBytes = new byte[2];

        int l_length = -1;

        byte[] l_transactionBytes = new byte[41];

        String l_transactionId = null;

        String l_target = null;

        MessageBuffer l_buffer = null;

        byte[] l_header = null;

        while (true) {
            try {
                if (readable && connected) {
                    // l_target를 읽어들임
                    readData(in, l_targetLengthByte, 0, l_targetLengthByte.length);
                    l_targetLength = l_targetLengthByte[0] & 0xff;

                    readData(in, l_targetBytes, 0, l_targetLength);
                    l_target = new String(l_targetBytes, 0, l_targetLength);

                    if (l_target.equals(daemonTarget)) { // 데몬서버와의 연결이 제대로 됬는지를 검사하는 ping 메세지 부분을 처리한다.
                        readData(in, l_bodyBytes, 0, 4);
                        if (l_bodyBytes[3] == 0x52) { // ping에 대한 ack 메세지 데몬서버와의 연결상태는 정상이다.
                            checkPingReply = true;
                        } else {
                            sendQueue.enqueue(pingReplyMessage); // ping 메세지 수신 데몬에게 ack 보낸다.
                        }
                    } else {
                        // tid
                        readData(in, l_transactionBytes, 0, 41);

                        // length(2byte)
                        readData(in, l_lengthBytes, 0, 2);
                        l_length = l_lengthBytes[0] << 8 & 0xFF00;
                        l_length += l_lengthBytes[1] & 0xff;

                        // body(Array of Byte)
                        readData(in, l_bodyBytes, 0, l_length);

                        l_transactionId = new String(l_transactionBytes, 0, 40);

                        switch (l_transactionBytes[40]) {
                        case 10:
                            // Header 생성 (Transaction ID 는 Daemon이 붙이기 때문에 추출)
                            l_header = new byte[l_targetLength + 1];

                            l_header[0] = (byte) l_targetLength;
                            System.arraycopy(l_targetBytes, 0, l_header, 1, l_header.length - 1);
                            l_buffer = new MessageBuffer(l_header, l_transactionId);

                            // Buffer에 더해짐
                            l_buffer.addBytes(l_bodyBytes, 0, l_length);

                            // Hash에 Transaction ID의 Buffer가 입력됨
                            messageBufferHash.put(l_transactionId, l_buffer);
                            break;
                        case 20:
                            // Hash에서 Transaction ID의 Buffer를 받음
                            l_buffer = (MessageBuffer) messageBufferHash.get(l_transactionId);

                            // Buffer에 더해짐
                            l_buffer.addBytes(l_bodyBytes, 0, l_length);
                            break;
                        case 30:
                            // Hash에서 Transaction ID의 Buffer를 꺼냄
                            l_buffer = (MessageBuffer) messageBufferHash.remove(l_transactionId);

                            // 마지막 Packet을 해당 Transaction ID 를 가진 Buffer에 더함
                            l_buffer.addBytes(l_bodyBytes, 0, l_length);

                            // 메시지 핸들링을 위해 Queue에 Enqueue 한다
                            receiveQueue.enqueue(l_buffer.getBytes());
                            break;
                        default:
                            // 기존 로직대로 Heaer 생성
                            l_header = new byte[l_targetLength + 1];

                            l_header[0] = (byte) l_targetLength;
                            System.arraycopy(l_targetBytes, 0, l_header, 1, l_header.length - 1);
                            l_buffer = new MessageBuffer(l_header, l_transactionId);

                            // 기존 로직으로 처리
                            l_buffer.addBytes(l_bodyBytes, 0, l_length);
                            receiveQueue.enqueue(l_buffer.getBytes());
                            break;
                        }
                    }
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                readable = false;
                pingThread.interrupt();
                CSSLog.writeToLog(myClassName, "TReceive", "ERROR", "Request to check the status of socket to CHECK ALIVE Thread. Caused by \n\r" + StringHandler.getStackTrace(e), (short) 10);
                try {
                    Thread.sleep(200);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
	 * 수신된 메시지를 CSSSender 또는 CSSReceiver로 전송한다.<br>
	 * <p>
     */
    public void THandleReceive() {
        int l_targetLength = -1;
        String target = null;
        byte[] l_received = null;
        byte[] l_receivedBytes = null;

        while (true) {
            try {
                l_received = (byte[]) receiveQueue.dequeue();
                l_targetLength = l_received[0] & 0xFF;
                target = new String(l_received, 1, l_targetLength);

                l_receivedBytes = new byte[l_received.length - 40];
                System.arraycopy(l_received, 0, l_receivedBytes, 0, l_targetLength + 1);
                System.arraycopy(l_received, l_targetLength + 40 + 1, l_receivedBytes, l_targetLength + 1, l_receivedBytes.length - l_targetLength - 1);

                // Get Receiver List, copied so receivers can be added or removed while it is handed on
                ArrayList l_eventList;
                boolean l_isSender;
                synchronized (this) {
                    l_eventList = (ArrayList) listSubject.get(target);
                    l_eventList = l_eventList == null ? null : new ArrayList(l_eventList);
                    l_isSender = listSender.containsKey(target);
                }
                if (l_eventList != null) {
                    if (l_eventList.size() > 0) {
                        CSSMessage l_message = new CSSMessage();
                        l_message.parseWithTransactionID(l_receivedBytes);

                        int l_end = l_eventList.size();
                        for (int i = 0; i < l_end; i++) {
                            ICSSEvent l_event = (ICSSEvent) l_eventList.get(i);

                            l_event.onMessage(l_message);
                        }
                        receivedCount++;
                    }
                } else {
                    if (l_isSender) {
                        CSSMessage l_message = new CSSMessage();
                        l_message.parseWithTransactionID(l_receivedBytes);
                        WaitObject l_waitObject = new WaitObject(l_message.destName, l_message.TID, l_message.getStringBody(),0);
                        replyQueue.addReplyData(l_waitObject);
                        receivedCount++;
                    }
                }
            } catch (Exception e) {
                CSSLog.writeToLog(myClassName, "THandleReceive", "ERROR", "Unknown Exception. Please check to communicate with CSSDaemon. Caused by \n\r" + StringHandler.getStackTrace(e), (short) 10);
            }
        }
    }

    private final static byte[] MAX_BODY_LENGTH = new byte[] { (byte) 0x27, (byte) 0x10 }; // Body 크기 (10000)

    public void TSend() {
        byte[] l_message = null;
        byte[] l_lengthBytes = new byte[2];
        byte[] l_header = null;
        byte[] l_tid = new byte[40];
        String l_target = null;
        ByteArrayOutputStream l_output = null;
        int l_position = 0, l_targetLength, l_messageType, l_bodyLength;

        while (true) {
            try {
                if (l_message == null) {
                    l_message = (byte[]) sendQueue.dequeue();
                }

                if (writable && connected) {
                    l_targetLength = l_message[0] & 0xFF;
                    l_header = new byte[l_targetLength + 1];
                    l_target = new String(l_message, 1, l_targetLength);

                    System.arraycopy(l_message, 0, l_header, 0, l_targetLength + 1);
                    l_position = l_targetLength + 1;

                    // CSSDaemon IP, PORT ping Message process
                    if (daemonTarget.equals(l_target)) {
                        l_output = new ByteArrayOutputStream();
                        l_output.write(l_header);

                        l_bodyLength = l_message.length - l_position;

                        // 2-byte length value
                        l_lengthBytes[0] = (byte) ((l_bodyLength >> 8) & 0xFF);
                        l_lengthBytes[1] = (byte) (l_bodyLength & 0xFF);
                        l_output.write(l_lengthBytes);

                        l_output.write(l_message, l_position, l_bodyLength);

                        out.write(l_output.toByteArray());
                        out.flush();

                        l_output.close();
                        l_output = null;
                    } else { // Normal message process
                        System.arraycopy(l_message, l_position, l_tid, 0, 40);
                        l_position += 40;

                        l_messageType = 0; // for check first message
                        do {
                            l_output = new ByteArrayOutputStream();
                            l_output.write(l_header);
                            l_output.write(l_tid);

                            if (l_messageType == 0) {
                                // Message Type Change
                                l_messageType = 10;
                            } else {
                                // Message Type Change when proceed previous one
                                l_messageType = 20;
                            }

                            // case Message size is matched
                            if ((l_message.length - l_position) <= 10000) {
                                // Message type change
                                if (l_messageType == 10) {
                                    // only one packet message case
                                    l_messageType = 0;
                                } else {
                                    // last packet of message
                                    l_messageType = 30;
                                }

                                l_bodyLength = l_message.length - l_position;

                                // 2-byte length value
                                l_lengthBytes[0] = (byte) ((l_bodyLength >> 8) & 0xFF);
                                l_lengthBytes[1] = (byte) (l_bodyLength & 0xFF);
                                l_output.write(l_messageType);
                                l_output.write(l_lengthBytes); // Body Size
                                l_output.write(l_message, l_position, l_bodyLength); // Body Copy

                                out.write(l_output.toByteArray());
                                out.flush();
                                l_output.close();
                                l_output = null;
                                break;
                            } else {
                                // case Message size exceed when using basic rule
                                l_output.write(l_messageType);
                                l_output.write(MAX_BODY_LENGTH); // Body Size
                                l_output.write(l_message, l_position, 10000); // Body Copy

                                out.write(l_output.toByteArray());
                                out.flush();
                                l_output.close();
                                l_output = null;

                                l_position += 10000;
                            }
                        } while (true);

                        sentCount++;
                        lastSentTime = (int) (System.currentTimeMillis() % DIVIDED_MODE_TIME);
                    }
                    l_message = null;
                } else { // held until the socket is writable again
                    Thread.sleep(100);
                }

            } catch (Exception e) {
                writable = false;
                pingThread.interrupt();
                CSSLog.writeToLog(myClassName, "TSend", "ERROR", "Request to check the status of socket to CHECK ALIVE Thread. Caused by \n\r" + StringHandler.getStackTrace(e), (short) 10);
                l_message = null;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                }
            } finally {
                if (l_output != null) {
                    try {
                        l_output.close();
                        l_output = null;
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
	 * CSSSender가 이미 등록된 CSSSender인지를 확인해서 List에 추가하고 Daemon에 등록을 요청한다.
	 * <p>
	 *
	 * @param p_sender
	 *            CSSSender
	 * @exception CSSException
	 *                이미 등록된 CSSSender일 경우
     */
    synchronized void addSender(CSSSender p_sender) throws CSSException {

        if (listSender.containsKey(p_sender.getUniqueKey())) {
            throw new CSSException("Already Registered", 100);
        }

        listSender.put(p_sender.getUniqueKey(), p_sender);
        byte[] l_subject = p_sender.getUniqueKey().getBytes();
        byte[] l_registerSender = new byte[12 + l_subject.length];

        // Header set
        System.arraycopy(daemonHeader, 0, l_registerSender, 0, 10);

        // Send flag set
        l_registerSender[10] = 0x14;

        // Receive flag set
        l_registerSender[11] = 0x00;

        System.arraycopy(l_subject, 0, l_registerSender, 12, l_subject.length);
        sendQueue.enqueue(l_registerSender); // Pending 수행된다.
    }

    /**
	 * CSSSender를 List에서 삭제하고 Daemon에 등록 해제를 요청한다.
	 * <p>
	 *
	 * @param p_sender
	 *            CSSSender
	 * @exception CSSException
     */
    synchronized void removeSender(CSSSender p_sender) throws CSSException {
        listSender.remove(p_sender.getUniqueKey());
        byte[] l_subject = p_sender.getUniqueKey().getBytes();
        byte[] l_registerSender = new byte[12 + 2 + l_subject.length];

        // Header set
        System.arraycopy(daemonHeader, 0, l_registerSender, 0, 10 + 2);

        // Send flag set
        l_registerSender[12] = 0x00;

        // Receive flag set
        l_registerSender[13] = 0x1e;

        System.arraycopy(l_subject, 0, l_registerSender, 12 + 2, l_subject.length);
        sendQueue.enqueue(l_registerSender);
    }

    /**
	 * CSSReceiver를 Subject의 List에 추가한다. Subject가 처음 등록되면 Daemon에 등록을 요청한다.
	 *
	 * @param p_subject
	 *            String
	 * @param p_event
	 *            ICSSevent
	 * @exception CSSException
     */
    synchronized void addReceiver(String p_subject, ICSSEvent p_event) throws CSSException {
        ArrayList l_listEvent;

        l_listEvent = (ArrayList) listSubject.get(p_subject);

        if (l_listEvent == null) {
            l_listEvent = new ArrayList();
            listSubject.put(p_subject, l_listEvent);

            // Daemon에 등록을 한다.
            byte[] l_subject = p_subject.getBytes();
            byte[] l_registerSender = new byte[12 + l_subject.length];

            // Header set
            System.arraycopy(daemonHeader, 0, l_registerSender, 0, 10);

            // Send flag set
            l_registerSender[10] = 0x14;

            // Receive flag set
            l_registerSender[11] = 0x00;

            System.arraycopy(l_subject, 0, l_registerSender, 12, l_subject.length);

            sendQueue.enqueue(l_registerSender);
        }
        l_listEvent.add(p_event);
    }

    /**
	 * CSSReceiver가 등록된 CSSReceiver인지를 확인해서 삭제한다.
	 *
	 * @param p_subject
	 *            String
	 * @param p_event
	 *            ICSSevent
	 * @exception CSSException
     */
    synchronized void removeReceiver(String p_subject, ICSSEvent p_event) throws CSSException {
        ArrayList l_listEvent;

        l_listEvent = (ArrayList) listSubject.get(p_subject);

        if (l_listEvent != null) {
            if (l_listEvent.remove(p_event)) { // 삭제 완료
                if (l_listEvent.size() == 0) { // 리스너가 없으면 Queue도 삭제
                    listSubject.remove(p_subject);

                    // Daemon에 등록 해제를 요청한다.
                    byte[] l_subject = p_subject.getBytes();
                    byte[] l_registerSender = new byte[12 + l_subject.length];

                    // Header set
                    System.arraycopy(daemonHeader, 0, l_registerSender, 0, 10 + 2);

                    // Send flag set
                    l_registerSender[10] = 0x00;

                    // Receive flag set
                    l_registerSender[11] = 0x1e;

                    System.arraycopy(l_subject, 0, l_registerSender, 12, l_subject.length);

                    sendQueue.enqueue(l_registerSender);
                }
            }
        }
    }

    /**
	 * CSSDaemon으로 메시지를 전송한다.
	 *
	 * @param p_uniqueKey
	 *            String
	 * @param p_tid
	 *            int
	 * @param p_destName
	 *            String
	 * @param p_message
	 *            String
	 * @param p_replyName
	 *            String
     */
    void send(String p_uniqueKey, int p_tid, String p_destName, String p_message, String p_replyName) {
        try {
            send(p_uniqueKey, p_tid, p_destName, p_message, 0, p_replyName);
        } catch (CSSException ce) {
            CSSLog.writeToLog(myClassName, "send", "ERROR", "Couldn't send the next message to " + p_destName + ".\n\r Thes Message is [" + p_message + "].\n\r Caused by \n\r" + StringHandler.getStackTrace(ce), (short) 10);
        }
    }

    /**
	 * CSSDaemon으로 메시지를 전송한다.
	 *
	 * @param p_uniqueKey
	 *            String
	 * @param p_tid
	 *            int
	 * @param p_destName
	 *            String
	 * @param p_message
	 *            String
	 * @param p_timeOut
	 *            long
	 * @param p_replyName
	 *            String
	 * @exception CSSException
     */
    private synchronized void send(String p_uniqueKey, int p_tid, String p_destName, String p_message, long p_timeOut, String p_replyName) throws CSSException {
        boolean l_sync = false;
        byte[] l_sendMessage = null;

        try {
            if (p_timeOut > 0) {
                l_sync = true;
            }

            // Daemon에 전송한다.
            l_sendMessage = CSSMessage.buildCSSMessageWithTransactionID(p_message, p_destName, p_uniqueKey, daemonPort, l_sync, p_tid, p_replyName);

            if (listSubject.containsKey(p_destName)) {
                receiveQueue.enqueue(l_sendMessage);
            }
            sendQueue.enqueue(l_sendMessage);
			if (p_message == null) {
				throw new CSSException("No Message", 0);
			}

			CSSLog.writeToLog("CSSClientProxy", "invokeEvent", "INFORM", "SEND",
					p_uniqueKey, p_destName, String.valueOf(p_message.getBytes().length));

        } catch (CSSException ce) {
            CSSLog.writeToLog(myClassName, "send", "ERROR", "Couldn't send the next message to " + p_destName + ".\n\r Thes Message is [" + p_message + "].\n\r Caused by \n\r" + StringHandler.getStackTrace(ce), (short) 10);
        } catch (Exception ex) {
            CSSLog.writeToLog(myClassName, "send", "ERROR", "Couldn't send the next message to " + p_destName + ".\n\r Thes Message is [" + p_message + "].\n\r Caused by \n\r" + StringHandler.getStackTrace(ex), (short) 10);
        }
    }

    /**
	 * CSSDaemon으로 메시지를 전송하고 해당 시간 동안 메시지를 받을때까지 대기한다.
	 * <p>
	 *
	 * @param p_uniqueKey
	 *            String
	 * @param p_tid
	 *            int
	 * @param p_destName
	 *            String
	 * @param p_message
	 *            String
	 * @param p_timeOut
	 *            int
	 * @return CSSMessage
     */
    CSSMessage sendWait(String p_uniqueKey, int p_tid, String p_destName, String p_message, int p_timeOut) {
        CSSMessage l_cssMessage = null;
        try {
            WaitObject waitObject = new WaitObject(p_uniqueKey, Integer.toString(p_tid), p_message,p_timeOut);
            if (p_timeOut > 0) {
                replyQueue.addRequestData(waitObject);
                this.send(p_uniqueKey, p_tid, p_destName, p_message, p_timeOut, "");
                String l_message = replyQueue.checkReply(waitObject);
                l_cssMessage = new CSSMessage();
                if(waitObject.getError()){
                    //수신 오류가 발생한경우
                    l_cssMessage.setBody(l_message);
                }else{
                    try{
                        //정상적인 경우
                        l_cssMessage.parse(l_message);
                    }catch(Exception ex){
                        //예외 상황 발생
                        l_cssMessage.setBody(l_message);
                    }
                }
            } else {
                this.send(p_uniqueKey, p_tid, p_destName, p_message, p_timeOut, "");
            }
        } catch (Exception ex) {
            CSSLog.writeToLog(myClassName, "send", "ERROR", "Couldn't send the next message to " + p_destName + ".\n\r Thes Message is [" + p_message + "].\n\r Caused by \n\r" + StringHandler.getStackTrace(ex), (short) 10);
        }
        return l_cssMessage;
    }

    /**
	 * 발송된 메시지에 대한 응답을 전송한다.
	 *
	 * @param p_cssMessage
	 *            CSSMessage
     */
    void reply(CSSMessage p_cssMessage) {
        sendQueue.enqueue(p_cssMessage.getBytesWithTransactionID());
    }
}
