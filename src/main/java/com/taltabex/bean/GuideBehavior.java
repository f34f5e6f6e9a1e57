/*
 * Stores one guide's activity values under a guide id: sendText_times, sendPic_times,
 * sendAudio_min and a date, and it can be Java-serialized. Each value is a boxed Integer, so null
 * stays distinct from zero. The date is kept as an unparsed String.
 */
package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

import java.io.Serializable;

public class GuideBehavior extends BlockBeanBase implements Serializable{
	/**
	 * A fixed version id lets serialized objects still be read while the field layout stays
	 * compatible. Change it only when that layout breaks.
	 */
	private static final long serialVersionUID = 1L;
	
	private Integer guide_id;
	private Integer sendText_times;
	private Integer sendPic_times;
	private Integer sendAudio_min;
	
	private String gb_date;
	
	/**
	 * Takes every field at once and stores each value as given, so nulls pass through without
	 * checks.
	 */
	public GuideBehavior(Integer guide_id,Integer sendText_times,
			Integer sendPic_times, Integer sendAudio_min,String gb_date) {
		super();
		this.guide_id = guide_id;
		this.sendText_times = sendText_times;
		this.sendPic_times = sendPic_times;
		this.sendAudio_min = sendAudio_min;
		this.gb_date = gb_date;
	}

	public Integer getGuide_id() {
		return guide_id;
	}

	public void setGuide_id(Integer guide_id) {
		this.guide_id = guide_id;
	}

	public Integer getSendText_times() {
		return sendText_times;
	}

	public void setSendText_times(Integer sendText_times) {
		this.sendText_times = sendText_times;
	}

	public Integer getSendPic_times() {
		return sendPic_times;
	}

	public void setSendPic_times(Integer sendPic_times) {
		this.sendPic_times = sendPic_times;
	}

	public Integer getSendAudio_min() {
		return sendAudio_min;
	}

	public void setSendAudio_min(Integer sendAudio_min) {
		this.sendAudio_min = sendAudio_min;
	}

	public String getGb_date() {
		return gb_date;
	}

	public void setGb_date(String gb_date) {
		this.gb_date = gb_date;
	}

	@Override
	public String toString() {
		return "GuideBehavior [guide_id=" + guide_id + ", sendText_times="
				+ sendText_times + ", sendPic_times=" + sendPic_times
				+ ", sendAudio_min=" + sendAudio_min + ", gb_date=" + gb_date
				+ "]";
	}
	
}
