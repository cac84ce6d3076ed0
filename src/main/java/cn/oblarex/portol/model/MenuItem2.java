package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * One row of the side menu. Type 0 is a section title, 1 an entry, 2 a grid of apps whose
 * list is the data. count is the badge text, null for none.
 */
public class MenuItem2 implements Serializable {
	private int type;
	private String name;
	private String count;
	private Object data;

	public MenuItem2(int type, String name, String count) {
		this.type = type;
		this.name = name;
		this.count = count;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}

	public Object getData() {
		return data;
	}
}
