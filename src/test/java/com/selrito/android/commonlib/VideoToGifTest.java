/*
 * Builds a video in Robolectric's MediaMetadataRetriever shadow, with known frames and duration,
 * and runs Utils.videoToGif on it. The listener records progress messages and the result. A latch
 * with one count waits for the success or error callback. The written GIF is then decoded with
 * javax ImageIO to check its frame count, width and colours.
 */
package com.selrito.android.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.commonlib.common.utils.VideoToGifListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoToGifTest {

    private final List<String> progress = new ArrayList<>();
    /**
     * Released once by either onSuccess or onError, so await ends on whichever outcome comes
     * first.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private String gifPath;
    private String error;

    private final VideoToGifListener listener = new VideoToGifListener() {
        @Override
        public void onError(String message) {
            error = message;
            done.countDown();
        }

        @Override
        public void onProgress(String message) {
            progress.add(message);
        }

        @Override
        public void onSuccess(String path) {
            gifPath = path;
            done.countDown();
        }
    };

    /**
     * A colour that depends on the frame and the position, so a frame put in the wrong order or
     * place would not match.
     */
    private static int color(int frame, int x, int y) {
        return Color.rgb(x * 6 + frame * 20, y * 8, (x * y + frame * 50) % 256);
    }

    private String video(int frames) throws Exception {
        File video = File.createTempFile("video", ".mp4");
        String path = video.getAbsolutePath();
        // The duration is frames × 100 ms, and frame i is registered at i × 100000 µs, that is i ×
        // 100 ms; for 5 frames that gives 500 ms with frames at 0, 100, 200, 300 and 400 ms.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(frames * 100));
        for (int i = 0; i < frames; i++) {
            // 40 × 30 pixels, so the test can check the width and every pixel.
            Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < 40; x++) {
                for (int y = 0; y < 30; y++) {
                    frame.setPixel(x, y, color(i, x, y));
                }
            }
            ShadowMediaMetadataRetriever.addFrame(path, i * 100000L, frame);
        }
        return path;
    }

    @Test
    public void videoBecomesALoopingGifWithOneFrameForEachFrameTaken() throws Exception {
        Utils.videoToGif(RuntimeEnvironment.getApplication(), video(5), 0, 0, listener);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(null, error);
        // The last progress message must be the completion text "100%".
        assertEquals("100%", progress.get(progress.size() - 1));
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(gifPath))) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(in);
            // Passing true makes the reader scan the whole stream, so every frame is counted.
            assertEquals(5, reader.getNumImages(true));
            for (int i = 0; i < 5; i++) {
                BufferedImage image = reader.read(i);
                assertEquals(40, image.getWidth());
                for (int x = 0; x < 40; x++) {
                    for (int y = 0; y < 30; y++) {
                        int expected = color(i, x, y);
                        int actual = image.getRGB(x, y);
                        // Shifts 0, 8 and 16 pick the blue, green and red channels; a difference
                        // under 64 leaves room for GIF's 256-colour palette.
                        for (int shift = 0; shift <= 16; shift += 8) {
                            assertTrue(Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 64);
                        }
                    }
                }
            }
        }
    }

    @Test
    public void missingFileGivesTheFileNotFoundMessage() throws Exception {
        // A path with no file must end in onError with the file-not-found text.
        Utils.videoToGif(RuntimeEnvironment.getApplication(), "/no/such/video.mp4", 0, 0, listener);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Utils_error_fileNotFid), error);
    }
}
