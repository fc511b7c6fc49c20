/*
 * Draws a small indicator quad, rotated by an animated angle, with a texture of white text beside
 * it, on top of whatever SinglePage.draw renders. The first active draw builds the geometry
 * through updateTexCoords, which subclasses extend to set offsetX2 and offsetY2. The text texture
 * is rebuilt inside draw whenever setText, invalidate or releaseBitmap has set textDirty.
 * Subclasses move targetAngle2 and reset lastUpdateTime, and each draw steps angle2 toward the
 * target and requests another frame until it arrives.
 */
package flipboard.gui.flipping;

import android.graphics.PointF;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.util.TypedValue;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.FlipboardManager;
import flipboard.util.JavaUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A page that draws a rotating indicator texture next to a line of text.
 */
public abstract class TextPage extends SinglePage {
    private String text;
    /**
     * angle2 is the indicator's current rotation in degrees and targetAngle2 the value it animates
     * toward; offsetX2/offsetY2 place the indicator's centre relative to the page origin.
     */
    float angle2 = 0;
    float targetAngle2 = 0, offsetX2, offsetY2;
    /**
     * Millisecond timestamp of the previous animation step; each step's rotation is computed from
     * the time elapsed since it.
     */
    long lastUpdateTime;
    /**
     * Holds the single GL texture name for the rendered text; invalidate sets it back to 0.
     */
    private int[] textureIds2 = new int[1];
    private boolean textDirty = false;
    protected boolean active = true;
    boolean bookend;

    /**
     * Pixel size of spacing_small, used as the gap between the indicator, the text and the page
     * edges.
     */
    final float padding;

    /**
     * Size of the indicator quad taken from renderer.pageRect; a pageWidth of 0 means the geometry
     * has not been built yet.
     */
    float pageWidth, pageHeight;

