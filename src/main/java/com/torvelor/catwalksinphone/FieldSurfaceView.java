/*
 * Animates a cat as a numbered sequence of drawable frames on a transparent SurfaceView placed
 * above other content. surfaceCreated computes a start time from the start option and launches a
 * DrawThread, which repeatedly locks the canvas and calls draw. draw clears the canvas, chooses a
 * frame from the elapsed time, decodes it by name and builds a matrix that places it along the
 * chosen edge for the current orientation. surfaceChanged sets the orientation and the frame name
 * prefix from the surface size. The setters must run before surfaceCreated so that the start
 * option and sound are in place.
 */
package com.torvelor.catwalksinphone;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class FieldSurfaceView extends SurfaceView implements SurfaceHolder.Callback {


    private DrawThread drawThread;
    SurfaceHolder holder;
    Resources resources;
    Matrix matrix;
    int startSeconds;
    int startMode;
    private long startTime;
    boolean isLandscape;
    private int catEdge = 0;
    /**
     * Filled by setSound and read only when soundPool is non-null.
     */
    private int[] soundIds;
    /**
     * 1.0 plus catSize percent, as set by setCatSize.
     */
    private float catScale = 0.0f;
    Context context;
    /**
     * Resource name prefix; surfaceChanged switches it between cat_ and low_cat_.
     */
    private String framePrefix = "cat_";
    Random random = new Random();
    SoundPool soundPool = null;
    boolean drawEnabled = true;
    /**
     * Start of the current pass through the frames, or -1 before the first frame after the start
     * time.
     */
    private long lastFrameTime = -1;
    /**
     * Index of the last frame decoded; draw decodes again only when the computed index differs.
     */
    int frameIndex = -1;
    Bitmap frameBitmap = null;
    /**
     * Flipped at the end of each pass, so alternate passes are drawn mirrored.
     */
    boolean mirrored = false;


    public class DrawThread extends Thread {
        /**
         * Volatile so that setRunning(false) from another thread is seen by the loop.
         */
        private volatile boolean running = false;

        public void setRunning(boolean Run) {
            running = Run;
            CatLog.log("FieldSurfaceView: DrawThread.setRunning() running is set to " + running);
        }

        @Override
        public void run() {
            Canvas canvas;
            while (running) {
                canvas = null;
                try {
                    canvas = holder.lockCanvas(null);
                    // continue still runs the finally block, which skips the unlock because canvas
                    // is null, and the loop tries again.
                    if (canvas == null)
                        continue;
                    synchronized (holder) {
                        draw(canvas);
                    }
                } finally {
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }

        }
    }


    public void setCatEdge(int catEdge) {
        this.catEdge = catEdge;
    }

    public void setCatSize(int catSize) {
        // For example, catSize 50 gives catScale 1.5, and 0 gives 1.0.
        this.catScale = 1.0f + catSize / 100.0f;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The canvas is cleared on every call, so everything outside the cat stays see-through,
        // including before the start time.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Nothing is drawn until the delayed start time is reached.
        if (System.currentTimeMillis() < startTime) {
            return;
        }
        if (lastFrameTime == -1) {
            lastFrameTime = System.currentTimeMillis();
        }
        // One frame per 50 ms; for example, 2.5 s after the pass began gives index 50.
        int idx = (int) (System.currentTimeMillis() - lastFrameTime) / 50;
        // After index 402 (403 frames, about 20 s) the pass restarts at 0 with mirroring flipped.
        if (idx > 402) {
            lastFrameTime = System.currentTimeMillis();
            mirrored = !mirrored;
            idx = 0;
        }

        // Keeps the index valid if the clock moves backwards.
        if (idx < 0) {
            idx = 0;
        }
        if (idx != frameIndex) {
            frameIndex = idx;
            if (soundPool != null) {
                // Frames 20, 200 and 353 each play one of the four sounds at random. Each plays
                // once per pass, because this block only runs when the index changes.
                if ((frameIndex == 20) || (frameIndex == 200) || (frameIndex == 353)) {
                    int value = random.nextInt(4);
                    soundPool.play(soundIds[value], 1, 1, 1, 0, 1);
                }
            }
            if ((frameIndex >= 0) && (frameIndex <= 402)) {
                // The resource name is the prefix plus the index, for example cat_42 or
                // low_cat_42. frameBitmap is replaced on every new index, and a null result means
                // nothing is drawn until a later frame decodes.
                int drawableId = resources.getIdentifier(framePrefix + frameIndex, "drawable", context.getPackageName());
                frameBitmap = BitmapFactory.decodeResource(resources, drawableId);
                if (frameBitmap != null) {

                    float fullWidth = getWidth();
                    float fullHeight = getHeight();

                    float zoom;
                    float realH;
                    float bitmapWidth = frameBitmap.getWidth();
                    float bitmapHeight = frameBitmap.getHeight();
                    matrix.reset();
                    if (mirrored) {
                        // The mirror is applied first, about the bitmap centre, so all later
                        // scaling and rotation act on the flipped image.
                        matrix.preScale(-1, 1, bitmapWidth / 2, bitmapHeight / 2);
                        if (catScale > 1.1) {
                            // For example, catScale 1.5 and bitmap width 200 give (int)(0.4 * 200)
                            // / 2 = 40 px of x offset, applied before the flip.
                            matrix.preTranslate((int) ((catScale - 1.1) * bitmapWidth) / 2, 0);
                        }
                    }
                    // catEdge selects the screen edge the cat is drawn along
                    if (isLandscape) {
                        // Edges 0 and 1 fit the bitmap width to the screen width times catScale.
                        // For example, a 1920x1080 screen with a 960x200 bitmap and catScale 1
                        // gives zoom 2, realH 400 and offset 680.
                        zoom = fullWidth / bitmapWidth;
                        zoom *= catScale;
                        realH = zoom * bitmapHeight;
                        float offset = fullHeight - realH;
                        switch (catEdge) {
                            case 0:
                                matrix.postScale(zoom, zoom);
                                // Edge 0 rests on the bottom: shifting down by offset brings the
                                // image's bottom to the screen's bottom.
                                matrix.postTranslate(0, offset);
                                break;
                            case 1:
                                // Edge 1 flips vertically. The negative scale puts the image above
                                // y=0, so shifting by its height places it upside down against the
                                // top edge.
                                matrix.postScale(zoom, -zoom);
                                matrix.postTranslate(0, zoom * bitmapHeight);

                                break;
                            case 2:
                                // Edges 2 and 3 fit the bitmap width to the screen height and
                                // stretch the other axis by 1.5, then rotate 90 degrees so the cat
                                // runs along a side.
                                zoom = fullHeight / bitmapWidth * catScale;
                                float zoom2 = zoom * 1.5f;
                                matrix.postScale(-zoom, -zoom2);

                                matrix.postRotate(90);
                                // Trace: after the two negative scales and the rotation, the image
                                // spans x 0..zoom2*bitmapHeight and y -zoom*bitmapWidth..0, so
                                // this shift puts it against the right edge, starting at the top.
                                matrix.postTranslate(fullWidth - zoom2 * bitmapHeight, zoom * bitmapWidth);
                                break;
                            case 3:
                                zoom = fullHeight / bitmapWidth * catScale;
                                zoom2 = zoom * 1.5f;

                                matrix.postScale(-zoom, zoom2);
                                matrix.postRotate(90);
                                // With a positive y scale, the rotated image lies at negative x,
                                // so shifting by zoom2*bitmapHeight puts it against the left edge.
                                matrix.postTranslate(zoom2 * bitmapHeight, zoom * bitmapWidth);

                                break;
                        }
                    } else {
                        zoom = fullHeight / bitmapWidth * catScale;
                        // realH holds the space left beside the cat, so fullWidth - realH on edge
                        // 0 equals zoom*bitmapHeight, the width of the rotated image.
                        realH = fullWidth - zoom * bitmapHeight;

                        switch (catEdge) {
                            case 0:
                                matrix.postScale(zoom, zoom);
                                matrix.postRotate(90);
                                // After the rotation the image lies at negative x, and shifting by
                                // its rotated width puts it against the left edge.
                                matrix.postTranslate(fullWidth - realH, 0);
                                break;
                            case 1:
                                matrix.postScale(zoom, -zoom);
                                matrix.postRotate(90);
                                // The negative y scale makes the rotated image land at positive x,
                                // so subtracting its width from the screen width puts it against
                                // the right edge.
                                matrix.postTranslate(fullWidth - (zoom * bitmapHeight), 0);
                                break;
                            case 2:
                                zoom = fullWidth / bitmapWidth * catScale;
                                float zoom2 = zoom * 1.5f;

                                matrix.postScale(zoom, zoom2);
                                // Portrait edge 2 is the bottom edge, with the height stretched by
                                // 1.5.
                                matrix.postTranslate(0, (fullHeight - zoom2 * bitmapHeight));
                                break;
                            case 3:
                                zoom = fullWidth / bitmapWidth * catScale;
                                zoom2 = zoom * 1.5f;

                                matrix.postScale(zoom, -zoom2);
                                // Portrait edge 3 is drawn upside down against the top edge.
                                matrix.postTranslate(0, ((zoom2 * bitmapHeight)));

                                break;
                        }
                    }
                }
            }
        }
        // Drawn even when the index did not change, reusing the matrix built for the last decoded
        // frame.
        if (frameBitmap != null) {
            canvas.drawBitmap(frameBitmap, matrix, null);
        }
    }


    public FieldSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public FieldSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Landscape means wider than tall; a square surface counts as portrait.
        isLandscape = width > height;
        // Surfaces of up to 563200 pixels use the low_cat_ frames. For example, 800x480 = 384000
        // picks low_cat_, and 1280x720 = 921600 picks cat_.
        if (width * height <= 563200) {
            framePrefix = "low_cat_";
        } else {
            framePrefix = "cat_";
        }
    }

    public void setStartOption(int startOption, int startDelay) {
        startMode = startOption;  //1 - start after 10 sec, 2 - start after N sec
        startSeconds = startDelay;
    }

    public void setSound(boolean isSound) {
        if (isSound) {
            // SoundPool.Builder exists from Lollipop on; older versions use the constructor with
            // the music stream.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(2)
                        .build();
            } else {// API < 21
                soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 1);
            }

            // Four ids, matching the random.nextInt(4) choice in draw.
            soundIds = new int[4];
            soundIds[0] = soundPool.load(context, R.raw.sound1, 1);
            soundIds[1] = soundPool.load(context, R.raw.sound2, 1);
            soundIds[2] = soundPool.load(context, R.raw.sound3, 1);
            soundIds[3] = soundPool.load(context, R.raw.sound4, 1);
        }

    }

    private void init(Context context) {
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        resources = context.getResources();
        // Puts the surface above its window so that, with the translucent format, the cleared
        // areas show what lies beneath.
        this.setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        matrix = new Matrix();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Start time counts from surface creation: mode 1 adds 10 s, mode 2 adds startSeconds, and
        // any other mode starts at once.
        startTime = System.currentTimeMillis();
        if (startMode == 1) { // start after 10 seconds
            startTime += 10000;
        } else if (startMode == 2) {
            startTime += startSeconds * 1000;
        }
        // A new thread is made for each surface, because a Thread that has finished cannot be
        // started again.
        drawThread = new DrawThread();
        drawThread.setRunning(true);
        drawThread.start();
    }


    /**
     * Only asks the thread to stop and does not wait; surfaceDestroyed does the join.
     */
    public void stopDrawingThread() {
        CatLog.log("FieldSurfaceView: stopDrawingThread() thread == null " + (drawThread == null));
        if (drawThread != null) {
            drawThread.setRunning(false);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        drawThread.setRunning(false);
        try {
            // Joining before returning keeps the thread from locking the canvas after the surface
            // is gone.
            drawThread.join();
        } catch (InterruptedException e) {
            // stop waiting and release the resources anyway
        }

        drawThread = null;
        // The pool is released here and only setSound makes a new one, so a later surface draws
        // without sound unless setSound runs again.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        System.gc();
    }


}
