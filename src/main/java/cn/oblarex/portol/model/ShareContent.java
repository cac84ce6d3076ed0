package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * Role of the logged-in user (area, menu list, role), whose fields start as "" rather than null.
 * Only roleId has a getter.
 */
public class ShareContent implements Serializable {
	private String areaId = "";
	private String roleId = "";
	private String areaName = "";
	private String roleName = "";
	private String menuList = "";

    public ShareContent() {
    }

    public String getRoleId() {
		return roleId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setMenuList(String menuList) {
		this.menuList = menuList;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

}
