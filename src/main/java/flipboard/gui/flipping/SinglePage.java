/*
 * Renders one page of an OpenGL flip animation as two textured quads hinged along a shared spine,
 * turning a page image into a texture and bending its two halves by rotation angles. A page
 * receives its image through setBitmap, then loadTexture uploads it to a GL texture (reusing a
 * recycled one of equal size when it has none) and hands the bitmap back to ViewScreenshotCreator,
 * and draw rebuilds the quads each frame. The front half follows the previous page's angle and the
 * back half this page's angle, so neighbours found by index through the renderer move together,
 * and setAngle also notifies the next page. Vertex, colour and texture-coordinate arrays and
 * buffers are static and shared by every instance, while bitmap access is guarded by the
 * renderer's lock. startFlip records the timing and target of an animated turn, which
 * getFlipProgress measures against.
 */
package flipboard.gui.flipping;

import android.opengl.GLUtils;
import android.util.FloatMath;

import flipboard.app.FlipboardApplication;
import flipboard.util.JavaUtil;
import flipboard.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * a page with optional background image
 */
public class SinglePage {
    /**
     * Four vertices of three floats each (x, y, z) for the front and back quads; draw overwrites
     * all twelve entries for whichever page it is drawing, so they carry nothing between calls.
     */
    protected static final float[] frontVertices = new float[12];
    protected static final float[] backVertices = new float[12];
    public static final Log log = Log.getLogger("flipper");
    /**
     * Four RGBA colours per quad; the static block below sets every entry to 1 and draw only
     * rewrites the RGB entries, so alpha stays 1.
     */
    private static final float[] frontColors = new float[16];
    private static final float[] backColors = new float[16];
    /**
     * Fraction of a neighbour's flip duration by which startFlip may delay this page's start: 0.1
     * when portrait flipping is allowed, else 0.2.
     */
    public static float timeScale;

    static {
        // Both colour arrays have 16 entries, so one loop fills them.
        for (int i = 0; i < frontColors.length; i++) {
            backColors[i] = frontColors[i] = 1F;
        }
    }

    private static final FloatBuffer frontColorBuffer;
    private static final FloatBuffer backColorBuffer;
    protected static final FloatBuffer frontTexCoordBuffer;
    protected static final FloatBuffer backTexCoordBuffer;
    protected static final FloatBuffer frontVertexBuffer;
    protected static final FloatBuffer backVertexBuffer;

