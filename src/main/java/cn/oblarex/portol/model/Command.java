/*
 * Serializable named command with a string value, an enabled flag that starts false, and an
 * argument array that starts null.
 */
package cn.oblarex.portol.model;

import java.io.Serializable;

public class Command implements Serializable {
	private boolean enabled = false;
	private String name = "";
	private String value = "";
	private Object[] args = null;

    /**
     * Name and value are stored as given, null included, so the "" defaults apply only to fields
     * that are never passed in.
     */
    public Command(String name, String value) {
        super();
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Keeps the caller's array reference, so any later changes to that array show through getArgs.
     */
    public void setArgs(Object[] args) {
        this.args = args;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Object[] getArgs() {
        return this.args;
    }
}
