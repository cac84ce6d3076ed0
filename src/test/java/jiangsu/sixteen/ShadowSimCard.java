package jiangsu.sixteen;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.sim.SimWriter;

/** Hands SimCard's natives (robolectric.properties instruments jiangsu.sixteen) to the simulated writer. */
@Implements(SimCard.class)
public class ShadowSimCard {

	@Implementation
	protected int ConfigReader(int speed, String port, String key) {
		return SimWriter.open(port);
	}

	@Implementation
	protected int SetDeviceName(String name) {
		return 0;
	}

	@Implementation
	protected String WriteCard(String data) {
		return SimWriter.write(data);
	}

	@Implementation
	protected String GetCardIMSI() {
		return SimWriter.read("IMSI");
	}

	@Implementation
	protected String GetCard2f99() {
		return SimWriter.read("2F99");
	}

	@Implementation
	protected String GetCardICCID() {
		return SimWriter.read("ICCID");
	}

	@Implementation
	protected String GetCardSN() {
		return SimWriter.read("SN");
	}

	@Implementation
	protected String GetCardInfo() {
		return SimWriter.read("INFO");
	}
}
