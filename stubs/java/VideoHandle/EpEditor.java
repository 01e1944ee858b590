/*
 * Stand-in for EpMedia's EpEditor (VideoHandle). The FFmpeg editor is not rebuilt and this one does
 * not cut: exec copies the whole input to the output file on a worker thread, reports progress and
 * then success, or failure when the input cannot be read or the output written.
 */
package VideoHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class EpEditor {

    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void exec(final EpVideo epVideo, final OutputOption outputOption, final OnEditorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File in = new File(epVideo.getVideoPath());
                try (InputStream input = new FileInputStream(in);
                     OutputStream output = new FileOutputStream(outputOption.outPath)) {
                    long total = Math.max(in.length(), 1);
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = input.read(buffer)) != -1) {
                        output.write(buffer, 0, length);
                        done += length;
                        listener.onProgress(done * 100f / total);
                    }
                } catch (Exception e) {
                    listener.onFailure();
                    return;
                }
                listener.onSuccess();
            }
        }).start();
    }
}
