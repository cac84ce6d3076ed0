package cn.oblarex.portol.model;

import java.io.Serializable;

/**
 * One user comment on an app: author name, text, phone, date and the star rating as text
 * (read with Float.valueOf).
 */
public class Comment implements Serializable {
	private String name;
	private String describe;
	private String phone;
	private String date;
	private String rating;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}
}
