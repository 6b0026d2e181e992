/*
 * Decodes an image file into a bitmap sized for a frame off the main thread, and reports progress
 * and the result to a listener. with() builds a task that holds the file, the frame size and a
 * caller-chosen position, and load() stores the listener and runs the task on the given executor.
 * The background step reads the image bounds. It then either subsamples while decoding or decodes
 * in full and scales, recording an error text on each failure path. Progress and completion reach
 * the listener on the main thread, tagged with the position.
 */
package ru.pelraro.mrgservice.showcase.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.utils.MRGSImageUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BitmapLoaderUtils {

    @NonNull
    public static BitmapLoaderTask with(@NonNull File file, int frame_width, int frame_height, int position) {

        return new BitmapLoaderTaskImpl(file, frame_width, frame_height, position);
    }

    public interface BitmapLoaderListener {
        void onLoadProgress(int position, int progress);
        void onLoadComplete(@Nullable Bitmap bitmap, String path, int position, @NonNull String error);
    }

    private static class BitmapLoaderTaskImpl extends AsyncTask<String, Integer, Bitmap> implements BitmapLoaderTask {

        /**
         * Echoed back in every callback so one listener can tell several loads apart.
         */
        public int position;
        public BitmapLoaderListener listener;
        private File source;
        /**
         * Set by whichever failure path in doInBackground stops the load, then handed to
         * onLoadComplete.
         */
        private String errorMessage;
        public int width;
        public int height;

        private BitmapLoaderTaskImpl(@NonNull File file, int frame_width, int frame_height, int loaderPosition) {
            this.source = file;
            this.width = frame_width;
            this.height = frame_height;
            this.position = loaderPosition;
        }


        @NonNull
        private Rect getBitmapSize(@NonNull File file) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the header for width and height without allocating pixels; an
                // unreadable file leaves both at -1, which doInBackground rejects.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                return new Rect(0, 0, options.outWidth, options.outHeight);

            } catch (Throwable e) {
                MRGSLog.error("MRGSAdvertising can not get bitmap size " + source.getAbsolutePath());
            }
            return new Rect(0, 0, 0, 0);
        }

        private Bitmap getScaledBitmap(@NonNull InputStream stream, int scale) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // inSampleSize shrinks each side by about the scale while decoding, so 2000x1000
                // at 2 gives about 1000x500, and RGB_565 uses two bytes per pixel instead of four.
                options.inSampleSize = scale;
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    options.inPurgeable = true;
                }

                return BitmapFactory.decodeStream(stream, null, options);

            } catch (Throwable e) {
                MRGSLog.error("MRGSAdvertising can not get scaled bitmap " + source.getAbsolutePath());
            }
            return null;
        }

        private Bitmap getBitmap(InputStream stream) {
            if (stream != null) {
                return BitmapFactory.decodeStream(stream);
            } else {
                MRGSLog.error("MRGSAdvertising can not open bitmap file. File is not exists at path: " + source.getAbsolutePath());
            }
            return null;
        }

        @Override
        public void load(@NonNull Executor executor, @NonNull BitmapLoaderListener listener) {

            this.listener = listener;
            // The progress and completion callbacks read this listener, so it is stored before the
            // task starts.
            this.executeOnExecutor(executor);
        }

        @Override
        protected Bitmap doInBackground(final String... uri) {

            // A task cancelled before it runs does no file work.
            if (isCancelled()) {
                return null;
            }
            publishProgress(0);

            long maxMemory = Runtime.getRuntime().maxMemory();
            publishProgress(10);

            Rect bitmapSize = getBitmapSize(source);

            // Zero comes from the fallback Rect when reading bounds threw, and a negative value
            // from a file the decoder could not read.
            if (bitmapSize.width() <= 0 || bitmapSize.height() <= 0) {
                errorMessage = "Can not get image size at path: " + source.getAbsolutePath();
                return null;
            }

            Bitmap scaledBitmap = null;

            try (InputStream bufferedStream = new BufferedInputStream(new FileInputStream(source))) {
                bufferedStream.mark(Integer.MAX_VALUE);

                bufferedStream.reset();

                // The factor is truncated to an int and also serves as inSampleSize below.
                int scale = (int) MRGSImageUtils.getScaleFactor(bitmapSize.width(), bitmapSize.height(), width, height);

                // Decode at full size only with enough heap and little downscaling; otherwise subsample while decoding
                if (maxMemory < 68000000L || scale >= 2) {
                    publishProgress(20);
                    scaledBitmap = getScaledBitmap(bufferedStream, scale);

                    bufferedStream.close();

                    if (scaledBitmap == null) {
                        errorMessage = "prescaled bitmap is null at path: " + source.getAbsolutePath();
                    }
                    return scaledBitmap;
                }

                publishProgress(30);

                Bitmap bitmap = getBitmap(bufferedStream);

                bufferedStream.close();

                if (bitmap != null) {
                    publishProgress(40);
                    // The full-size bitmap is passed to scaleBitmap to fit the frame, and a null
                    // result is reported through errorMessage rather than thrown.
                    scaledBitmap = MRGSImageUtils.scaleBitmap(bitmap, width, height, true).orElse(null);
                    if (scaledBitmap == null) {
                        errorMessage = "after scaleBitmap is null at path: " + source.getAbsolutePath();
                    }
                } else {
                    errorMessage = "getBitmap is null at path: " + source.getAbsolutePath();
                }
                return scaledBitmap;

            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError from decoding or scaling is caught, so the load ends with
                // progress 50 and an error text instead of failing the worker thread.
                publishProgress(50);
                System.gc();
                errorMessage = "Out of memory for image at path: " + source.getAbsolutePath();

            } catch (IOException e) {
                errorMessage = "Error resetting input stream: " + source.getAbsolutePath();
            }

            return scaledBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task never reports completion, so listeners get no onLoadComplete after
            // cancel.
            if (!isCancelled() && listener != null) {
                listener.onLoadComplete(bitmap, source.getAbsolutePath(), position, errorMessage);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            if (listener != null) {
                // Only the first value is forwarded; doInBackground publishes one value at a time,
                // stepping through 0, 10, 20, 30, 40 or 50 depending on the path taken.
                listener.onLoadProgress(position, progress[0]);
            }
        }
    }

    public interface BitmapLoaderTask {

        void load(@NonNull Executor executor, @NonNull BitmapLoaderListener listener);
        /**
         * This matches AsyncTask.cancel, so the task implementation satisfies it without its own
         * override.
         */
        boolean cancel(boolean mayInterruptIfRunning);
    }



}
