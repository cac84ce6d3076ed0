/*
 * Serializable menu item. Code, label, sort key, kind, extra, action URL, header, footer and
 * visibility are public fields that start as null or false. Menu name, title, subtitle, icon URL
 * and tag are private fields with accessors. Title, subtitle, icon URL and tag start as "", while
 * menu name starts as null.
 */
package cn.oblarex.portol.model;

import java.io.Serializable;

public class MenuItem3 implements Serializable {
	/**
	 * Public fields can be read and written directly, bypassing the accessors, which work on these
	 * same fields.
	 */
	public String code;
	public String label;
	public String sortKey;
	public String kind;
	public String extra;
	public String actionUrl;
	public String header;
	public String footer;

	/**
	 * Starts false until setVisible runs.
	 */
	public boolean visible;
	private String menuName;
	private String title = "";
	private String subtitle = "";
	private String iconUrl = "";
	private String tag = "";

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getKind() {
		return kind;
	}

	/**
	 * Code has a setter but no getter; read the public field instead.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getHeader() {
		return header;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFooter() {
		return footer;
	}

	/**
	 * Extra has a setter but no getter; read the public field instead.
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
}
