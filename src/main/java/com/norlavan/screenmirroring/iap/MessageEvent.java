package com.norlavan.screenmirroring.iap;

/**
 * EventBus message of the purchase flow, such as "REMOVE_ADS".
 */
public class MessageEvent {
	public final String event;

	public MessageEvent(String event) {
		this.event = event;
	}
}
