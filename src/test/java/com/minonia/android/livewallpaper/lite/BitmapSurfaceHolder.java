/*
 * Drives the wallpaper engine inside a JVM test. start() builds the engine on a Robolectric
 * service and feeds it the creation, size and visibility callbacks. From then on the engine draws
 * through lockCanvas() and unlockCanvasAndPost() into one shared bitmap. idle() and runTo()
 * advance the paused main looper's clock, and frames counts the posts, so runTo() relies on one
 * post per millisecond. Tests read pixels from bitmap afterwards.
 */
package com.minonia.android.livewallpaper.lite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import java.time.Duration;
import org.robolectric.Robolectric;

/**
 * Stands in for the surface that Android hands a wallpaper engine. Under Robolectric the engine's
 * own holder never gives a canvas (and sleeps about 100 ms of real time on each call), so this
 * holder's lockCanvas() gives a Canvas over a Bitmap of the surface's size; it counts the frames
 * posted. start() plays the system's part: it makes the engine as onCreateEngine() does and calls
 * its callbacks in the system's order.
 */
class BitmapSurfaceHolder implements SurfaceHolder {
  final Bitmap bitmap;
  GooNozomiWallPaperService.WallpaperEngine engine;
  /**
   * framesAreDrawnOnlyWhileVisible finds 12 after start() and 10 ms, so start() itself leaves this
   * at 2.
   */
  int frames;

  BitmapSurfaceHolder(int width, int height) {
    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
  }

  GooNozomiWallPaperService.WallpaperEngine start() {
    GooNozomiWallPaperService service = Robolectric.setupService(GooNozomiWallPaperService.class);
    // The anonymous subclass makes the engine's getSurfaceHolder() return this holder, so drawing
    // done through it lands in bitmap rather than in the engine's own holder.
    engine = service.new WallpaperEngine(service.getResources()) {
      @Override
      public SurfaceHolder getSurfaceHolder() {
        return BitmapSurfaceHolder.this;
      }
    };
    // Frames are posted from onSurfaceChanged on, the first by that call itself.
    engine.onCreate(this);
    engine.onSurfaceCreated(this);
    engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, bitmap.getWidth(), bitmap.getHeight());
    engine.onVisibilityChanged(true);
    return engine;
  }

  /** Lets time pass on the main looper; the engine draws one frame a millisecond. */
  void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Lets frames pass until the given frame, counted from the first, has been drawn. */
  void runTo(int frame) {
    // Right after start() frames is 2, so runTo(15) idles 13 ms and leaves frames at 15. This is
    // correct only while the engine is visible and drawing, since each millisecond is taken for
    // one frame.
    idle(frame - frames);
  }

  void touch(float y) {
    // Down event with both times 0 and x fixed at 0, so only y varies between taps.
    engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
  }

  /**
   * Each call wraps the same bitmap and nothing clears it, so whatever a frame does not repaint
   * stays from earlier frames.
   */
  @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
  @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
  /**
   * Posting only counts; the pixels are already in bitmap.
   */
  @Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
  @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
  @Override public Surface getSurface() { return null; }
  @Override public boolean isCreating() { return false; }
  /**
   * Callbacks are not kept, because start() and the tests call the engine's callbacks directly.
   */
  @Override public void addCallback(Callback callback) {}
  @Override public void removeCallback(Callback callback) {}
  @Override public void setType(int type) {}
  @Override public void setFixedSize(int width, int height) {}
  @Override public void setSizeFromLayout() {}
  @Override public void setFormat(int format) {}
  @Override public void setKeepScreenOn(boolean screenOn) {}
}
