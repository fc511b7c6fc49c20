/*
 * Sends a magazine edit to the curator endpoint with a new visibility, title, description and an
 * optional category. edit records all the values and enqueues the request. perform composes the
 * URL on the executor thread and hands the call and observer notification to
 * Flap.requestAndNotify.
 */
package flipboard.service;

import flipboard.model.FLObject;
import flipboard.util.Log;

public class Flap$EditMagazineRequest extends Flap$FlapRequest {
    final Flap outerFlap;
    private String target;
    private Section$MagazineVisibility visibility;
    private String title;
    private String description;
    Flap$TypedResultObserver<FLObject> observer;
    private String category;

    public Flap$EditMagazineRequest(Flap flap, User user) {
        super(flap, user);
        this.outerFlap = flap;
    }

    /**
     * All values are stored before enqueue because perform reads them later on the executor
     * thread.
     */
    public final Flap$EditMagazineRequest edit(String target, Section$MagazineVisibility visibility, String title, String description, String category, Flap$TypedResultObserver<FLObject> observer) {
        Log log = Flap.log;
        Object[] args = new Object[5];
        args[0] = target;
        args[1] = title;
        args[2] = description;
        args[3] = visibility;
        args[4] = category;
        this.target = target;
        this.visibility = visibility;
        this.title = title;
        this.description = description;
        this.observer = observer;
        this.category = category;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        // Names and values go in two runs: the keys first (magazineVisibility, title, description,
        // magazineCategory), then the values in the same order. The category key and the category
        // value are each preceded by a Boolean of whether category is non-null, so a null category
        // puts false before both of its entries.
        String url = this.outerFlap.buildUrl("/v1/curator/editMagazine", this.user, "target", this.target, "key", "magazineVisibility", "key", "title", "key", "description", Boolean.valueOf(this.category != null), "key", "magazineCategory", "value", this.visibility, "value", this.title, "value", this.description, Boolean.valueOf(this.category != null), "value", this.category);
        Log log = Flap.log;
        Object[] args = new Object[1];
        args[0] = url;
        Flap.requestAndNotify(this.observer, url);
    }
}
