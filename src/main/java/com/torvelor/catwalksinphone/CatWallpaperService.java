/*
 * Live wallpaper that fills the surface with the wall drawable, scaled to the exact surface size.
 * Each engine reloads the bitmap when the surface size changes or the bitmap has been dropped, and
 * redraws it when the wallpaper becomes visible. A lock keeps a draw from reading the bitmap while
 * a reload replaces it. Loading first decodes at a reduced sample size, then scales to the target.
 */
package com.torvelor.catwalksinphone;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class CatWallpaperService extends WallpaperService {

    private class WallpaperEngine extends Engine {
        private int width;
        private int height;
        private Bitmap bitmap;
        /**
         * Guards bitmap between reloadBitmap, which replaces it, and drawFrame, which reads it.
         */
        private Object lock = new Object();
        private int drawIndex;

        public WallpaperEngine() {
            super();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Only becoming visible redraws; becoming hidden does nothing.
                drawFrame();
            }
        }


        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // drop the bitmap so it can be collected
            bitmap = null;
            System.gc();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // remember the new size and load the bitmap for it if the size changed or it is not loaded yet
            if ((width > 0) && (height > 0)) {
                // After onSurfaceDestroyed nulls the bitmap, a later change with the same size
                // still reloads because bitmap is null.
                if ((this.width != width) || (this.height != height) || (bitmap == null)) {
                    this.width = width;
                    this.height = height;
                    reloadBitmap(drawIndex);
                }
            }
            super.onSurfaceChanged(holder, format, width, height);
        }

        private void drawFrame() {
            // Let's get the canvas
            Canvas c = null;
            final SurfaceHolder holder = getSurfaceHolder();
            try {
                // lockCanvas can return null when the surface is not ready; the finally block only
                // posts a canvas that was actually locked.
                c = holder.lockCanvas();
                synchronized (lock) {
                    // With no bitmap loaded, the locked canvas is posted without drawing on it.
                    if ((c != null) && (bitmap != null)) {
                        c.drawBitmap(bitmap, 0, 0, null);
                    }
                }
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }

        private void reloadBitmap(int drawIndex) {
            synchronized (lock) {
                bitmap = loadScaledBitmap(getResources(), R.drawable.wall, width, height);
            }
            // Called outside the lock, because drawFrame takes the lock itself.
            drawFrame();
        }
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }


    /**
     * createScaledBitmap stretches to exactly the target width and height, so the drawable's
     * aspect ratio is not kept.
     */
    public static Bitmap loadScaledBitmap(Resources resources, int drawableId, int targetWidth, int targetHeight) {
        // decode a subsampled bitmap
        Bitmap bitmap = decodeSampled(resources, drawableId, targetWidth, targetHeight);
        // resize the bitmap to be sure it fits the target size
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    private static Bitmap decodeSampled(Resources resources, int drawableId, int targetWidth, int targetHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, drawableId, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, targetWidth, targetHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, drawableId, options);
    }

    /**
     * Returns 1 when the image already fits. Otherwise it divides the shorter image side by the
     * matching target side and rounds. For example, a 2000x1000 image with a 1080x540 target takes
     * the width > height branch: 1000/540 = 1.85, which rounds to 2.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if ((height > targetHeight) || (width > targetWidth)) {
            if (width > height) {
                inSampleSize = Math.round((float) height / targetHeight);
            } else {
                inSampleSize = Math.round((float) width / targetWidth);
            }
        }
        return inSampleSize;
    }

}