    public TextPage(FlipTransitionBase h, OpenGLTransitionRenderer r) {
        super(h, r);
        isText = true;
        padding = r.surfaceView.getContext().getResources().getDimensionPixelSize(R.dimen.spacing_small);
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @param text text to display on the page
     */
    final void setText(String text) {
        // Only the string is stored here; the texture itself is rebuilt in draw, where the gl
        // object is available.
        this.text = text;
        synchronized (this) {
            textDirty = true;
        }
    }

    @Override
    public final void draw(GL10 gl) {
        // The base page is always drawn, even when the indicator and text are hidden by active
        // being false.
        super.draw(gl);
        if (!active) {
            return;
        }
        // Lazily builds the quad on the first active draw; a subclass override also computes the
        // offsets at this point.
        if (pageWidth == 0) {
            updateTexCoords();
        }

        // Rotates at 0.8 degrees per ms toward the target and clamps so it never overshoots: a 16
        // ms frame turns 12.8 degrees, and 0 to 180 takes 225 ms. Each step requests another
        // render, so frames keep coming until the angle arrives.
        if (targetAngle2 != angle2) {
            long time = System.currentTimeMillis();
            if (angle2 != targetAngle2) {
                float speed = 0.8f; // degrees / ms
                float delta = (time-lastUpdateTime) * speed;
                if (angle2 < targetAngle2) {
                    angle2 += delta;
                    if (angle2 > targetAngle2) {
                        angle2 = targetAngle2;
                    }
                } else {
                    angle2 -= delta;
                    if (angle2 < targetAngle2) {
                        angle2 = targetAngle2;
                    }
                }
                renderer.surfaceView.requestRender();
            }
            // Recording the time on every step makes the next delta cover only the time since this
            // frame.
            lastUpdateTime = time;
        }
        // Depth test off and blending on let the overlay draw over the page with transparency;
        // both are restored at the end of draw.
        gl.glDisable(GLES11.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        // The outer push keeps the offset translation for both the indicator and the text; the
        // inner push limits the rotation to the indicator.
        gl.glPushMatrix();
        gl.glTranslatef(offsetX2, offsetY2, 0);
        gl.glPushMatrix();
        gl.glRotatef(angle2, 0, 0, 1);
        // The indicator uses the renderer's texture at index 1 with repeat wrapping, drawn as a
        // 4-vertex triangle strip from pageVertices.
        gl.glBindTexture(GLES11.GL_TEXTURE_2D, renderer.textureIds[1]);
        gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
        gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glFrontFace(GL10.GL_CCW);
        gl.glVertexPointer(3, GLES11.GL_FLOAT, 0, pageVertices);
        gl.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, pageTexCoords);
        gl.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();

        // Rebuilds the text texture under the instance lock: the old texture is deleted, and a
        // white FLTextView in the medium typeface at 18dip is measured no wider than maxTextWidth
        // and no taller than height.
        synchronized (this) {
            if (textDirty) {
                gl.glDeleteTextures(1, textureIds2, 0);
                FLTextView img = new FLTextView(transition.getContext());
                img.setTextColor(0xffffffff);
                img.setTypeface(FlipboardManager.instance.mediumTypeface);
                img.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                img.setText(text);
                img.setBackgroundResource(android.R.color.transparent);
                // Leaves room for the indicator and three paddings; for example, sourceWidth 720,
                // pageWidth 48 and padding 8 give 720 - (48 + 24) = 648.
                float maxTextWidth = sourceWidth - (pageWidth + padding * 3);
                img.measure(View.MeasureSpec.makeMeasureSpec((int) maxTextWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                img.layout(0, 0, img.getMeasuredWidth(), img.getMeasuredHeight());

                // If measuring yields zero width or height, textDirty stays true and the rebuild
                // is retried on the next draw.
                if (img.getWidth() > 0 && img.getHeight() > 0) {
                    FlippingBitmap bitmap = ViewScreenshotCreator.instance.capture(img);
                    gl.glEnable(GL10.GL_CULL_FACE);
                    // make a texture for the text
                    gl.glGenTextures(1, textureIds2, 0);
                    gl.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds2[0]);
                    gl.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
                    float x1 = 1;
                    float y1 = 1;
                    // With useSubImage, a power-of-two texture is allocated and the bitmap is
                    // uploaded into its corner, so the texture coordinates only reach the used
                    // fraction. For example, a 150x30 bitmap gives a 256x32 texture, x1 ≈ 0.586
                    // and y1 = 0.9375. Otherwise the bitmap is uploaded whole and the coordinates
                    // stay 1.
                    if (useSubImage) {
                        int textureWidth = JavaUtil.nextPowerOfTwo(bitmap.bitmap.getWidth());
                        int textureHeight = JavaUtil.nextPowerOfTwo(bitmap.bitmap.getHeight());
                        x1 = (float) img.getWidth() / (float) textureWidth;
                        y1 = (float) img.getHeight() / (float) textureHeight;
                        gl.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GLES11.GL_RGBA, textureWidth, textureHeight, 0, GLES11.GL_RGBA, GLES11.GL_UNSIGNED_BYTE, null);
                        GLUtils.texSubImage2D(GLES11.GL_TEXTURE_2D, 0, 0, 0, bitmap.bitmap);
                    } else {
                        GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap.bitmap, 0);
                    }
                    gl.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds2[0]);
                    // The quad spans x 0..w and y from sy/2 down to sy/2-h, which centres it
                    // vertically on the indicator's centre line; h = 31 gives 15 to -16 through
                    // integer division.
                    int w = img.getWidth(), h = img.getHeight();
                    int sx = w;
                    int sy = h;
                    // vertex array:
                    float[] vertices = new float[] {
                            sx, sy/2, 0.0f,
                            0, sy/2, 0.0f,
                            sx, sy/2-h, 0.0f,
                            0, sy/2-h, 0.0f
                    };
                    textVertices.put(vertices);
                    textVertices.position(0);

                    // texture coordinates array
                    float[] texCoords = new float[] {
                            x1, 0,
                            0, 0,
                            x1, y1,
                            0, y1
                    };
                    textTexCoords.put(texCoords);
                    textTexCoords.position(0);
                    // The screenshot bitmap goes back to the pool after upload, and textDirty is
                    // cleared only after a successful rebuild.
                    ViewScreenshotCreator.instance.returnBitmap(bitmap);
                    textDirty = false;
                }
            }
        }

