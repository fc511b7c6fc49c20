package flipboard.service;

import flipboard.util.Format$Selector;

// The remote id of each cover section of an update request.
class FlapUpdateRequestClosure2 implements Format$Selector<Section> {
    final Flap$UpdateRequest request;

    FlapUpdateRequestClosure2(Flap$UpdateRequest request) {
        this.request = request;
    }

    @Override
    public String select(Section section) {
        return section.tocSection.remoteid;
    }
}
