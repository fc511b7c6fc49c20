package flipboard.gui.flipping;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;

import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the pages of a FlipTransitionBase while they flip and moves their angles on each frame.
 * Until a GL surface exists (or where there is none), the frames are stepped on the main thread
 * without drawing, so flips still complete and the views change.
 */
public class OpenGLTransitionRenderer implements GLSurfaceView.Renderer {
    public static final Log log = Log.getLogger("opengl");
    private static final long FRAME_MS = 16;

    /** A GL texture that a removed page gave back, for reuse by a page of the same size. */
    public static class Texture {
        public final int id;
        public final int width;
        public final int height;

        Texture(int id, int width, int height) {
            this.id = id;
            this.width = width;
            this.height = height;
        }
    }

    final FlipTransitionBase transition;
    public final GLSurfaceView surfaceView;
    private final ReentrantLock lock = new ReentrantLock();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> queuedActions = new ArrayList<>();
    private boolean frameScheduled;
    private volatile boolean surfaceCreated;

    /** The start bookend, the regular pages, then the end bookend. */
    public final List<SinglePage> pages = new ArrayList<>();
    /** The regular pages only, at the index of their FlippingContainer. */
    public final List<SinglePage> fingerPages = new ArrayList<>();
    public TextPageRefresh startBookEndPage;
    public TextPageLoadMore endBookEndPage;
    public final List<Texture> recycledTextures = new ArrayList<>();
    public int desiredTextureCount;
    public boolean flipInProgress;
    public boolean noBitmaps;
    public boolean sizeChanged;
    public boolean released;
    public boolean npotTexturesSupported;
    /** [0]: background of the text pages, [1]: the arrow of their indicator */
    public final int[] textTextureIds = new int[1];
    public final int[] textureIds = new int[2];
    public final Rect textBounds = new Rect(0, 0, 64, 64);
    public final Rect pageRect = new Rect();
    public final PointF maxTexCoords = new PointF(1f, 1f);

    public OpenGLTransitionRenderer(FlipTransitionBase transition) {
        this.transition = transition;
        this.surfaceView = transition.glSurfaceView;
        int size = Math.round(32 * transition.getResources().getDisplayMetrics().density);
        pageRect.set(0, 0, size, size);
    }

    /**
     * @return the page at that index: -1 is the start bookend, getNumberOfPages() the end bookend
     */
    public SinglePage getPage(int index) {
        if (index == -1) {
            return startBookEndPage;
        }
        if (index >= 0 && index < fingerPages.size()) {
            return fingerPages.get(index);
        }
        return index == fingerPages.size() ? endBookEndPage : null;
    }

