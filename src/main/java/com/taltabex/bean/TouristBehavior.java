/*
 * Records a tourist id with two String values, join_room_min and out_room_min, and it can be
 * Java-serialized.
 */
package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

import java.io.Serializable;

public class TouristBehavior extends BlockBeanBase implements Serializable{
	/**
	 * A fixed version id for Java serialization. Keep it while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private Integer tourist_id;
	/**
	 * These two values are Strings rather than numbers, so any format is accepted. Nothing parses
	 * them or checks their order against each other.
	 */
	private String join_room_min;
	private String out_room_min;
	
	
	public TouristBehavior(Integer tourist_id, String join_room_min,
			String out_room_min) {
		super();
		this.tourist_id = tourist_id;
		this.join_room_min = join_room_min;
		this.out_room_min = out_room_min;
	}
	public Integer getTourist_id() {
		return tourist_id;
	}
	public void setTourist_id(Integer tourist_id) {
		this.tourist_id = tourist_id;
	}
	public String getJoin_room_min() {
		return join_room_min;
	}
	public void setJoin_room_min(String join_room_min) {
		this.join_room_min = join_room_min;
	}
	public String getOut_room_min() {
		return out_room_min;
	}
	public void setOut_room_min(String out_room_min) {
		this.out_room_min = out_room_min;
	}
	
	
	@Override
	public String toString() {
		return "TouristBehavior [tourist_id=" + tourist_id + ", join_room_min="
				+ join_room_min + ", out_room_min=" + out_room_min + "]";
	}
}
