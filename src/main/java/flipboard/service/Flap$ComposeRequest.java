/*
 * Posts a message, or shares an item with a comment, through a social service. An oid given at
 * construction selects the share endpoint; without one the compose endpoint is used. On success, a
 * usage event is sent when the service is not "flipboard". On failure, the per-target responses
 * are scanned, and a target asking for a relogin triggers reloginToService instead of a plain
 * failure.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.usage.UsageEvent;

import flipboard.usage.UsageV2MigrationHelper;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

class Flap$ComposeRequest extends Flap$FlapRequest {
    private final String oid;
    private final Section section;
    String message;
    ServiceReloginObserver observer;
    private List<String> targets;
    private String url;
    private String service;
    final Flap flap;

    /**
     * oid and section are fixed for the request's life. A null oid means a plain compose; a
     * non-null one means a share.
     */
    Flap$ComposeRequest(Flap flap, User user, String oid, Section section) {
        super(flap, user);
        url = null;
        this.flap = flap;
        this.oid = oid;
        this.section = section;
    }

    /**
     * compose stores the payload and queues the request. The fields must be set before enqueue,
     * because perform reads them.
     */
    public Flap$ComposeRequest compose(String message, String service, List<String> targets, String url, ServiceReloginObserver observer) {
        Log log = Flap.log;
        Object[] logArgs = new Object[]{message, service};
        this.message = message;
        this.service = service;
        this.targets = targets;
        this.url = url;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void perform() {
        String sectionId = null;
        // A section id is only sent when a section exists and its toc remote id is not blank;
        // otherwise the sectionid value stays null.
        if(this.section != null && !JavaUtil.isBlank(this.section.tocSection.remoteid)) {
            sectionId = this.section.tocSection.remoteid;
        }

        String flapEndpoint = "";
        // The compose endpoint takes the text as "message". The share endpoint takes it as "text"
        // and also sends the oid.
        if(oid == null) {
            flapEndpoint = flap.buildUrl("/v1/social/compose", this.user, "message", 
            this.message, 
            "service", this.service, 
            "url", this.url, 
            "sectionid", sectionId, 
            "target", this.targets);
        } else {
            flapEndpoint = flap.buildUrl(
            		"/v1/social/shareWithComment",
            		this.user, 
            		"text", this.message,
                    "service", this.service, 
                    "oid", this.oid, 
                    "url", this.url, 
            		"sectionid", sectionId, 
            		"target", this.targets);
        }

        Log log = Flap.log;
        Object[] logArgs = new Object[]{flapEndpoint};

        try {
            Request request = NetworkManager.sharedInstance.newRequestBuilder().url(flapEndpoint).header("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8").build();
            Response response = Flap.performRequest(request);
            if(response.code() != 200) {
                response.body().close();
                observer.notifyFailure("Unexpected response from flap: " + response.message());
            } else {
                InputStream stream = NetworkManager.sharedInstance.openResponseStream(response);
                FLObject result = JsonSerializationWrapper.readValueFromStream(stream, FLObject.class);
                if(result != null) {
                    // A 200 response can still carry success false, which leads to the
                    // target-response scan below.
                    if(result.getBoolean("success")) {
                        // No usage event is sent for the "flipboard" service. A compose is logged
                        // as social/compose and a share as item/share.
                        if(!this.service.equals("flipboard")) {
                            if(this.oid == null) {
                                UsageV2MigrationHelper.getSocialActionEvent(UsageEvent.EventCategory.social, 
                                		UsageEvent.EventAction.compose, 
                                		this.section,
                                		this.url, 
                                		this.service).submit();
                            } else {
                                UsageV2MigrationHelper.getSocialActionEvent(UsageEvent.EventCategory.item, 
                                		UsageEvent.EventAction.share, 
                                		this.section,
                                		this.url, 
                                		this.service).submit();
                            }
                        }

                        observer.notifySuccess(result);
                    } else {
                        FLObject targetResponses = result.getObject("targetResponses");
                        String errorMessage = result.getString("errormessage");
                        boolean relogin = false;
                        if(targetResponses != null) {
                            Iterator<String> keys = targetResponses.keySet().iterator();

                            // stop at the first target that asks for a relogin; sectionId then holds its service
                            while(keys.hasNext()) {
                                String key = keys.next();
                                FLObject targetResponse = targetResponses.getObject(key);
                                String action = targetResponse.getString("action");
                                sectionId = targetResponse.getString("service");
                                // Both a non-null service and an action of "relogin" are needed.
                                // For example, service "twitter" with action "relogin" ends the
                                // loop, while action "retry" moves on to the next key.
                                relogin = sectionId != null && action != null && action.equals("relogin");
                                if(relogin) {
                                    break;
                                }
                            }

                            if(relogin) {
                                // The service taken from the target that asked for a relogin is
                                // passed on with the top-level error message.
                                observer.reloginToService(sectionId, errorMessage);
                            }
                        }

                        // A plain failure is reported when there are no target responses, or when
                        // none of them asked for a relogin, so the observer gets exactly one of
                        // the two calls.
                        if(!relogin) {
                            observer.notifyFailure(errorMessage);
                        }
                    }
                } else {
                    observer.notifyFailure("Unexpected null response from flap");
                }
            }
        } catch (NetworkManager$BaseException e) {
            observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            observer.notifyFailure("unexpected exception: " + e);
        } finally {
            // The observer is released after any outcome, so this request notifies it at most
            // once.
            observer = null;
        }
    }
}
