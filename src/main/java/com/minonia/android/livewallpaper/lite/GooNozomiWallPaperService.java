/*
 * Runs a live wallpaper that cycles through ten background images, fading each one in from a white
 * overlay, and lets a tap send a car image drifting across the screen. The service creates one
 * engine per wallpaper instance. Every lifecycle callback that needs a redraw calls drawFrame,
 * which draws one frame and reposts itself on the shared handler while the engine is visible.
 * Frame-to-frame state (image indices, fade counter, car position, visible flag) lives in engine
 * fields that only drawFrame and the callbacks touch.
 */
package com.minonia.android.livewallpaper.lite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class GooNozomiWallPaperService extends WallpaperService {

  /**
   * Shared by every engine of this service; drawRunnable runs on the thread whose looper this
   * Handler was bound to at construction.
   */
  private final Handler mHandler = new Handler();

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
}

  @Override
  public Engine onCreateEngine() {
    return new WallpaperEngine(getResources());
  }

  public class WallpaperEngine extends Engine {

    private int[] ids = new int[10];
    private int idx     = 0;
    private int[] cids = new int[10];
    private int cidx   = 0;
    /**
     * Car position in pixels; vx and vy move it 10 px left and 1 px down per frame.
     */
    private int px     = 400;
    private int py     = 0;
    private int vx     = -10;
    private int vy     = 1;
    private Bitmap bitmap;
    private Bitmap carImage;
    private Rect   dst;
    private Rect   src;
    private int frameDelay = 1;
    /**
     * Counts down once per frame: positive values are the white overlay's alpha, and the image
     * switches once it drops below -500, so each image shows for 601 frames (100 down to -500).
     */
    private int fadeAlpha  = 100;
    private boolean showCar;
    private boolean visible;
    private final Runnable drawRunnable = new Runnable() {
      public void run() {
        drawFrame();
      }
    };
    private int width;
    private int height;

    /**
     * Decodes the first background and car, then sizes dst from the default display, since no
     * surface size is known yet.
     */
    public WallpaperEngine(Resources r) {
      this.ids[0] = R.drawable.goo3;
      this.ids[1] = R.drawable.goo5;
      this.ids[2] = R.drawable.goo7;
      this.ids[3] = R.drawable.goo8;
      this.ids[4] = R.drawable.goo10;
      this.ids[5] = R.drawable.goo13;
      this.ids[6] = R.drawable.goo23;
      this.ids[7] = R.drawable.goo27;
      this.ids[8] = R.drawable.goo33;
      this.ids[9] = R.drawable.goo37;
      this.cids[0] = R.drawable.car0;
      this.cids[1] = R.drawable.car1;
      this.cids[2] = R.drawable.car2;
      this.cids[3] = R.drawable.car3;
      this.cids[4] = R.drawable.car4;
      this.cids[5] = R.drawable.car5;
      this.cids[6] = R.drawable.car6;
      this.cids[7] = R.drawable.car7;
      this.cids[8] = R.drawable.car8;
      this.cids[9] = R.drawable.car9;
      this.bitmap = BitmapFactory.decodeResource(r, ids[idx]);
      this.carImage = BitmapFactory.decodeResource(r, cids[cidx]);
      int w = this.bitmap.getWidth();
      int h = this.bitmap.getHeight();
      src = new Rect(0, 0, w, h);

      WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
      Display disp=wm.getDefaultDisplay();
      this.width  = disp.getWidth();
      this.height = disp.getHeight();

      // In portrait dst covers the screen, in landscape it fits inside it, keeping the image's
      // aspect ratio and anchored at the top-left; for an 800x480 screen and a 600x800 image the
      // landscape branch gives 360x480.
      if(this.width < this.height) {
        if(this.height * w < h * this.width) {
          this.dst = new Rect(0, 0, this.width, this.width * h / w);
        } else {
          this.dst = new Rect(0, 0, this.height * w / h, height);
        }
      } else {
        if(this.width * h > w * this.height) {
          this.dst = new Rect(0, 0, this.height * w / h, height);
        } else {
          this.dst = new Rect(0, 0, this.width, this.width * h / w);
        }
      }
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
      super.onCreate(surfaceHolder);
      // Without this, onTouchEvent would never be called and the car could not appear.
      setTouchEventsEnabled(true);
    }

    @Override
    public void onDestroy() {
      super.onDestroy();
      // Drops any pending frame so drawRunnable cannot run after the engine is gone.
      mHandler.removeCallbacks(drawRunnable);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
      // Must be set before drawFrame so that its final check reposts the loop.
      this.visible = visible;
      if (visible) {
        drawFrame();
      } else {
        mHandler.removeCallbacks(drawRunnable);
      }
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
      super.onSurfaceCreated(holder);
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      super.onSurfaceChanged(holder, format, width, height);
      this.width  = width;
      this.height = height;
      drawFrame();
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
      super.onSurfaceDestroyed(holder);
      // Clearing visible stops a later drawFrame call from reposting itself.
      this.visible = false;
      mHandler.removeCallbacks(drawRunnable);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
      drawFrame();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A tap restarts the car at the right edge at the touch height, even if a car is
            // already moving.
            this.px = this.width;
            this.py = (int) event.getY();
            this.showCar = true;
            break;
        }
    }

    private void drawFrame() {
      final SurfaceHolder holder = getSurfaceHolder();
      Canvas c = null;
      try {
        c = holder.lockCanvas();
        if (c != null) {
          if(this.fadeAlpha < -500) {
            this.fadeAlpha = 100;
            this.idx++;
            // Wraps back to the first image after the tenth.
            if(this.idx == this.ids.length) {
              this.idx = 0;
            }
            this.bitmap = BitmapFactory.decodeResource(getResources(), ids[this.idx]);
            int w = this.bitmap.getWidth();
            int h = this.bitmap.getHeight();
            src = new Rect(0, 0, w, h);

            // dst is only recomputed here, so a surface size change takes effect on the next
            // image. For a 480x800 screen and a 600x800 image, dst becomes 600x800.
            if(this.width < this.height) {
              if(this.height * w < h * this.width) {
                this.dst = new Rect(0, 0, this.width, this.width * h / w);
              } else {
                this.dst = new Rect(0, 0, this.height * w / h, height);
              }
            } else {
              if(this.width * h > w * this.height) {
                this.dst = new Rect(0, 0, this.height * w / h, height);
              } else {
                this.dst = new Rect(0, 0, this.width, this.width * h / w);
              }
            }
          }

          c.drawBitmap(bitmap, src, dst, null);

          if(this.fadeAlpha > 0) {
            // Alpha 100 of 255 gives a faint white wash that thins each frame and disappears after
            // 100 frames.
            c.drawColor(Color.argb(this.fadeAlpha, 255, 255, 255));
          }
          this.fadeAlpha--;

          if(this.showCar) {
            c.drawBitmap(carImage, px, py, null);
            // The test runs after drawing, so the frame that crosses the edge is still drawn; the
            // next car image is then loaded for the following tap.
            if(px < 0 || this.height < py) {
              this.showCar = false;
              this.cidx++;
              if(this.cidx == this.cids.length) {
                this.cidx = 0;
              }
              this.carImage = BitmapFactory.decodeResource(getResources(), cids[this.cidx]);
            }
            px += vx;
            py += vy;
          }
        }
      } finally {
        if (c != null) holder.unlockCanvasAndPost(c);
      }
      // Several callbacks call drawFrame directly; removing before posting keeps at most one
      // pending frame, so the loop never runs twice as fast.
      mHandler.removeCallbacks(drawRunnable);
      if (this.visible) {
        mHandler.postDelayed(drawRunnable, this.frameDelay);
      }
    }
  }
}
