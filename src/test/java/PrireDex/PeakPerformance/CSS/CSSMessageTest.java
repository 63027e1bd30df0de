/*
 * Round-trips CSSMessage through its byte form. A message with a binary body, names, a TID, an
 * origin and a custom key is serialized and parsed back, and the static readers pull single fields
 * straight from the bytes. The second test strips the transaction id from a built message, then
 * parses the rest with parseWithTransactionID.
 */
package PrireDex.PeakPerformance.CSS;

import static org.junit.Assert.*;

import java.util.Iterator;

import org.junit.Test;

public class CSSMessageTest {
	@Test
	public void bytesParseBackToTheSameMessage() throws Exception {
		CSSMessage l_message = new CSSMessage("$Register");
		l_message.setBody(new byte[] { 1, 2, 3 });
		l_message.setDestName("ORDERS");
		l_message.setReplyName("REPLIES");
		l_message.TID("42");
		String l_origin = new String("주문자".getBytes()); // as the platform charset keeps it
		l_message.setOriginName(l_origin);
		assertTrue(l_message.addCustomKey("COLOR", "red"));
		// A custom key that collides with a reserved header field such as MESSAGE_DESTNAME is
		// refused, and false is returned.
		assertFalse(l_message.addCustomKey(CSSMessage.MESSAGE_DESTNAME, "elsewhere"));

		CSSMessage l_parsed = new CSSMessage();
		l_parsed.parse(l_message.getBytes());

		assertTrue(l_parsed.isBodyBinary());
		assertArrayEquals(new byte[] { 1, 2, 3 }, l_parsed.getByteBody());
		assertEquals("$Register", l_parsed.getName());
		assertEquals("ORDERS", l_parsed.getDestName());
		assertEquals("REPLIES", l_parsed.getReplyName());
		assertEquals("42", l_parsed.TID());
		assertEquals(l_origin, l_parsed.getOriginName());
		assertEquals("red", l_parsed.getCustomValue("COLOR"));
		Iterator l_keys = l_parsed.getCustomKeys();
		// Only the custom key is listed; the header fields set above do not appear among the
		// custom keys.
		assertEquals("COLOR", l_keys.next());
		assertFalse(l_keys.hasNext());
		assertEquals("red", CSSMessage.getData(l_message.getBytes(), "COLOR"));
		assertEquals("$Register", CSSMessage.getCSSName(l_message.getBytes()));
		// The encoding is written into the bytes and can be read back as the MESSAGE_ENCODE field.
		assertEquals(l_message.encoding, CSSMessage.getData(l_message.getBytes(), CSSMessage.MESSAGE_ENCODE));
	}

	@Test
	public void staticReadersOnBuiltMessage() throws Exception {
		// The last argument, 7, becomes the TID, read back below as the string "7".
		byte[] l_bytes = CSSMessage.buildCSSMessage("the body", "ORDERS", "SENDER", 10000, false, 7);

		assertEquals("the body", CSSMessage.getData(l_bytes, CSSMessage.MESSAGE_BODY));
		assertEquals("7", CSSMessage.getData(l_bytes, CSSMessage.MESSAGE_TID));
		assertEquals("SENDER", CSSMessage.getOriginName(l_bytes));
		assertEquals("ORDERS", CSSMessage.getDestName(l_bytes));
		// A message built this way carries no name, so getCSSName gives the empty string.
		assertEquals("", CSSMessage.getCSSName(l_bytes));

		// the client drops the 40-byte transaction id after the target before it parses
		l_bytes = CSSMessage.buildCSSMessageWithTransactionID("the body", "ORDERS", "SENDER", 10000, false, 7, "");
		// Dropping 40 bytes gives the received length, e.g. 140 built bytes become 100.
		byte[] l_received = new byte[l_bytes.length - 40];
		System.arraycopy(l_bytes, 0, l_received, 0, 7);
		// Bytes 0 to 6 are kept, bytes 7 to 46 are skipped, and the copy resumes at byte 47 into
		// offset 7.
		System.arraycopy(l_bytes, 47, l_received, 7, l_received.length - 7);
		CSSMessage l_parsed = new CSSMessage();
		l_parsed.parseWithTransactionID(l_received);
		assertEquals("the body", l_parsed.getStringBody());
	}
}
