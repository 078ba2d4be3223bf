/*
 * Produces resized copies of bitmaps, either from a file path or from an existing Bitmap, with
 * requested sizes given in density-independent units. The path variant first decodes with a square
 * sample size from getSampleSize. Both variants then scale to the box from calculateFitImage and
 * redraw the result into a fresh bitmap of the chosen config. Out-of-memory errors are caught and
 * turn into a null result.
 */
package jp.co.weltalin.android.yjtop2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import jp.co.weltalin.android.yjtop.YJAApplication;

public class ImageUtil {

    private static final String TAG = ImageUtil.class.getSimpleName();

    private static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public static Bitmap getResizeImage(String path, int reqWidth, int reqHeight, boolean isDpi) {
        return getResizeImage(path, reqWidth, reqHeight, isDpi, DEFAULT_BITMAP_CONFIG);
    }

    public static Bitmap getResizeImage(String path, int reqWidth, int reqHeight, boolean isDpi, Bitmap.Config bitmapConfig) {
        // Requested sizes are scaled by screen density, e.g. 100 x 50 at density 2.0 becomes 200 x
        // 100 pixels.
        float density = YJAApplication.getDensity();
        int width = (int) (reqWidth * density);
        int height = (int) (reqHeight * density);
        Bitmap result = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap sourceResult;
        try {
            int inSampleSize = getSampleSize(path, width, height, options);
            // Bitmap読み込み
            options.inJustDecodeBounds = false;
            // getSampleSize left inJustDecodeBounds true. It is reset above so this decode returns
            // pixels rather than only bounds.
            options.inSampleSize = inSampleSize;
            sourceResult = BitmapFactory.decodeFile(path, options);
            if (sourceResult == null) return null;
        } catch (OutOfMemoryError outOfMemoryError) {
            return result;
        }

        // Passing isScaleUp false keeps the aspect ratio. The decoded source is recycled
        // afterwards because the result is always a separate copy.
        Bitmap temp = getResizeImage(sourceResult, width, height, isDpi, bitmapConfig, false);
        if (!sourceResult.isRecycled()) {
            sourceResult.recycle();
        }
        if (temp != null) result = temp;

        return result;
    }

    public static Bitmap getResizeImage(Bitmap src, int reqWidth, int reqHeight, boolean isDpi) {
        float density = YJAApplication.getDensity();

        int width = (int) (reqWidth * density);
        int height = (int) (reqHeight * density);

        return getResizeImage(src, width, height, isDpi, DEFAULT_BITMAP_CONFIG, true);
    }

    public static Bitmap getResizeImage(Bitmap src, int reqWidth, int reqHeight, boolean isDpi, Bitmap.Config bitmapConfig, boolean isScaleUp) {

        Bitmap result = null;

        Point size = calculateFitImage(src.getWidth(), src.getHeight(), reqWidth, reqHeight, null, isScaleUp);

        Bitmap temp = null;
        try {
            // createScaledBitmap may return src itself when no scaling is needed. So temp is
            // recycled only when it is a different object, and the caller's bitmap is left alone.
            temp = Bitmap.createScaledBitmap(src, size.x, size.y, isDpi);
        } catch (OutOfMemoryError e) {
            return result;
        }

        Bitmap.Config usedConfig = bitmapConfig != null ? bitmapConfig : DEFAULT_BITMAP_CONFIG;

        try {
            result = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(), usedConfig);
        } catch (OutOfMemoryError e) {
            if (temp != src && !temp.isRecycled()) {
                temp.recycle();
            }
            return result;
        }
        // Drawing onto a new bitmap converts temp to usedConfig, which defaults to ARGB_8888 when
        // the config is null.
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(temp, 0, 0, null);
        if (temp != src) {
            temp.recycle();
        }
        return result;
    }

    /**
     * Bitmapを拡大縮小して指定枠内に収まるサイズにする. <br/>
     * isScaleUpがfalseの場合は比率を変えないようにする<br/>
     *
     * @param reqWidth 横幅(0:制限なし)
     * @param reqHeight 高さ(0:制限なし)
     * @param ret 結果
     *
     * @return Bitmapの幅と高さ
     */
    private static Point calculateFitImage(int srcWidth, int srcHeight, int reqWidth, int reqHeight, Point ret, boolean isScaleUp) {

        if (ret == null) {
            ret = new Point();
        }

        // A zero side is derived from the other to keep the aspect ratio: source 400x300 with
        // reqWidth 0 and reqHeight 150 gives width 200. Both zero keeps the source size.
        if (reqWidth == 0 && reqHeight == 0) {
            reqWidth = srcWidth;
            reqHeight = srcHeight;
        } else if (reqWidth == 0) {
            reqWidth = (int) (((double) reqHeight) / srcHeight * srcWidth);
        } else if (reqHeight == 0) {
            reqHeight = (int) (((double) reqWidth) / srcWidth * srcHeight);
        }
        // Without scale-up, the box shrinks to the smaller ratio: 400x300 into 200x200 gives
        // ratios 0.5 and 0.667, so the result is 200x150. With scale-up, the box size is used as
        // given.
        if (!isScaleUp && reqWidth != 0 && reqHeight != 0) {
            double ratioWidth = ((double) reqWidth) / (double) srcWidth;
            double ratioHeight = ((double) reqHeight) / (double) srcHeight;

            if (ratioWidth > ratioHeight) {
                // 幅の比率のほうが大きい場合は高さ基準
                reqWidth = (int) (ratioHeight * srcWidth);
            } else {
                // 高さの比率のほうが大きい場合は幅
                reqHeight = (int) (ratioWidth * srcHeight);
            }
        }
        ret.x = reqWidth;
        ret.y = reqHeight;

        return ret;
    }

    private static int getSampleSize(String path, float width, float height, BitmapFactory.Options options) {
        // Reads only the image bounds, then squares the floor of the square root of the larger
        // shrink ratio. For 1600x1200 into 200x200 the ratio is 8, the root is 2 and the sample is
        // 4. Ratios under 1 yield 0, which BitmapFactory treats as 1.
        options.inJustDecodeBounds = true;
        // 画像サイズのみ取得
        BitmapFactory.decodeFile(path, options);

        // リサイズ
        int inSampleSize = (int) Math.pow(
                Math.floor(
                        Math.sqrt((int) Math.max(
                                options.outWidth / width,
                                options.outHeight / height
                        ))
                ), 2);
        return inSampleSize;
    }
}
