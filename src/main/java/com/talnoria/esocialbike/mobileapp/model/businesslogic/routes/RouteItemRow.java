package com.talnoria.esocialbike.mobileapp.model.businesslogic.routes;

import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteSectionedAdapter;

/**
 * The Class RouteItemRow.
 *
 */
public class RouteItemRow extends RouteRow{

	private RouteEntity routeEntity;

	/**
	 * Null until setItemColor is called; only NORMAL and ALTERNATE exist.
	 */
	private RowColor itemColor;

	public RouteItemRow() {
		// ITEM tells the adapter to use the item layout. The route entity stays null until
		// setRouteEntity is called.
		this.type = RouteSectionedAdapter.RouteRowViewType.ITEM;
	}

	public RowColor getItemColor() {
		return itemColor;
	}

	/**
	 * Gets the route entity.
	 *
	 * @return the route entity
	 */
	public RouteEntity getRouteEntity() {
		return routeEntity;
	}

	/**
	 * Sets the color.
	 *
	 * @param color
	 *            the new color
	 */
	public void setItemColor(RowColor color) {
		this.itemColor = color;
	}

	/**
	 * Sets the route entity.
	 *
	 * @param routeEntity
	 *            the new route entity
	 */
	public void setRouteEntity(RouteEntity routeEntity) {
		this.routeEntity = routeEntity;
	}

	/**
	 * The Enum RowColor.
	 */
	public enum RowColor {
		NORMAL, ALTERNATE
	}

}
