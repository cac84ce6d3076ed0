package jiangsu.sixteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.sim.SimWriter;

@RunWith(RobolectricTestRunner.class)
public class SimCardManagerTest {

	@Test
	public void readsAndWritesThroughTheWriter() {
		SimCardManager sim = SimCardManager.getInstance();
		assertEquals("1002", sim.getSimCardICCID());
		assertTrue(sim.connectSimCardDeVice("00:11:22:33:44:55", "SR"));
		assertEquals("89860012345678901234", sim.getSimCardICCID());
		assertEquals("9000", sim.writeDataToSimCard(" 0123 4567 89AB CDEF "));
		assertEquals("0123456789ABCDEF", SimWriter.written());
		assertEquals("1007", sim.writeDataToSimCard("ABC"));
		assertFalse(sim.connectSimCardDeVice("nope", "SR"));
	}
}
