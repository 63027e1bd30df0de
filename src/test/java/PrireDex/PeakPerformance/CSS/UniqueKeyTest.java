/*
 * Checks that 1000 keys from the UniqueKey singleton are pairwise distinct, because HashSet.add
 * returns false on a repeat. It also checks that a sender key is 35 characters and differs between
 * senders.
 */
package PrireDex.PeakPerformance.CSS;

import static org.junit.Assert.*;

import java.util.HashSet;

import org.junit.Test;

public class UniqueKeyTest {
	@Test
	public void keysAreDistinctAndSenderKeyHas35Characters() {
		HashSet l_keys = new HashSet();
		for (int i = 0; i < 1000; i++) {
			assertTrue(l_keys.add(UniqueKey.getInstance().getKey()));
		}
		assertEquals(35, new CSSSender().getUniqueKey().length());
		assertNotEquals(new CSSSender().getUniqueKey(), new CSSSender().getUniqueKey());
	}
}