    public void lock(String reason) {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    public void beginTransaction(String reason) {
        lock.lock();
    }

    public boolean tryBeginTransaction(String reason) {
        return lock.tryLock();
    }

    public void endTransaction() {
        lock.unlock();
    }

    /**
     * Runs the action on the main thread after the next frame.
     */
    public void queueAction(Runnable action) {
        synchronized (queuedActions) {
            queuedActions.add(action);
        }
        requestFrame();
    }

    /**
     * Without a GL surface, steps the next frame on the main thread; with one, the surface does.
     */
    public void requestFrame() {
        if (surfaceCreated) {
            return;
        }
        synchronized (this) {
            if (frameScheduled) {
                return;
            }
            frameScheduled = true;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (OpenGLTransitionRenderer.this) {
                    frameScheduled = false;
                }
                if (!surfaceCreated && step()) {
                    requestFrame();
                }
            }
        }, FRAME_MS);
    }

    /**
     * Gives the page's texture back for reuse and drops its bitmap.
     */
    public void releasePage(SinglePage page) {
        if (page.hasTexture()) {
            recycledTextures.add(new Texture(page.textureIds[0], page.textureWidth, page.textureHeight));
            page.textureIds[0] = 0;
        }
        page.releaseBitmap();
    }

    public void pause() {
        // The GL context goes away with the surface, and every texture with it
        surfaceCreated = false;
        recycledTextures.clear();
        textTextureIds[0] = 0;
        textureIds[0] = textureIds[1] = 0;
        for (SinglePage page : pages) {
            page.textureIds[0] = 0;
        }
    }

    /**
     * Moves every released page towards its target angle; pages that arrive are reported to the
     * transition. Queued actions then go to the main thread.
     *
     * @return whether a page still flips
     */
    private boolean step() {
        List<SinglePage> arrived = new ArrayList<>();
        boolean flipping = false;
        lock.lock();
        try {
            for (SinglePage page : new ArrayList<>(pages)) {
                if (page.rendered) {
                    // Far from the current page: its texture goes back to the pool
                    releasePage(page);
                    page.rendered = false;
                    page.empty = true;
                } else if (!surfaceCreated && page.hasBitmap()) {
                    // Nothing to upload the screenshot to: its bitmap goes back to the pool
                    page.releaseBitmap();
                }
                if (!page.animated || page.redrawPending) {
                    flipping |= page.animated;
                    continue;
                }
                float progress = page.getFlipProgress();
                if (progress >= 1f) {
                    page.setAngle(page.targetAngle);
                    page.animated = false;
                    arrived.add(page);
                } else {
                    float eased = 1f - (1f - progress) * (1f - progress);
                    page.setAngle(page.endAngle + (page.targetAngle - page.endAngle) * eased);
                    flipping = true;
                }
            }
        } finally {
            lock.unlock();
        }
        for (SinglePage page : arrived) {
            if (page.directionChanged) {
                transition.onFlipEnd(page.direction);
            }
            transition.onPageFlipped(page);
        }
        runQueuedActions();
        return flipping;
    }

    private void runQueuedActions() {
        final List<Runnable> actions;
        synchronized (queuedActions) {
            if (queuedActions.isEmpty()) {
                return;
            }
            actions = new ArrayList<>(queuedActions);
            queuedActions.clear();
        }
        Runnable runAll = new Runnable() {
            @Override
            public void run() {
                for (Runnable action : actions) {
                    action.run();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runAll.run();
        } else {
            mainHandler.post(runAll);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        npotTexturesSupported = extensions != null && extensions.contains("texture_npot");
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Background of the refresh and load-more pages, repeated across them
        Bitmap background = Bitmap.createBitmap(textBounds.width(), textBounds.height(), Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.rgb(0x33, 0x33, 0x33));
        textTextureIds[0] = loadTexture(gl, background);

        // The arrow that turns when the flip passes the threshold
        int size = pageRect.width();
        Bitmap arrow = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        Path path = new Path();
        path.moveTo(size / 2f, size * 0.9f);
        path.lineTo(size * 0.15f, size * 0.45f);
        path.lineTo(size * 0.85f, size * 0.45f);
        path.close();
        Canvas canvas = new Canvas(arrow);
        canvas.drawPath(path, paint);
        canvas.drawRect(size * 0.4f, size * 0.1f, size * 0.6f, size * 0.5f, paint);
        textureIds[1] = loadTexture(gl, arrow);

        recycledTextures.clear();
        lock.lock();
        try {
            for (SinglePage page : pages) {
                page.invalidate(gl);
            }
        } finally {
            lock.unlock();
        }
        surfaceCreated = true;
    }

    private static int loadTexture(GL10 gl, Bitmap bitmap) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return ids[0];
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // One unit is one pixel in the plane of the resting pages
        float distance = 2f * Math.max(width, height);
        gl.glFrustumf(-width / 2f / distance, width / 2f / distance, -height / 2f / distance, height / 2f / distance, 1f, 3f * distance);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glTranslatef(0f, 0f, -distance);
        sizeChanged = false;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        boolean flipping = step();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        lock.lock();
        try {
            for (SinglePage page : pages) {
                if (page.hasBitmap()) {
                    page.loadTexture(gl);
                }
            }
            boolean drawing = flipping;
            for (SinglePage page : pages) {
                drawing |= page.animated;
            }
            if (drawing) {
                int current = transition.getCurrentViewIndex();
                for (SinglePage page : pages) {
                    if (Math.abs(page.index - current) <= 2 && (page.isText || page.hasTexture())) {
                        page.draw(gl);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        if (flipping) {
            surfaceView.requestRender();
        }
    }
}
