/*
 * Reports one ad impression to the ad server. submit stores the impression value, event and
 * timestamp, then queues the request. When the retry machinery runs, buildUrl turns those fields
 * into a "/impression" ad URL, and the outcome is passed to the observer.
 */
package flipboard.service;

import flipboard.model.FlintObject;
import flipboard.util.Log;

class Flap$AdImpressionRequest extends Flap$RetryRequest {
	private String impressionEvent;
	private String impressionValue;
	private long impressionTimestamp;
	Flap$TypedResultObserver<FlintObject> observer;
	final Flap flap;

	Flap$AdImpressionRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	/**
	 * All four fields must be assigned before enqueue, because buildUrl reads them when the queued
	 * request runs. The request itself is returned, so a caller can keep hold of it.
	 */
	public final Flap$AdImpressionRequest submit(String impressionValue, String impressionEvent, long impressionTimestamp, Flap$TypedResultObserver<FlintObject> observer) {
		this.impressionValue = impressionValue;
		this.impressionEvent = impressionEvent;
		this.impressionTimestamp = impressionTimestamp;
		this.observer = observer;
		super.enqueue();
		Log log = FLAdManager.LOG;
		Object[] logArgs = new Object[1];
		logArgs[0] = impressionEvent;
		return this;
	}

	@Override
	protected final void onObject(FlintObject object) {
		// The parsed response is forwarded unchanged. The observer is not null-checked here, so
		// submit must have supplied one.
		this.observer.notifySuccess(object);
	}

	@Override
	protected final void onFailure(String errorMessage) {
		this.observer.notifyFailure(errorMessage);
	}

	@Override
	protected final String buildUrl() {
		return flap.buildAdUrl("/impression", this.user, 
		"impression_value", this.impressionValue, 
		"impression_event", this.impressionEvent, 
		"impression_timestamp", Long.valueOf(this.impressionTimestamp));
	}
}
