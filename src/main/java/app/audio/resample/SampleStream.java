package app.audio.resample;

/**
 * A sample stream provides input and output samples
 *
 */
interface SampleStream
{

    void writeOutput(float[] buffer, int offset, int length);

    void readInput(float[] buffer, int offset, int length);

    /**
     *
     * @return remaining samples to write before is full
     */
    int outputRemaining();

    /**
     * Samples still available to read from the input.
     */
    int inputRemaining();

}