    static {
        // Each buffer is direct and in native byte order so GL can read it; sizes are float counts
        // times 4 bytes, e.g. 16 colours give 64 bytes and 12 vertex floats give 48.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(frontColors.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        frontColorBuffer = byteBuffer.asFloatBuffer();
        byteBuffer = ByteBuffer.allocateDirect(frontColors.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        backColorBuffer = byteBuffer.asFloatBuffer();
        // 32 bytes hold 8 floats, a u,v pair for each of the four vertices.
        byteBuffer = ByteBuffer.allocateDirect(32);
        byteBuffer.order(ByteOrder.nativeOrder());
        frontTexCoordBuffer = byteBuffer.asFloatBuffer();
        byteBuffer = ByteBuffer.allocateDirect(32);
        byteBuffer.order(ByteOrder.nativeOrder());
        backTexCoordBuffer = byteBuffer.asFloatBuffer();
        byteBuffer = ByteBuffer.allocateDirect(frontVertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        frontVertexBuffer = byteBuffer.asFloatBuffer();
        byteBuffer = ByteBuffer.allocateDirect(backVertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        backVertexBuffer = byteBuffer.asFloatBuffer();
        // Read during class initialization, so the application instance must be set before
        // SinglePage is first used.
        if (FlipboardApplication.instance.isPortraitFlipAllowed()) {
            timeScale = 0.1f;
        } else {
            timeScale = 0.2f;
        }
    }

    /**
     * Told by startFlip when a touch-driven flip begins against its direction, and asked to
     * re-enable touch.
     */
    protected final FlipTransitionBase transition;
    public boolean rendered;
    protected OpenGLTransitionRenderer renderer;
    /**
     * Position of this page in the renderer; getNextPage and getPreviousPage look up index plus or
     * minus one.
     */
    int index;
    /**
     * Set when the texture is larger than the bitmap, so loadTexture allocates the whole texture
     * first and copies the bitmap into its corner.
     */
    boolean useSubImage;
    FlipTransitionBase.Direction direction;
    boolean directionChanged;
    protected long startTime;
    protected float duration;
    /**
     * Angle the turn heads for: π when startFlip's step is positive, else 0.
     */
    float targetAngle;
    float endAngle;
    /**
     * Pending page image; the page holds it until loadTexture uploads it or it is replaced or
     * released, and each of those paths hands it back to ViewScreenshotCreator.
     */
    protected FlippingBitmap bitmap;
    protected int textureWidth;
    protected int textureHeight;
    boolean flipHorizontally;
    protected float offsetY;
    protected float offsetX;
    protected int width;
    protected int height;
    protected int sourceWidth;
    volatile boolean redrawPending;
    public boolean visible;
    public boolean animated;
    /**
     * Turn angle, kept in [0, π] by setAngle; π lays the back half flat on the right (or bottom)
     * and 0 folds it over onto the left (or top), as traced in draw.
     */
    protected float angle = (float) Math.PI;
    /**
     * One GL texture name; 0 means no texture, which hasTexture, draw, loadTexture and shouldDraw
     * test.
     */
    protected int[] textureIds = new int[1];
    public int drawCount = 0;
    public int updateCount = 0;
    int cachedIndex = -1;
    public boolean empty = true;
    public boolean invalidated = true;
    public boolean isText = false;

    public SinglePage(FlipTransitionBase paramFlipTransitionBase, OpenGLTransitionRenderer paramRenderer) {
        this.transition = paramFlipTransitionBase;
        this.renderer = paramRenderer;
    }

    /**
     * Stores layout and recomputes texture coordinates. The offset centres width inside
     * sourceWidth and adds the float shift: width 400, sourceWidth 800 and shift 0 give offsetX =
     * -400 + 200 = -200; offsetY does the same with height against the fourth int argument.
     */
    public final void setLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4, float paramFloat1, float paramFloat2) {
        this.flipHorizontally = paramBoolean;
        this.width = paramInt1;
        this.height = paramInt2;
        this.sourceWidth = paramInt3;
        this.offsetY = -paramInt4 / 2f + paramInt2 / 2f + paramFloat2;
        this.offsetX = -paramInt3 / 2f + paramInt1 / 2f + paramFloat1;
        updateTexCoords();
    }

    private void updateTexCoords() {
        // Without non-power-of-two support the texture is rounded up, e.g. width 480 to 512, and
        // the bitmap later fills only part of it.
        if (!this.renderer.npotTexturesSupported) {
            this.textureWidth = JavaUtil.nextPowerOfTwo(this.width);
            this.textureHeight = JavaUtil.nextPowerOfTwo(this.height);
            useSubImage = true;
        } else {
            this.textureWidth = this.width;
            this.textureHeight = this.height;
            // With support, odd sizes are still made even: a 481-pixel width gets a 482 texture,
            // again leaving spare texels.
            if ((textureWidth & 1) == 1) {
                textureWidth++;
                useSubImage = true;
            }
            if ((textureHeight & 1) == 1) {
                textureHeight++;
                useSubImage = true;
            }
        }
        // f6 and f7 are the share of the texture the image covers, so coordinates reach only the
        // filled part: 480 / 512 gives 0.9375. Text pages measure against the renderer's shared
        // text bounds instead.
        float f6 = 0;
        float f7 = 0;
        if (isText) {
            f6 = sourceWidth / (float) renderer.textBounds.width();
            f7 = height / (float) renderer.textBounds.height();
        } else {
            f6 = width / (float) textureWidth;
            f7 = height / (float) textureHeight;
        }
        float[] arrayOfFloat1;
        float[] arrayOfFloat2;
        // Each array is four u,v pairs in strip order. Unflipped, the front quad samples the left
        // half of the image (u 0 to 0.5) and the back quad the right half; flipped horizontally
        // they take the top and bottom halves, with u running from 1 to 0.
        if (flipHorizontally) {
            arrayOfFloat1 = new float[]{1f, 0f, 0f, 0f, 1f, 0.5f, 0f, 0.5f};
            arrayOfFloat2 = new float[]{1f, 0.5f, 0f, 0.5f, 1f, 1f, 0f, 1f};
        } else {
            arrayOfFloat1 = new float[]{0f, 0f, 0f, 1f, 0.5f, 0f, 0.5f, 1f};
            arrayOfFloat2 = new float[]{0.5f, 0f, 0.5f, 1f, 1f, 0f, 1f, 1f};
        }
        // Even indices are u and scale by f6, odd ones are v and scale by f7.
        for (int i = 0; i < 8; i++) {
            if (i % 2 == 0) {
                arrayOfFloat1[i] *= f6;
                arrayOfFloat2[i] *= f6;
            } else {
                arrayOfFloat1[i] *= f7;
                arrayOfFloat2[i] *= f7;
            }
        }
        FloatBuffer localFloatBuffer;
        localFloatBuffer = getFrontTexCoords();
        // Locks on the buffer itself, the object draw locks on while handing it to GL, so draw
        // never reads a half-written set; position is reset because put advances it and GL reads
        // from the current position.
        synchronized (localFloatBuffer) {
            localFloatBuffer.put(arrayOfFloat1);
            localFloatBuffer.position(0);
        }
        localFloatBuffer = getBackTexCoords();
        synchronized (localFloatBuffer) {
            localFloatBuffer.put(arrayOfFloat2);
            localFloatBuffer.position(0);
        }
    }

    /**
     * Text pages share TextPage's buffers and all other pages share this class's static buffers,
     * so whichever page last ran updateTexCoords sets the coordinates every page of its kind draws
     * with.
     */
    FloatBuffer getFrontTexCoords() {
        if (isText)
            return (TextPage.frontBuffer);
        else
            return frontTexCoordBuffer;
    }

    FloatBuffer getBackTexCoords() {
        if (isText)
            return (TextPage.backBuffer);
        else
            return backTexCoordBuffer;
    }

    /**
     * Takes the bitmap under the renderer lock. null returns at once without touching the flags;
     * after release the new bitmap goes straight back to ViewScreenshotCreator; otherwise an
     * earlier bitmap not yet uploaded is handed back before being replaced. The finally unlocks on
     * every path, early returns included.
     */
    public final void setBitmap(FlippingBitmap paramBitmap) {
        this.renderer.lock("setBitmap");
        try {
            if (paramBitmap == null)
                return;
            empty = false;
            invalidated = false;
            if (this.renderer.released) {
                ViewScreenshotCreator.instance.returnBitmap(paramBitmap);
                return;
            }
            if (this.bitmap != null)
                ViewScreenshotCreator.instance.returnBitmap(this.bitmap);
            this.bitmap = paramBitmap;
            this.renderer.surfaceView.requestRender();
            return;
        } finally {
            this.renderer.unlock();
        }
    }

    /**
     * Clamps to [0, π], e.g. 4.0 becomes π and -0.2 becomes 0. A render request and the next
     * page's onAngleChanged follow only a real change, while updateCount counts every call.
     */
    public void setAngle(float paramFloat) {
        this.updateCount++;
        float f = Math.min((float) Math.PI, Math.max(0f, paramFloat));
        boolean bool = this.angle != f;
        this.angle = f;
        if (bool) {
            this.renderer.surfaceView.requestRender();
            SinglePage localSinglePage = getNextPage();
            if (localSinglePage != null)
                localSinglePage.onAngleChanged(f);
        }
    }

    /**
     * Hook run on the page after one whose angle changed; empty here.
     */
    protected void onAngleChanged(float paramFloat) {
    }

    public final float getAngle() {
        return this.angle;
    }

    /**
     * Gives 0 when there is no previous page, which makes draw lay this page's front half flat on
     * the left (or top).
     */
    private float getPreviousAngle() {
        SinglePage localSinglePage = getPreviousPage();
        if (localSinglePage != null)
            return localSinglePage.angle;
        return 0f;
    }

    /**
     * GL never hands out 0 as a texture name, so 0 marks the absence of one.
     */
    public final boolean hasTexture() {
        return this.textureIds[0] != 0;
    }

    public final boolean hasBitmap() {
        return this.bitmap != null;
    }

    public void draw(GL10 paramGL10) {
        float f2;
        float f4;
        float f6;
        float f8;
        float f10;
        float f21;
        float f22;
        float f23;
        float f24;
        if (frontVertices == null) {
            log.warn("SinglePage got told to draw before it was ready");
            return;
        }
        this.drawCount++;
        paramGL10.glPushMatrix();
        // The y offset is applied negated.
        paramGL10.glTranslatef(offsetX, -offsetY, 0);
        // Text pages always bind the renderer's text texture; other pages draw untextured until
        // loadTexture gives them one.
        if (isText) {
            paramGL10.glEnable(GL10.GL_TEXTURE_2D);
            paramGL10.glBindTexture(GL10.GL_TEXTURE_2D, renderer.textTextureIds[0]);
        } else {
            if (this.textureIds[0] != 0) {
                paramGL10.glEnable(GL10.GL_TEXTURE_2D);
                paramGL10.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);
            } else {
                paramGL10.glDisable(GL10.GL_TEXTURE_2D);
            }
        }
        // f4 and f6 place the front quad's outer edge from the previous page's angle, f8 and f10
        // the back quad's from this angle, at radius f3. Unflipped example: previous angle 0 gives
        // f1 = π, f4 = 0, f6 = f3, so the front edge lies flat at x = -width/2; this angle π gives
        // f8 = 0, f10 = f3, the back edge flat at x = +width/2; this angle 0 puts the back edge at
        // x = -width/2, folded over.
        float f1 = (float) Math.PI - getPreviousAngle();
        f2 = (float) Math.PI - this.angle;
        float f3;
        if (flipHorizontally) {
            f3 = this.height / 2f;
        } else {
            f3 = this.width / 2f;
        }
        f4 = FloatMath.sin(f1) * f3;
        f6 = -FloatMath.cos(f1) * f3;
        f8 = FloatMath.sin(f2) * f3;
        f10 = f3 * FloatMath.cos(f2);
        // Horizontal flip hinges on the x axis: both quads span x from +width/2 to -width/2, the
        // front's outer edge sits at y = f6, z = f4, the back's at y = -f10, z = f8, and the spine
        // vertices are 0 in y and z.
        if (flipHorizontally) {
            float[] arrayOfFloat7 = frontVertices;
            float[] arrayOfFloat6 = frontVertices;
            float[] arrayOfFloat5 = frontVertices;
            float[] arrayOfFloat4 = frontVertices;
            float[] arrayOfFloat8 = backVertices;
            float[] arrayOfFloat3 = backVertices;
            float[] arrayOfFloat2 = backVertices;
            backVertices[5] = 0f;
            arrayOfFloat2[4] = 0f;
            arrayOfFloat3[2] = 0f;
            arrayOfFloat8[1] = 0f;
            arrayOfFloat4[11] = 0f;
            arrayOfFloat5[10] = 0f;
            arrayOfFloat6[8] = 0f;
            arrayOfFloat7[7] = 0f;
            frontVertices[6] = width / 2f;
            frontVertices[0] = width / 2f;
            frontVertices[9] = (-width / 2f);
            frontVertices[3] = (-width / 2f);
            backVertices[6] = width / 2f;
            backVertices[0] = width / 2f;
            backVertices[9] = (-width / 2f);
            backVertices[3] = (-width / 2f);
            frontVertices[1] = f6;
            frontVertices[2] = f4;
            frontVertices[4] = f6;
            frontVertices[5] = f4;
            backVertices[7] = (-f10);
            backVertices[8] = f8;
            backVertices[10] = (-f10);
            backVertices[11] = f8;
        } else {
            // Vertical hinge on the y axis: both quads span y from +height/2 to -height/2; front
            // vertices 0 and 1 are its outer edge at x = -f6, z = f4, back vertices 2 and 3 are
            // its outer edge at x = f10, z = f8.
            float[] arrayOfFloat7 = frontVertices;
            float[] arrayOfFloat6 = frontVertices;
            float[] arrayOfFloat5 = frontVertices;
            float[] arrayOfFloat4 = frontVertices;
            float[] arrayOfFloat8 = backVertices;
            float[] arrayOfFloat3 = backVertices;
            float[] arrayOfFloat2 = backVertices;
            backVertices[5] = 0;
            arrayOfFloat2[3] = 0f;
            arrayOfFloat3[2] = 0f;
            arrayOfFloat8[0] = 0f;
            arrayOfFloat4[11] = 0f;
            arrayOfFloat5[9] = 0f;
            arrayOfFloat6[8] = 0f;
            arrayOfFloat7[6] = 0f;
            frontVertices[7] = height / 2f;
            frontVertices[1] = height / 2f;
            frontVertices[10] = (-height / 2f);
            frontVertices[4] = (-height / 2f);
            backVertices[7] = height / 2f;
            backVertices[1] = height / 2f;
            backVertices[10] = (-height / 2f);
            backVertices[4] = (-height / 2f);
            frontVertices[0] = (-f6);
            frontVertices[2] = f4;
            frontVertices[3] = (-f6);
            frontVertices[5] = f4;
            backVertices[6] = f10;
            backVertices[8] = f8;
            backVertices[9] = f10;
            backVertices[11] = f8;
        }
        // Copies into the shared static buffers and rewinds them so GL reads from the start.
        frontVertexBuffer.put(frontVertices);
        frontVertexBuffer.position(0);
        backVertexBuffer.put(backVertices);
        backVertexBuffer.position(0);
        f21 = 1f;
        f22 = 1f;
        f23 = 1f;
        f24 = 1f;
        // REPEAT wrapping applies to whichever texture is bound at this point.
        paramGL10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
        paramGL10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        paramGL10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        paramGL10.glEnableClientState(GL10.GL_COLOR_ARRAY);
        paramGL10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        paramGL10.glFrontFace(GL10.GL_CCW);
        // shade the page darker the further it is turned
        if (angle < (float) Math.PI / 2) {
            // Only one of f21 and f22 changes: below π/2 the front's outer edge darkens by up to
            // 0.6 (angle 0 gives 0.4, π/3 gives 0.7); above it the back's spine tint drops by at
            // most 0.075 (2π/3 gives about 0.935).
            f21 -= 0.6f * FloatMath.cos(angle);
        } else {
            f22 -= 0.075f * FloatMath.sin(angle);
        }
        // f6 is reused for the previous page's angle. Above π/2 its cosine is negative, so f23
        // falls, to 0.4 at π; otherwise f24 falls by at most 0.075.
        f6 = getPreviousAngle();
        if (f6 > (float) Math.PI / 2) {
            f23 += FloatMath.cos(f6) * 0.6f;
        } else {
            f24 -= 0.075f * FloatMath.sin(f6);
        }
        // Only RGB entries change, alpha staying 1. Front vertices 0 and 1 (outer edge) get f21;
        // vertices 2 and 3 (spine) get f21 times f24.
        frontColors[6] = f21;
        frontColors[5] = f21;
        frontColors[4] = f21;
        frontColors[2] = f21;
        frontColors[1] = f21;
        frontColors[0] = f21;
        float f12 = f21 * f24;
        frontColors[14] = f12;
        frontColors[13] = f12;
        frontColors[12] = f12;
        frontColors[10] = f12;
        frontColors[9] = f12;
        frontColors[8] = f12;
        frontColorBuffer.put(frontColors);
        frontColorBuffer.position(0);
        paramGL10.glColorPointer(4, GL10.GL_FLOAT, 0, frontColorBuffer);
        // Same lock as updateTexCoords, so coordinates are not rewritten while GL is given them.
        // Four vertices (12 / 3) form the strip's two triangles.
        synchronized(getFrontTexCoords()) {
            paramGL10.glVertexPointer(3, GL10.GL_FLOAT, 0, frontVertexBuffer);
            paramGL10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, getFrontTexCoords());
            paramGL10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, frontVertices.length / 3);
        }
        // Back spine vertices get f22 times f23, its outer edge f23 alone.
        float f13 = f22 * f23;
        backColors[6] = f13;
        backColors[5] = f13;
        backColors[4] = f13;
        backColors[2] = f13;
        backColors[1] = f13;
        backColors[0] = f13;
        backColors[14] = f23;
        backColors[13] = f23;
        backColors[12] = f23;
        backColors[10] = f23;
        backColors[9] = f23;
        backColors[8] = f23;
        backColorBuffer.put(backColors);
        backColorBuffer.position(0);
        paramGL10.glColorPointer(4, GL10.GL_FLOAT, 0, backColorBuffer);
        synchronized(getBackTexCoords()) {
            paramGL10.glVertexPointer(3, GL10.GL_FLOAT, 0, backVertexBuffer);
            paramGL10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, getBackTexCoords());
            paramGL10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, backVertices.length / 3);
        }
        // Undoes the client state and matrix push so later drawing is unaffected.
        paramGL10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        paramGL10.glDisableClientState(GL10.GL_COLOR_ARRAY);
        paramGL10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        paramGL10.glPopMatrix();
    }

    public final void loadTexture(GL10 paramGL10) {
        long l = System.currentTimeMillis();
        // Coordinates are refreshed before taking the lock, so the texture size used below matches
        // the current layout.
        updateTexCoords();
        boolean bool = false;
        this.renderer.lock("load gl texture");
        try {
            if (this.bitmap != null) {
                if (this.textureHeight != 0 && this.textureWidth != 0) {
                    // reuse a released texture of the same size if there is one
                    if (textureIds[0] == 0) {
                        int recycledId = 0;
                        // Searches from the end and takes the first texture of exactly the same
                        // size, removing it from the recycled list so no other page gets it.
                        for (int size = this.renderer.recycledTextures.size() - 1; size >= 0; size--) {
                            OpenGLTransitionRenderer.Texture texture = this.renderer.recycledTextures.get(size);
                            if (texture.width != this.textureWidth || texture.height != this.textureHeight) {
                                continue;
                            }
                            this.renderer.recycledTextures.remove(size);
                            if (OpenGLTransitionRenderer.log.enabled) {
                                Object[] args = {texture.id};
                            }
                            recycledId = texture.id;
                            break;
                        }
                        // Reuse sets bool, which skips the draw after the upload.
                        if (recycledId != 0) {
                            this.textureIds[0] = recycledId;
                            bool = true;
                        }
                    }
                    // A new texture is allocated at the full textureWidth by textureHeight with no
                    // data, then the bitmap is copied to its corner at (0, 0); the scale from
                    // updateTexCoords keeps sampling inside the copied part.
                    if (this.useSubImage) {
                        if (this.textureIds[0] == 0) {
                            paramGL10.glGenTextures(1, this.textureIds, 0);
                            paramGL10.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);
                            paramGL10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                            paramGL10.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, this.textureWidth, this.textureHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
                        } else {
                            paramGL10.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);
                        }
                        GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, this.bitmap.bitmap);
                    } else if (this.textureIds[0] == 0) {
                        paramGL10.glGenTextures(1, this.textureIds, 0);
                        paramGL10.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);
                        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.bitmap.bitmap, 0);
                    } else {
                        paramGL10.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);
                        GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, this.bitmap.bitmap);
                    }
                    paramGL10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                    paramGL10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                    // Once uploaded the bitmap goes back to ViewScreenshotCreator; the page keeps
                    // only the texture.
                    ViewScreenshotCreator.instance.returnBitmap(this.bitmap);
                    bitmap = null;
                } else {
                    // A zero texture size logs and returns, keeping the bitmap and skipping the
                    // draw below; the finally still unlocks.
                    log.warn("Size is 0 for page %s while trying to load a bitmap", index);
                    return;
                }
            }
        } finally {
            this.renderer.unlock();
        }
        // Runs unless a recycled texture was taken, even when there was no bitmap: draws the page
        // once, shifted two sourceWidths along x.
        if (!bool) {
            paramGL10.glPushMatrix();
            paramGL10.glTranslatef(sourceWidth * 2, 0, 0);
            draw(paramGL10);
            paramGL10.glPopMatrix();
            new StringBuilder("creating texture took ").append(System.currentTimeMillis() - l);
        }
    }

    /**
     * True only when both this and the previous angle are at rest, within 0.001 of π (the constant
     * is float π minus 0.001) or of 0, and a texture exists.
     */
    final boolean shouldDraw() {
        float f = getPreviousAngle();
        return (((this.angle >= 3.1405927410125734D) || (this.angle <= 0.001D)) && ((f >= 3.1405927410125734D) || (f <= 0.001D))) && this.textureIds[0] != 0;
    }

    /**
     * Forgets the texture name and bitmap and marks the page empty, so hasTexture turns false and
     * the next loadTexture takes a new or recycled texture.
     */
    void invalidate(GL10 paramGL10) {
        this.textureIds[0] = 0;
        releaseBitmap();
        rendered = false;
        empty = true;
    }

    /**
     * Runs under the renderer lock, so it cannot interleave with setBitmap or loadTexture's use of
     * the bitmap.
     */
    void releaseBitmap() {
        renderer.lock("release bitmap");
        try {
            if (this.bitmap != null) {
                ViewScreenshotCreator.instance.returnBitmap(this.bitmap);
                bitmap = null;
            }
        } finally {
            renderer.unlock();
        }
    }

    /**
     * The step f is the speed argument clamped to [-0.1, 0.1], e.g. 0.3 gives 0.1; below 0.006 in
     * magnitude it becomes 0.006 above π/2 and -0.006 otherwise, so -0.002 at angle 1.0 gives
     * -0.006. Its sign picks targetAngle.
     */
    public final void startFlip(FlipTransitionBase.Direction paramDirection, boolean paramBoolean1, float paramFloat, int paramInt, boolean paramBoolean2) {
        float f = 0.006f;
        this.duration = paramInt;
        this.direction = paramDirection;
        if (Math.abs(paramFloat) < 0.006f)
            if (this.angle > (float) Math.PI / 2) {
            } else {
                f = -0.006f;
            }
        else {
            if (paramFloat > 0) {
                paramFloat = Math.min(paramFloat, 0.1f);
            } else {
                paramFloat = Math.max(paramFloat, -0.1f);
            }
            f = paramFloat;
        }
        // With the first flag, a step against the requested direction (negative for NEXT, positive
        // for PREVIOUS) calls onFlipBegin with that direction and sets directionChanged; touch is
        // re-enabled either way.
        if (paramBoolean1) {
            if (this.direction == FlipTransitionBase.Direction.NEXT) {
                if (f < 0) {
                    transition.onFlipBegin(FlipTransitionBase.Direction.NEXT);
                    directionChanged = true;
                } else {
                    directionChanged = false;
                }
            } else {
                if (f > 0) {
                    transition.onFlipBegin(FlipTransitionBase.Direction.PREVIOUS);
                    directionChanged = true;
                } else {
                    directionChanged = false;
                }
            }
            transition.enableTouch();
        }
        if (f > 0) {
            targetAngle = (float) Math.PI;
        } else {
            targetAngle = 0;
        }
        // endAngle lies one step beyond the current angle.
        endAngle = f + angle;
        startTime = System.currentTimeMillis();
        SinglePage localSinglePage;
        // The page whose animation leads this one: the previous page for NEXT, the next page for
        // PREVIOUS.
        if (this.direction == FlipTransitionBase.Direction.NEXT) {
            localSinglePage = getPreviousPage();
        } else {
            localSinglePage = getNextPage();
        }
        // If it is animating, this page never starts before it, and with the last flag also lags
        // by timeScale times duration: 500 ms at 0.1 gives 50 ms.
        if ((localSinglePage != null) && (localSinglePage.animated)) {
            if (paramBoolean2) {
                startTime = Math.max(System.currentTimeMillis(), localSinglePage.startTime + (int) (timeScale * paramInt));
            } else {
                startTime = Math.max(System.currentTimeMillis(), localSinglePage.startTime);
            }
        }
    }

    /**
     * Elapsed share of duration in milliseconds. Before a delayed startTime the quotient is
     * negative, and it is passed to clamp with bounds 0.001 and 1.
     */
    public final float getFlipProgress() {
        return JavaUtil.clamp((System.currentTimeMillis() - startTime) / duration, 0.001f, 1.0f);
    }

    /**
     * Neighbours come from the renderer by index; callers here treat null as no neighbour.
     */
    public SinglePage getNextPage() {
        return this.renderer.getPage(this.index + 1);
    }

    public SinglePage getPreviousPage() {
        return this.renderer.getPage(this.index - 1);
    }

    /**
     * Returns the int width widened to float.
     */
    public final float getWidth() {
        return this.width;
    }

    public final float getHeight() {
        return this.height;
    }
}
