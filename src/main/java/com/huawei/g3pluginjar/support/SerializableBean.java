/*
 * Groups six generic string slots in one object that Java serialization can write and restore.
 */
package com.huawei.g3pluginjar.support;

import java.io.Serializable;

/**
 * 可序列化的数据类
 *
 */
public class SerializableBean  implements Serializable{

	public String first;
	public String second;
	public String third;
	public String fourth;
	public String fifth;
	public String sixth;
}
