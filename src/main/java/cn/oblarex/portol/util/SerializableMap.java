package cn.oblarex.portol.util;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a string map through an Intent bundle.
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> map;

	public SerializableMap(Map<String, String> map) {
		this.map = map;
	}

	public Map<String, String> getMap() {
		return map;
	}
}
