/*
 * Represents one flip page for a tile inside a FlippingContainer. The page before it is backPage
 * and the page after it is frontPage. startFlip sets duration to 800 and startTime to the current
 * time. Its texture coordinates come from two static buffers shared by all instances.
 */
package flipboard.gui.flipping;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Represents a flip between two tiles contained within some container.
 */
public class TileFlip extends SinglePage {
    public SinglePage frontPage;
    public SinglePage backPage;
    final FlippingContainer container;
    /**
     * Boxed Boolean, so it can be null as well as true or false; this class never reads it.
     */
    public Boolean flipped;

    public TileFlip(FlipTransitionBase h, OpenGLTransitionRenderer r, FlippingContainer container) {
        super(h, r);
        this.container = container;
    }

    @Override
    public final SinglePage getPreviousPage() {
        return backPage;
    }

    @Override
    public final SinglePage getNextPage() {
        return frontPage;
    }

    public final void startFlip() {
        duration = 800f;
        startTime = System.currentTimeMillis();
    }

    @Override
    final FloatBuffer getFrontTexCoords() {
        return frontBuffer;
    }

    @Override
    final FloatBuffer getBackTexCoords() {
        return backBuffer;
    }

    /**
     * Each buffer holds 8 floats in native order, four uv pairs, allocated once in the static
     * block.
     */
    protected static final FloatBuffer frontBuffer, backBuffer;

    static {
        ByteBuffer byteBuf;
        byteBuf = ByteBuffer.allocateDirect(8 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        frontBuffer = byteBuf.asFloatBuffer();
        byteBuf = ByteBuffer.allocateDirect(8 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        backBuffer = byteBuf.asFloatBuffer();
    }
}
