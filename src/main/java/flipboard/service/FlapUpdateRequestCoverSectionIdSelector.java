package flipboard.service;

import flipboard.util.Format$Selector;

// The remote id of each cover section of an update request.
class FlapUpdateRequestCoverSectionIdSelector implements Format$Selector<Section> {
    final Flap$UpdateRequest request;

    FlapUpdateRequestCoverSectionIdSelector(Flap$UpdateRequest request) {
        this.request = request;
    }

    @Override
    public String select(Section section) {
        return section.tocSection.remoteid;
    }
}
