/*
 * Creates a magazine. One of two submit overloads records a title, a visibility and either a
 * description or a link, then queues the request. perform builds the "/v1/curator/createMagazine"
 * URL from those fields and leaves the fetch and the observer notification to Flap.fetchAndNotify.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.util.Log;

public class Flap$CreateMagazineRequest extends Flap$FlapRequest {
	private String title;
	private String description;
	private Section$MagazineVisibility visibility;
	Flap$TypedResultObserver<FLObject> observer;
	private String category;
	private String link;
	final Flap flap;

	public Flap$CreateMagazineRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	/**
	 * This overload clears category but never touches link, so on a fresh request link stays null.
	 */
	public final Flap$CreateMagazineRequest submit(String title, String description, Section$MagazineVisibility visibility, Flap$TypedResultObserver<FLObject> observer) {
		Log log = Flap.log;
		Object[] logArgs = new Object[3];
		logArgs[0] = title;
		logArgs[1] = description;
		logArgs[2] = visibility;
		this.title = title;
		this.description = description;
		this.visibility = visibility;
		this.observer = observer;
		// Both overloads set category to null, so magazineCategory always goes out with a null
		// value.
		this.category = null;
		super.enqueue();
		return this;
	}

	/**
	 * The link variant forces description to null, so a magazine gets either a description or a
	 * link, not both.
	 */
	public final Flap$CreateMagazineRequest submit(String title, Section$MagazineVisibility visibility, String link, Flap$TypedResultObserver<FLObject> observer) {
		Log log = Flap.log;
		Object[] logArgs = new Object[3];
		logArgs[0] = title;
		logArgs[1] = null;
		logArgs[2] = visibility;
		this.title = title;
		this.description = null;
		this.visibility = visibility;
		this.observer = observer;
		this.category = null;
		this.link = link;
		super.enqueue();
		return this;
	}

	@Override
	protected final void perform() {
		// The visibility enum is passed as the object itself; buildUrl decides how it appears in
		// the URL.
		String url = flap.buildUrl("/v1/curator/createMagazine", this.user, 
		"magazineVisibility", this.visibility, 
		"title", this.title, 
		"description", this.description,
		"magazineCategory", this.category, 
		"link", this.link);
		Log log = Flap.log;
		Object[] logArgs = new Object[1];
		logArgs[0] = url;
		Flap.fetchAndNotify(this.observer, url);
	}
}
