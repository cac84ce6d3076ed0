/*
 * Empty serializable base type; MenuEntry extends it and is serializable through it.
 */
package cn.oblarex.portol.model;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
}
