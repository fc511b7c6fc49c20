package flipboard.usage;

public final class R {
}
