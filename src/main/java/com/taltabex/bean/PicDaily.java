/*
 * Holds one picture's counters for a date, keyed by pic_id: opend_times, scaned_times,
 * shared_times and favtimes. It can be Java-serialized, and StatisticsInfo groups these objects in
 * a list. Every counter is a boxed Integer, so null is distinct from zero. The date is an unparsed
 * String.
 */
package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

import java.io.Serializable;

public class PicDaily extends BlockBeanBase implements Serializable{


	/**
	 * A fixed serialization version id. Keep it while the field set stays compatible, so objects
	 * that were stored or sent earlier still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private Integer pic_id;
	private Integer opend_times;
	private Integer scaned_times;
	private Integer shared_times;
	private Integer favtimes;
	private String pic_date;

	
	/**
	 * Requires all six values up front and stores them as given. Null counters or dates are
	 * accepted without checks.
	 */
	public PicDaily(Integer pic_id, Integer opend_times, Integer scaned_times,
			Integer shared_times, Integer favtimes, String pic_date) {
		super();
		this.pic_id = pic_id;
		this.opend_times = opend_times;
		this.scaned_times = scaned_times;
		this.shared_times = shared_times;
		this.favtimes = favtimes;
		this.pic_date = pic_date;
	}

	public Integer getPic_id() {
		return pic_id;
	}

	public void setPic_id(Integer pic_id) {
		this.pic_id = pic_id;
	}

	public Integer getOpend_times() {
		return opend_times;
	}

	public void setOpend_times(Integer opend_times) {
		this.opend_times = opend_times;
	}

	public Integer getScaned_times() {
		return scaned_times;
	}

	public void setScaned_times(Integer scaned_times) {
		this.scaned_times = scaned_times;
	}

	public Integer getShared_times() {
		return shared_times;
	}

	public void setShared_times(Integer shared_times) {
		this.shared_times = shared_times;
	}

	public Integer getFavtimes() {
		return favtimes;
	}

	public void setFavtimes(Integer favtimes) {
		this.favtimes = favtimes;
	}

	public String getPic_date() {
		return pic_date;
	}

	public void setPic_date(String pic_date) {
		this.pic_date = pic_date;
	}

	@Override
	public String toString() {
		return "PicDaily [pic_id=" + pic_id + ", opend_times=" + opend_times
				+ ", scaned_times=" + scaned_times + ", shared_times="
				+ shared_times + ", favtimes=" + favtimes + ", pic_date="
				+ pic_date + "]";
	}
	
}
