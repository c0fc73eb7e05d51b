/*
 * Carries a single count of opened entities in a callback message, with a plain getter and setter.
 */
package com.peldalix.priority.network.data;

public class OpenEntChangeCallbackObject extends CallbackBaseObject
{
	private int numberOfOpenedEntities;

	public int getNumberOfOpenedEntities() {
		return numberOfOpenedEntities;
	}

	public void setNumberOfOpenedEntities(int numberOfOpenedEntities) {
		this.numberOfOpenedEntities = numberOfOpenedEntities;
	}
}
