/*
 * Serializable menu entry pairing an icon resource id with a label; GridAdapter renders one per
 * grid cell.
 */
package com.nl.iportalsdk.bean;

import java.io.Serializable;

public class Menu implements Serializable{
	
	private static final long serialVersionUID = -1866457651686710391L;
	
	public	int	 item_icon;
	public	String item_name;
	
	public Menu(){}
	public Menu(int pItem_icon ,String pItem_name){
		item_icon  = pItem_icon ;
		item_name  = pItem_name;
	}
}