        // With the rotation popped, this shift moves right by half the indicator plus padding, so
        // the text starts one padding past the indicator's right edge.
        gl.glTranslatef(pageWidth/2 + padding, 0, 0);
        gl.glBindTexture(GLES11.GL_TEXTURE_2D, textureIds2[0]);
        gl.glVertexPointer(3, GLES11.GL_FLOAT, 0, textVertices);
        gl.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, textTexCoords);
        gl.glDrawArrays(GLES11.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the client states, restoring blend and depth, and popping the outer matrix
        // return GL to the state draw found it in.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glDisable(GL10.GL_BLEND);
        gl.glEnable(GLES11.GL_DEPTH_TEST);
        gl.glPopMatrix();
    }

    /**
     * Builds a quad centred on the origin at pageRect size; for example, a 48x48 rect gives
     * corners at ±24. The texture coordinates stop at renderer.maxTexCoords, so only that part of
     * the texture is sampled.
     */
    protected void updateTexCoords() {
        pageWidth = renderer.pageRect.width();
        pageHeight = renderer.pageRect.height();

        // vertex array:
        float[] vertices = new float[] {
                pageWidth / 2,  pageHeight / 2, 0.0f,
                pageWidth / -2, pageHeight / 2, 0.0f,
                pageWidth / 2,  pageHeight / -2, 0.0f,
                pageWidth / -2, pageHeight / -2, 0.0f
        };
        pageVertices.put(vertices);
        pageVertices.position(0);

        // texture coordinates array
        PointF tex = renderer.maxTexCoords;
        float[] texCoords = new float[] {
                tex.x, 0 ,
                0, 0,
                tex.x, tex.y,
                0, tex.y
        };
        pageTexCoords.put(texCoords);
        pageTexCoords.position(0);
    }

    // vertex array:
    private static final FloatBuffer pageVertices;
    private static final FloatBuffer pageTexCoords;
    private static final FloatBuffer textTexCoords;
    private static final FloatBuffer textVertices;

    @Override
    final void invalidate(GL10 gl) {
        super.invalidate(gl);
        gl.glDeleteTextures(1, textureIds2, 0);
        textureIds2[0] = 0;
        synchronized (this) {
            textDirty = true;
        }
    }

    @Override
    final void releaseBitmap() {
        super.releaseBitmap();
        // Rebuild the text texture on the next draw.
        textDirty = true;
    }

    static {
        ByteBuffer byteBuf;
        byteBuf = ByteBuffer.allocateDirect(8 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        frontBuffer = byteBuf.asFloatBuffer();
        byteBuf = ByteBuffer.allocateDirect(8 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        backBuffer = byteBuf.asFloatBuffer();

        byteBuf = ByteBuffer.allocateDirect(4 * 12);
        byteBuf.order(ByteOrder.nativeOrder());
        pageVertices = byteBuf.asFloatBuffer();
        byteBuf = ByteBuffer.allocateDirect(4 * 8);
        byteBuf.order(ByteOrder.nativeOrder());
        pageTexCoords = byteBuf.asFloatBuffer();
        byteBuf = ByteBuffer.allocateDirect(4 * 8);
        byteBuf.order(ByteOrder.nativeOrder());
        textTexCoords = byteBuf.asFloatBuffer();
        byteBuf = ByteBuffer.allocateDirect(12 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        textVertices = byteBuf.asFloatBuffer();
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
     * Static front and back texture-coordinate buffers returned by getFrontTexCoords and
     * getBackTexCoords, 8 floats each.
     */
    protected static final FloatBuffer frontBuffer, backBuffer;
}
