/*
 * Robolectric tests that render and measure the app's custom views and check the wallpaper
 * engine's bitmap, the gradient's colours, the splash's aspect and the zoom preview's height. The
 * measure helper gives each view an exact width and, when the height is 0, lets the view choose
 * its own height. The After hook closes every screen opened through Phone so their timers stop
 * between tests.
 */
package com.torvelor.catwalksinphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvelor.catwalksinphone.a.DeviceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @After
    public void closeScreens() {
        Phone.closeAll();
    }

    private static void measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, height == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** The paint dithers: each channel may be off by a little. */
    private static void assertNearColor(int expected, int actual) {
        // Shifts 0, 8, 16 and 24 take the blue, green, red and alpha bytes in turn, each allowed
        // to differ by up to 3.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals((expected >>> shift) & 0xFF, (actual >>> shift) & 0xFF, 3);
        }
    }

    @Test
    public void wallpaperEngineScalesTheWallPictureToItsSurface() throws Exception {
        WallpaperService.Engine engine = Robolectric.setupService(CatWallpaperService.class).onCreateEngine();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 200, 300);
        engine.onVisibilityChanged(true);
        // The engine's bitmap field is private, so it is read by reflection.
        Field field = engine.getClass().getDeclaredField("bitmap");
        field.setAccessible(true);
        Bitmap wall = (Bitmap) field.get(engine);
        assertEquals(200, wall.getWidth());
        assertEquals(300, wall.getHeight());
        // Two shadow steps: the scaled bitmap was created from another bitmap, and that one was
        // decoded from R.drawable.wall.
        assertEquals(R.drawable.wall, shadowOf(shadowOf(wall).getCreatedFromBitmap()).getCreatedFromResId());
        // a new height, or a surface made again at the same size, loads the picture again
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 200, 400);
        assertEquals(400, ((Bitmap) field.get(engine)).getHeight());
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 200, 400);
        assertEquals(400, ((Bitmap) field.get(engine)).getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gradientViewDrawsARadialGradientFromItsAttributes() {
        ViewGroup loading = (ViewGroup) LayoutInflater.from(Phone.context()).inflate(R.layout.activity_loading, null);
        GradientView gradient = (GradientView) loading.getChildAt(0);
        measure(gradient, 100, 200);
        Bitmap drawn = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        gradient.draw(new Canvas(drawn));
        // startColor at the centre (0.5, 0.4), endColor past the radius (0.8 of the width)
        assertNearColor(0xFF6B4A35, drawn.getPixel(50, 80));
        // The pixel (0, 199) is about 129 px from the centre at (50, 80), since sqrt(50² + 119²) ≈
        // 129, which is past the 80 px radius, so it shows endColor.
        assertNearColor(Phone.context().getResources().getColor(R.color.mainmenu_back), drawn.getPixel(0, 199));
    }

    @Test
    public void splashKeepsItsAspectAndZoomPreviewFitsTheCatAtScreenSize() {
        View splash = LayoutInflater.from(Phone.context()).inflate(R.layout.activity_loading, null).findViewById(R.id.iv_splash);
        measure(splash, 160, 0);
        // A measured height of 160 for a width of 160 means the splash keeps a 1:1 picture aspect.
        assertEquals(160, splash.getMeasuredHeight());

        MainActivity activity = Phone.open(MainActivity.class, null);
        // Passing null as the clicked view opens the settings panel that holds the zoom preview.
        activity.onClickSettings(null);
        AnimalZoomPreview preview = (AnimalZoomPreview) activity.findViewById(R.id.iv_zoomPreview);
        int[] screen = DeviceHelper.getScreenSize(activity);
        measure(preview, 300, 0);
        // the cat frame drawn as wide as the screen's long side, in a view one and a half frames high
        assertEquals((int) ((float) Math.max(screen[0], screen[1]) / preview.bitmapWidth * 1.5f * preview.bitmapHeight),
                preview.getMeasuredHeight());
    }
}
