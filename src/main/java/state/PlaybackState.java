package state;

/**
 * Holding playback state
 */
public class PlaybackState {
    public String title = null;
    public String artist = null;
    public boolean muted = false;
    public String tag = null;
    public String source = null;
    /**
     * Always allocated with 18 entries, all zero at start.
     */
    public double[] spectrum = new double[18];
    public int width = 0;
    public int height = 0;
    public int offset = 0;
    public int length = 0;
    public boolean paused;
    /**
     * Render requests that MaskRenderer applies on its next frame: masks by path, steps as -1, 0
     * (none) or 1, switches as -1 (off), 0 (none) or 1 (on).
     */
    public String requestedMask = null;
    public String activeMask = null;
    public int effectStep = 0;
    public int filterStep = 0;
    public int headAnimation = 0;
    public int teethVisibility = 0;
    public boolean renderFlag = false;
    /**
     * The image to show (a bundled asset name when isDefaultImage, else a file uri), the one the
     * renderer holds, and a user image's landmarks.
     */
    public String image = null;
    public String loadedImage = null;
    public boolean isDefaultImage = false;
    public double[] landmarks = null;
    private float[] samples;

    public float[] getSamples() {
        return samples;
    }

    /**
     * The buffer only grows, so a shorter input leaves older values after its length. A null input
     * throws.
     */
    public void setSamples(float[] samples) {
        if (null == this.samples || this.samples.length < samples.length)
            this.samples = new float[samples.length];

        for(int i = 0; i< samples.length; i++)
            this.samples[i] = samples[i];
    }
}
