/*
 * Turns the section list fetched for an account into the compose fragment's share targets. Results
 * are applied only while the fragment still has the same account selected, so a late reply for an
 * account the user has left is ignored. Success builds a map of target remote ids to names and
 * passes it to bindAccount. Failure, or an empty map, marks the share list as loaded; failure
 * binds with null targets.
 */
package flipboard.activities;

import android.view.View;

import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Account;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.FlipboardManager;
import flipboard.util.JavaUtil;

import java.util.Iterator;

class ComposeFragmentShareTargetsObserver implements Flap$SectionListObserver {
    final ComposeFragment fragment;
    final Account account;
    final ConfigService service;

    ComposeFragmentShareTargetsObserver(ComposeFragment composeFragment, Account account, ConfigService configService) {
        this.fragment = composeFragment;
        this.account = account;
        this.service = configService;
    }

    @Override
    public void notifySuccess(final SectionListResult sectionListResult) {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Reference comparison: any account switch since the request started makes this
                // reply stale.
                if (ComposeFragmentShareTargetsObserver.this.account == ComposeFragmentShareTargetsObserver.this.fragment.account) {
                    // Clears the pending request so the fragment can tell that none is in flight.
                    ComposeFragmentShareTargetsObserver.this.fragment.shareListRequest = null;
                    FLObject targets = new FLObject();
                    // Targets are picked only when there are results and the fragment says this
                    // service needs share targets; otherwise the empty map is bound.
                    if (sectionListResult.results != null && sectionListResult.results.size() > 0 && ComposeFragmentShareTargetsObserver.this.fragment.shouldPickShareTargets(ComposeFragmentShareTargetsObserver.this.service)) {
                        Iterator it = sectionListResult.results.iterator();
                        while (it.hasNext()) {
                            SectionListItem sectionListItem = (SectionListItem) it.next();
                            if (sectionListItem._default) {
                                targets.put(JavaUtil.toStringOrNull(sectionListItem.remoteid), sectionListItem.getName());
                                // A service that allows a single target keeps only the first
                                // default item. Example: items A(default), B(default), C give {A}
                                // for single-target and {A, B} for multi-target services.
                                if (!ComposeFragmentShareTargetsObserver.this.service.supportsMultipleSelectedShareTargets) {
                                    break;
                                }
                            }
                        }
                        // When no item is flagged default, the first result is used, but only if
                        // it has a name; a nameless first item leaves the map empty.
                        if (targets.size() == 0) {
                            SectionListItem firstItem = (SectionListItem) sectionListResult.results.get(0);
                            if (firstItem.getName() != null) {
                                targets.put(JavaUtil.toStringOrNull(firstItem.remoteid), firstItem.getName());
                            }
                        }
                    }
                    // Success with no usable target is logged and marks the list loaded, the same
                    // as the failure path, but still binds the empty map.
                    if (targets.isEmpty()) {
                        ComposeFragment.log.warn("unable to fetch share targets for %s: %s", ComposeFragmentShareTargetsObserver.this.service.getName(), sectionListResult);
                        ComposeFragmentShareTargetsObserver.this.fragment.shareListLoaded = true;
                    }
                    View view = ComposeFragmentShareTargetsObserver.this.fragment.getView();
                    if (view != null) {
                        ComposeFragmentShareTargetsObserver.this.fragment.bindAccount(view, ComposeFragmentShareTargetsObserver.this.fragment.account, targets);
                    }
                }
            }
        });
    }

    @Override
    public void notifyFailure(String message) {
        ComposeFragment.log.warn("failed to fetch share targets for %s: %s", this.service.getName(), message);
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The same stale-account check as on success; a failure for an earlier account
                // changes nothing.
                if (ComposeFragmentShareTargetsObserver.this.account == ComposeFragmentShareTargetsObserver.this.fragment.account) {
                    ComposeFragmentShareTargetsObserver.this.fragment.shareListRequest = null;
                    ComposeFragmentShareTargetsObserver.this.fragment.shareListLoaded = true;
                    View view = ComposeFragmentShareTargetsObserver.this.fragment.getView();
                    if (view != null) {
                        ComposeFragmentShareTargetsObserver.this.fragment.bindAccount(view, ComposeFragmentShareTargetsObserver.this.fragment.account, null);
                    }
                }
            }
        });
    }
}
