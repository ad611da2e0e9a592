/*
 * Groups one "today" DiscroyItem with two lists, hot and essence. Each can be read or replaced
 * through its accessors, and toString joins all three.
 */
package com.dalsaza.project.entity;

import java.io.Serializable;
import java.util.List;

public class Discroy implements Serializable {
	private DiscroyItem today;
	/**
	 * The lists are stored by reference, so changes made through a list returned by a getter show
	 * up here.
	 */
	private List<DiscroyItem> hot;
	private List<DiscroyItem> essence;
	
	public DiscroyItem getToday() {
		return today;
	}

	public void setToday(DiscroyItem today) {
		this.today = today;
	}

	public List<DiscroyItem> getHot() {
		return hot;
	}

	public void setHot(List<DiscroyItem> hot) {
		this.hot = hot;
	}

	public List<DiscroyItem> getEssence() {
		return essence;
	}

	public void setEssence(List<DiscroyItem> essence) {
		this.essence = essence;
	}

	@Override
	public String toString() {
		return "Discroy [today=" + today + ", hot=" + hot + ", essence="
				+ essence + "]";
	}

	
}
