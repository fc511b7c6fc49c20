/*
 * Sends one ad metric: a value, a duration and a timestamp. submit fills the fields and queues the
 * request through the retry base. buildUrl later encodes them on the "/metric" ad URL, and success
 * or failure is relayed to the observer.
 */
package flipboard.service;

import flipboard.model.FlintObject;

class Flap$AdMetricRequest extends Flap$RetryRequest {
	private String metricValue;
	private long metricDuration;
	private long metricTimestamp;
	Flap$TypedResultObserver<FlintObject> observer;
	final Flap flap;

	Flap$AdMetricRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	/**
	 * The fields are set before enqueue, so buildUrl sees this call's values.
	 */
	public final Flap$AdMetricRequest submit(String metricValue, long metricDuration, long metricTimestamp, Flap$TypedResultObserver<FlintObject> observer) {
		this.metricValue = metricValue;
		this.metricDuration = metricDuration;
		this.metricTimestamp = metricTimestamp;
		this.observer = observer;
		super.enqueue();
		return this;
	}

	@Override
	protected final void onObject(FlintObject o) {
		this.observer.notifySuccess(o);
	}

	@Override
	protected final void onFailure(String errorMessage) {
		this.observer.notifyFailure(errorMessage);
	}

	@Override
	protected final String buildUrl() {
		// Both longs are boxed so they can travel in the varargs list next to the string value.
		return flap.buildAdUrl("/metric", this.user, 
		"metric_value", this.metricValue, 
		"metric_duration", Long.valueOf(this.metricDuration), 
		"metric_timestamp", Long.valueOf(this.metricTimestamp));
	}
}
