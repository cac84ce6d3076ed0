/*
 * Menu item that also serves as a DownloadInfo. getName maps to the title, getTaskId to the menu
 * id, getUrl to the link, getLabel to the icon and getState to the level. The sort order starts at
 * -1, and the sub-item list stays null until it is set.
 */
package cn.oblarex.portol.model;

import cn.oblarex.portol.download.DownloadInfo;

import java.util.ArrayList;

public class MenuEntry extends BaseModel implements DownloadInfo {
	private String menuId;
	private String title;
	private String link;
	private String icon;
	private String tag;
	private String note;
	private String badge;
	private String hint;
	private int level;
	private String color;
	/**
	 * Stays -1 until setSortOrder runs.
	 */
	private int sortOrder = -1;
	private ArrayList<Command> subItems;

    public MenuEntry() {
    }

    @Override
	public String getName() {
		return this.title;
	}
	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Stores the caller's list reference without copying it.
	 */
	public void setSubItems(ArrayList<Command> subItems) {
		this.subItems = subItems;
	}
	public void setColor(String color) {
		this.color = color;
	}

    /**
     * May be null if setSubItems was never called.
     */
    public ArrayList<Command> getSubItems() {
        return subItems;
    }

	public void setIcon(String icon) {
		this.icon = icon;
	}
	@Override
	public String getTaskId() {
		return menuId;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	/**
	 * Returns the icon value, so changing the icon also changes the label.
	 */
	@Override
	public String getLabel() {
		return getIcon();
	}
	@Override
	public String getUrl() {
		return getLink();
	}
	/**
	 * The level integer is reused as the download state.
	 */
	@Override
	public int getState() {
		return level;
	}
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setBadge(String badge) {
		this.badge = badge;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getTag() {
		return tag;
	}
	public String getColor() {
		return color;
	}
	public String getHint() {
		return hint;
	}
	public String getLink() {
		return link;
	}
	public String getIcon() {
		return icon;
	}
	public String getBadge() {
		return badge;
	}
	public int getSortOrder() {
		return sortOrder;
	}
	public String getNote() {
		return note;
	}
}
