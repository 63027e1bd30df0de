/*
 * Accumulates a message body in memory and, once complete, builds the full frame as the header
 * bytes, then the transaction id, then the body.
 */
package PrireDex.PeakPerformance.CSS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MessageBuffer {
	private final String transactionID;
	private final byte[] header;
	private ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

	public MessageBuffer(byte[] p_header, String p_transactionID) {
		this.transactionID = p_transactionID;
		this.header = p_header;
	}

	public void addByte(byte p_bytes) throws IOException {
		byteStream.write(p_bytes);
	}

	public void addBytes(byte[] p_bytes) throws IOException {
		byteStream.write(p_bytes);
	}

	public void addBytes(byte[] p_bytes, int p_offset, int p_length) throws IOException {
		byteStream.write(p_bytes, p_offset, p_length);
	}

	public byte[] getBytes() {
		byte[] l_result = null;
		// The id is encoded with the platform default charset; a 3-byte header, id "0042" and a
		// 10-byte body give a 17-byte result.
		byte[] l_tid = transactionID.getBytes();
		byte[] l_body = byteStream.toByteArray();
		l_result = new byte[header.length + l_tid.length + l_body.length];

		int l_position = 0;
		System.arraycopy(header, 0, l_result, l_position, header.length);
		l_position += header.length;
		System.arraycopy(l_tid, 0, l_result, l_position, l_tid.length);
		l_position += l_tid.length;
		System.arraycopy(l_body, 0, l_result, l_position, l_body.length);

		try {
			// The stream is released after building, so getBytes works only once and no bytes may
			// be added afterwards.
			byteStream.close();
			byteStream = null;
		} catch (Exception e) {
		}

		return l_result;
	}

	public String getTransactionID() {
		return this.transactionID;
	}
}
