package com.talnoria.esocialbike.mobileapp.model.businesslogic.routes;

import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteSectionedAdapter;

/**
 * The Class RouteHeaderRow.
 *
 */
public class RouteHeaderRow extends RouteRow {

	/**
	 * Create a RouteHeaderRow, setting {@code RouteRow.type} field to
	 * {@link RouteSectionedAdapter.RouteRowViewType#HEADER}
	 * 
	 */
	public RouteHeaderRow() {
		// The adapter reads this type to pick the header layout, so a header row must keep HEADER
		// unless setType later changes it.
		this.type = RouteSectionedAdapter.RouteRowViewType.HEADER;
	}

	/** The title. */
	private String title;

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title.
	 *
	 * @param title
	 *            the new title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
