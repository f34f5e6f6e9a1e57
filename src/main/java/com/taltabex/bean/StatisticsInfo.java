/*
 * Combines a list of PicDaily records with one GuideBehavior and one TouristBehavior. It is filled
 * either through the three-argument constructor or through setters after the empty one. Unlike the
 * three types it holds, it does not implement Serializable itself.
 */
package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

import java.util.List;

public class StatisticsInfo extends BlockBeanBase {
	
	/**
	 * The list reference is stored and returned directly, so callers share the same list and can
	 * change it.
	 */
	private List<PicDaily> picDailyList;
	private GuideBehavior guideBehavior;
	private TouristBehavior touristBehavior;
	
	public StatisticsInfo() {};
	
	public StatisticsInfo(List<PicDaily> picDailyList,
			GuideBehavior guideBehavior, TouristBehavior touristBehavior) {
		super();
		this.picDailyList = picDailyList;
		this.guideBehavior = guideBehavior;
		this.touristBehavior = touristBehavior;
	}

	public List<PicDaily> getPicDailyList() {
		return picDailyList;
	}

	public void setPicDailyList(List<PicDaily> picDailyList) {
		this.picDailyList = picDailyList;
	}

	public GuideBehavior getGuideBehavior() {
		return guideBehavior;
	}

	public void setGuideBehavior(GuideBehavior guideBehavior) {
		this.guideBehavior = guideBehavior;
	}

	public TouristBehavior getTouristBehavior() {
		return touristBehavior;
	}

	public void setTouristBehavior(TouristBehavior touristBehavior) {
		this.touristBehavior = touristBehavior;
	}


	@Override
	public String toString() {
		return "StatisticsInfo [picDailyList=" + picDailyList
				+ ", guideBehavior=" + guideBehavior + ", touristBehavior="
				+ touristBehavior + "]";
	}
	
	
}
