// Stand-in for android-gif-drawable's GifDrawable: shows the GIF's first frame only, so start,
// stop and seekToFrame have no further frames to play; start and seekToFrame redraw it.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class GifDrawable extends Drawable {
    private final Bitmap mFrame;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * An undecodable resource leaves mFrame null here, so nothing draws and the intrinsic sizes
     * are -1, where the library's constructor throws an IOException.
     */
    public GifDrawable(Resources res, int id) {
        mFrame = BitmapFactory.decodeResource(res, id);
    }

    public void start() {
        invalidateSelf();
    }

    public void stop() {
    }

    public void seekToFrame(int frameIndex) {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mFrame != null)
            canvas.drawBitmap(mFrame, null, getBounds(), mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mFrame == null ? -1 : mFrame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mFrame == null ? -1 : mFrame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
