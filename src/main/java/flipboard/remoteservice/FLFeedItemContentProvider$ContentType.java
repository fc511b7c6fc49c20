package flipboard.remoteservice;

// The kinds of feed that the external library app asks for (the "contentType" of a showLibraryItem link).
public enum FLFeedItemContentProvider$ContentType {
    article, video, audio, image
}
