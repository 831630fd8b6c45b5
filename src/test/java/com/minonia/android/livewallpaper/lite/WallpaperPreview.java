/*
 * Saves three stages of one run as PNGs: the opening white wash, a car some frames after a touch,
 * and the first frame of the second background. Each file name is printed with the frame count at
 * the time of writing, so the pictures can be matched to frames.
 */
package com.minonia.android.livewallpaper.lite;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the wallpaper as Android would, with Robolectric as the host and a Bitmap as the
 * surface (see BitmapSurfaceHolder), and writes what it draws to target/preview/. Asserts nothing.
 * Run it with: mvn -B test -Dtest=WallpaperPreview
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreview {
  /**
   * Relative to the working directory of the test run.
   */
  private final File dir = new File("target/preview");

  @Test
  public void preview() throws IOException {
    dir.mkdirs();
    BitmapSurfaceHolder holder = new BitmapSurfaceHolder(320, 470);
    holder.start();
    write(holder, "1-wash.png");
    holder.touch(150);
    // The car was sent at frame 2, so at frame 20 it is 17 steps in, with its corner near (150,
    // 167).
    holder.runTo(20);
    write(holder, "2-car.png");
    // 602 = 601 + 1, the first frame of the second background, still under a full wash.
    holder.runTo(602);
    write(holder, "3-next-background.png");
  }

  private void write(BitmapSurfaceHolder holder, String name) throws IOException {
    try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
      // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the file
      // even if compress throws.
      holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("wrote " + new File(dir, name) + " (frame " + holder.frames + ")");
  }
}
