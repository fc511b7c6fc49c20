package flipboard.service;

import flipboard.util.Callback;

import java.util.List;

class SectionPartitionCallback implements Callback {
    final User owner;
    final List sectionsSubscribed;
    final List sectionsOther;

    SectionPartitionCallback(User owner, List sectionsSubscribed, List sectionsOther) {
        this.owner = owner;
        this.sectionsSubscribed = sectionsSubscribed;
        this.sectionsOther = sectionsOther;
    }

    @Override
    public final void call(Object result) {
        Section s = (Section) result;
        if (owner.pendingSections.contains(s)) {
            sectionsSubscribed.add(s);
        } else {
            sectionsOther.add(s);
        }
    }
}
