package com.talnoria.esocialbike.mobileapp.model.businesslogic.routes;

import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteSectionedAdapter;

/**
 * The Class RouteRow.
 *
 */
public class RouteRow {
	/**
	 * Each subclass constructor sets this. A plain RouteRow keeps null until setType is called.
	 */
	protected RouteSectionedAdapter.RouteRowViewType type;

	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public RouteSectionedAdapter.RouteRowViewType getType() {
		return type;
	}

	/**
	 * Sets the type.
	 *
	 * @param type
	 *            the new type
	 */
	public void setType(RouteSectionedAdapter.RouteRowViewType type) {
		this.type = type;
	}
}
