/*
 * Checks the wallpaper through BitmapSurfaceHolder. First, the manifest must expose exactly one
 * wallpaper service with its description and thumbnail. Then, by advancing frames and reading
 * pixels, the tests check the background cycle, fitting to a landscape surface, the cars sent by
 * touches, and when frames are posted. Timing rests on one frame per millisecond of looper time,
 * so each test names frames through runTo() and checks colours with assertColor(), which allows
 * for rounding.
 */
package com.minonia.android.livewallpaper.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GooNozomiWallPaperServiceTest {
  // The placeholders' colours (src/main/res/drawable): backgrounds in the engine's order, two cars.
  private static final int[] BACKGROUNDS = {0xffc82828, 0xff28a028, 0xff2828c8, 0xffc8a028,
      0xffa028a0, 0xff28a0a0, 0xff785028, 0xff5a5a5a, 0xffdc6ea0, 0xff3c641e};
  private static final int CAR0 = 0xffffff00;
  private static final int CAR1 = 0xff00ffff;

  /**
   * Portrait, 320 wide by 470 high; JUnit builds a new test instance per method, so no holder
   * state carries between tests.
   */
  private final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(320, 470);

  @Test
  public void pickerFindsTheWallpaperAndTheServiceMakesItsEngine() throws Exception {
    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    // GET_META_DATA is needed so that WallpaperInfo below can read the service's wallpaper
    // metadata.
    List<ResolveInfo> found = pm.queryIntentServices(
        new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
    assertEquals(1, found.size());
    assertEquals(GooNozomiWallPaperService.class.getName(), found.get(0).serviceInfo.name);
    assertEquals("android.permission.BIND_WALLPAPER", found.get(0).serviceInfo.permission);
    // WallpaperInfo parses the service's wallpaper XML and throws if it is missing or malformed,
    // hence throws Exception.
    WallpaperInfo info = new WallpaperInfo(RuntimeEnvironment.getApplication(), found.get(0));
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.description),
        info.loadDescription(pm));
    assertNotNull(info.loadThumbnail(pm));
    assertTrue(Robolectric.setupService(GooNozomiWallPaperService.class).onCreateEngine()
        instanceof GooNozomiWallPaperService.WallpaperEngine);
  }

  @Test
  public void backgroundsFadeInFromWhiteInTurnAndCoverAPortraitScreen() {
    holder.start();
    // Frame 2 (onSurfaceChanged drew frame 1): the first background under a wash of alpha 99.
    assertColor(washed(BACKGROUNDS[0], 99), 315, 460);
    for (int i = 0; i <= 10; i++) {
      // Each background lasts 601 frames, the first starting at frame 1, so background i begins at
      // 601*i+1 and its wash has cleared 100 frames later. At i = 10 it wraps back to
      // BACKGROUNDS[0].
      holder.runTo(601 * i + 101);
      assertColor(BACKGROUNDS[i % 10], 315, 460);
    }
    // 6611 is the last frame of the eleventh background (index 0); 6612 starts the twelfth, index
    // 1, under a full wash of 100.
    holder.runTo(601 * 11);
    assertColor(BACKGROUNDS[0], 315, 460);
    holder.runTo(601 * 11 + 1);
    assertColor(washed(BACKGROUNDS[1], 100), 315, 460);
  }

  @Test
  public void nextBackgroundIsFittedToALandscapeSurface() {
    BitmapSurfaceHolder landscape = new BitmapSurfaceHolder(470, 320);
    landscape.start();
    // 702 = 601 + 101: the second background with its wash just gone.
    landscape.runTo(702);
    // Shown whole: a 240x400 image on a 320 px high surface is 192 px wide; right of it, undrawn.
    assertEquals(BACKGROUNDS[1], landscape.bitmap.getPixel(191, 100));
    assertNotEquals(BACKGROUNDS[1], landscape.bitmap.getPixel(192, 100));
  }

  @Test
  public void touchSendsACarFromTheRightEdgeAndTheNextTouchTheNextCar() {
    holder.start();
    holder.touch(100);
    // Frame 3 draws the 48x24 car at (320, 100), each frame after it 10 px left and 1 px down.
    holder.runTo(15);
    assertColor(CAR0, 200 + 24, 112 + 12);
    // Touched at frame 15, so this car is first drawn at frame 16, and by frame 28 it is again 12
    // steps in, at (200, 312); it is still CAR0.
    holder.touch(300);
    holder.runTo(28);
    assertColor(CAR0, 200 + 24, 312 + 12);
    // The first car's old place no longer shows CAR0, so frames repaint it even though the shared
    // bitmap is never cleared.
    assertNotEquals(CAR0, holder.bitmap.getPixel(224, 124));
    holder.runTo(49);
    // Frame 49 is 33 steps in: corner (-10, 333), partly past the left edge, centre (14, 345).
    assertColor(CAR0, -10 + 24, 333 + 12);
    holder.runTo(50);
    // At frame 50 the corner would be (-20, 334), which still covers (14, 345), so a different
    // colour there means the car is no longer drawn.
    assertNotEquals(CAR0, holder.bitmap.getPixel(14, 345));
    // After that car has gone, the next touch sends CAR1 along the same path as the first car,
    // reaching (224, 124) by frame 63.
    holder.touch(100);
    holder.runTo(63);
    assertColor(CAR1, 224, 124);
  }

  @Test
  public void framesAreDrawnOnlyWhileVisible() {
    GooNozomiWallPaperService.WallpaperEngine engine = holder.start();
    // start() posted 2 frames, and 10 ms add 10.
    holder.idle(10);
    assertEquals(12, holder.frames);
    engine.onVisibilityChanged(false);
    holder.idle(1000);
    assertEquals(12, holder.frames);
    // While hidden, the offset change and the surface change together add two frames, and 1000 ms
    // of idling add none.
    engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -160, 0);
    engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
    holder.idle(1000);
    assertEquals(14, holder.frames);
    // 11 frames in 10 ms, one more than the ticks alone: 14 + 11 = 25.
    engine.onVisibilityChanged(true);
    holder.idle(10);
    assertEquals(25, holder.frames);
    // With the surface gone no frames come, even though the engine is still visible.
    engine.onSurfaceDestroyed(holder);
    holder.idle(1000);
    assertEquals(25, holder.frames);
    // Shown again with no surface, then destroyed: one more frame comes, and none over the
    // following 1000 ms.
    engine.onVisibilityChanged(true);
    engine.onDestroy();
    holder.idle(1000);
    assertEquals(26, holder.frames);
  }

  /**
   * Colour of white at the given alpha (0..255) laid over color, with each channel moving toward
   * 255 by alpha/255. Example: red 0xc8 = 200 with alpha 99 gives (200*156 + 255*99)/255 = 221,
   * the division truncating.
   */
  private static int washed(int color, int alpha) {
    int a = 255 - alpha;
    return Color.rgb((Color.red(color) * a + 255 * alpha) / 255,
        (Color.green(color) * a + 255 * alpha) / 255, (Color.blue(color) * a + 255 * alpha) / 255);
  }

  /** Each channel within 2 of the expected: the wash's blending rounds. */
  private void assertColor(int expected, int x, int y) {
    // The pixel's alpha is not compared, only its three colour channels.
    int actual = holder.bitmap.getPixel(x, y);
    String message = Integer.toHexString(expected) + " at " + x + "," + y + ": "
        + Integer.toHexString(actual);
    assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 2
        && Math.abs(Color.green(expected) - Color.green(actual)) <= 2
        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
  }
}
