package flipboard.service;

import flipboard.util.Format$Selector;

// The remote id of each section of an update request.
class FlapUpdateRequestSectionIdSelector implements Format$Selector<Flap$SectionInfo> {
    final Flap$UpdateRequest request;

    FlapUpdateRequestSectionIdSelector(Flap$UpdateRequest request) {
        this.request = request;
    }

    @Override
    public String select(Flap$SectionInfo sectionInfo) {
        return sectionInfo.section.tocSection.remoteid;
    }
}
