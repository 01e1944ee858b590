/*
 * Stand-in for EpMedia's EpVideo (VideoHandle), an FFmpeg-based editor that no registry serves:
 * it only keeps the input and the clip range.
 */
package VideoHandle;

public class EpVideo {

    private final String videoPath;
    private float clipStart = -1;
    private float clipEnd = -1;

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Stored only, since nothing reads it; EpEditor.exec never cuts, unlike EpMedia's clip.
     */
    public EpVideo clip(float start, float end) {
        clipStart = start;
        clipEnd = end;
        return this;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
