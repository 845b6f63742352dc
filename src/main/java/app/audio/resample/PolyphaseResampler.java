package app.audio.resample;

import java.nio.FloatBuffer;

/**
 * Keeps overlap samples of history and lookahead between calls, and holds output that did not fit
 * until the next call.
 */
public class PolyphaseResampler
{
    private final double minFactor = 0.1;
    private final double maxFactor = 4;
    private final float gain = 1f;
    private final int zeroCrossings = 11;
    /**
     * Number of taps in transposed impulse response
     */
    private final int filterHalfLength;
    /**
     * Coeff. of sinc lowpass filter
     */
    private final float[] filterCoeffs;
    /**
     * Filter coeff differences
     */
    private final float[] filterDeltas;
    private final int bufferSize;

    /**
     * number of samples kept before and after the current input
     */
    private final int overlap;
    /**
     * input buffer
     */
    private final float[] inputBuffer;
    /**
     * current location in input buffer
     */
    private int inputPos;
    private int inputFill;
    /**
     * output buffer of size (bufferSize * maxFactor + 2)
     */
    private final float[] outputBuffer;
    private int pendingCount;
    private double timePos;

    public PolyphaseResampler()
    {
        // (11 - 1) * 4096 / 2 = 20480 entries: five zero crossings per wing at 4096 entries each.
        this.filterHalfLength = (this.zeroCrossings - 1) * 4096 / 2;

        // halfWindow is 6, so overlap = max(10 * 6 + 10, 6 + 10) = 70.
        double halfWindow = (zeroCrossings + 1) / 2.0;
        overlap = Math.max(
                (int)(Math.max(1.0, 10.0) * halfWindow + 10.0),
                (int)(halfWindow * Math.max(1.0, 0.25) + 10.0));

        // max(150, 4096), so bufferSize is 4096.
        bufferSize = Math.max(overlap * 2 + 10, 4096);
        double[] filt = new double[filterHalfLength];
        // Cutoff 0.45, Kaiser beta 6, 4096 entries per crossing; this spacing must match the 4096
        // used in interpolatePolyphase and in dh of resampleUp.
        SincFilters.designFilter(filt, filterHalfLength, 0.45, 6.0,
                4096);

        filterCoeffs = new float[filterHalfLength];
        filterDeltas = new float[filterHalfLength];
        for (int i = 0; i < filterHalfLength; i++)
        {
            filterCoeffs[i] = (float)filt[i];
        }
        for (int i = 0; i < filterHalfLength - 1; i++)
            filterDeltas[i] = filterCoeffs[i + 1] - filterCoeffs[i];
        // The last delta steps down to zero past the end of the table.
        filterDeltas[filterHalfLength - 1] = -filterCoeffs[filterHalfLength - 1];

        /**
         * Buffer for input
         * 
         */
        inputBuffer = new float[bufferSize + overlap];
        // The first overlap slots are zero history, so the first real input sample sits at index
        // overlap.
        inputPos = overlap;
        inputFill = overlap;
        /**
         * sized for the maxFactor and bufferSize
         * 
         */
        outputBuffer = new float[(int)(bufferSize * maxFactor + 2)];
        pendingCount = 0;
        timePos = overlap;
    }

    /**
     * Resamples the buffered input for factors below 1.
     *
     * @param in      The array containing the samples to re-sample.
     * @param out     The location in which to store the result.
     * @param factor  The re-sampling factor.
     * @param inSize  The amount of samples available in the input array.
     * @return The number of samples written to <code>out</code>.
     */
    private int resampleUp(float[] in, float[] out, double factor,
            int inSize, int Nwing, float gain, float[] filterCoeffsbuf,
            float[] filterDeltasBuf, boolean Interp)
    {
        double dh;
        int outSize = 0;

        double currentTime = timePos;
        /*
         * Compute reciprocal of Factor, the output sample period
         */
        double dt = 1.0 / factor;
        /*
         * Perform 1D convolution, being careful at end-points of input buffer
         */
        dh = Math.min(4096.0, factor * 4096.0);
        // Output times start at timePos and step by dt = 1/factor input samples; factor 2 yields
        // two outputs per input sample.
        while (currentTime < inSize + timePos)
        {
            // The left wing reads idx, idx-1, ... with phase; the right wing reads idx+1, idx+2,
            // ... with 1 - phase.
            double phase = currentTime - Math.floor(currentTime);
            int idx = (int)currentTime;
            out[outSize] = (SincFilters.interpolate(filterCoeffsbuf,
                    filterDeltasBuf, Nwing,
                    Interp, in,
                    idx, phase,
                    -1, dh) +
                    SincFilters.interpolate(filterCoeffsbuf, filterDeltasBuf, Nwing,
                            Interp, in,
                            idx + 1, 1.0 - phase,
                            1, dh)) * gain;
            outSize++;
            currentTime += dt;
        }
        // Keeps the fractional position so the next block continues on the same time grid.
        timePos = currentTime;
        return outSize;
    }

    /**
     * Resamples the buffered input for factors of 1 and above.
     *
     * @param in      The array containing the samples to re-sample.
     * @param out     The location in which to store the result.
     * @param factor  The re-sampling factor.
     * @param inSize  The amount of samples available in the input array.
     * @return The number of samples written to <code>out</code>.
     */
    private int resampleDown(float[] in, float[] out, double factor,
            int inSize, int Nwing, float gain, float[] filterCoeffsbuf,
            float[] filterDeltasBuf, boolean Interp)
    {
        int outSize = 0;

        double currentTime = timePos;
        /*
         * Compute reciprocal of Factor, the output sample period
         */
        double dt = 1.0 / factor;
        /*
         * Perform 1D convolution, being careful at end-points of input buffer
         */
        while (currentTime < inSize + timePos)
        {
            double phase = currentTime - Math.floor(currentTime);
            int idx = (int)currentTime;
            float v1 = SincFilters.interpolatePolyphase(
                    filterCoeffsbuf, filterDeltasBuf, Nwing,
                    Interp, in, idx, phase, -1);
            /*
             * Past sample has NEGATIVE index
             */
            float v2 = SincFilters.interpolatePolyphase(
                    filterCoeffsbuf, filterDeltasBuf, Nwing,
                    Interp, in, idx + 1, 1.0 - phase, 1);
            float v = v1 + v2;
            /*
             * Future sample has POSITIVE index
             */
            v *= gain;
            out[outSize] = v;
            outSize++;
            currentTime += dt;
        }
        timePos = currentTime;
        return outSize;
    }

    public ResampleResult resample(
            double factor, float[] input, int inputOffset, int inputLength,
            boolean lastBuffer, float[] output, int outputOffset, int outputLength)
    {
        // wrap sets position to the offset, so position minus offset below counts samples consumed
        // and produced.
        final FloatBuffer inputView = FloatBuffer.wrap(input, inputOffset, inputLength);
        final FloatBuffer outputView = FloatBuffer.wrap(output, outputOffset, outputLength);
        resampleBuffers(factor, inputView, lastBuffer, outputView);
        return new ResampleResult(inputView.position() - inputOffset, outputView.position() - outputOffset);
    }

    public boolean resampleBuffers(
            double factor, FloatBuffer input, boolean lastBuffer, FloatBuffer output)
    {
        return processStream(factor, new SampleStream() {
            @Override
            public void readInput(float[] buffer, int offset, int length) {
                input.get(buffer, offset, length);
            }
            @Override
            public void writeOutput(float[] buffer, int offset, int length) {
                output.put(buffer, offset, length);
            }
            @Override
            public int outputRemaining() {
                return output.remaining();
            }
            @Override
            public int inputRemaining() {
                return input.remaining();
            }
        }, lastBuffer);
    }

    public boolean processStream(double factor, SampleStream stream,
            boolean lastBuffer)
    {
        // Same bounds that size outputBuffer; a larger factor could overflow it.
        if (factor < minFactor || factor > maxFactor) {
            throw new IllegalArgumentException("factor " + factor
                    + " is not between minFactor=" + minFactor
                    + " and maxFactor=" + maxFactor);
        }
        int output_remaining = stream.outputRemaining();
        int input_remaining = stream.inputRemaining();
        int round = 0;
        float[] filterCoeffsbuf = filterCoeffs;
        float[] filterDeltasBuf = filterDeltas;
        float gainBuf = gain;
        int filterHalfLengthBuf = filterHalfLength;
        int output_tmp = 0;

        /*
         * before anything, give out what is left in the outputBuffer
         */
        if (pendingCount != 0)
        {
            output_tmp = output_remaining - round;
            if (output_tmp > 0)
            {
                output_tmp = Math.min(output_tmp, pendingCount);
                stream.writeOutput(outputBuffer, 0, output_tmp);
                round += output_tmp;
                // Shifts unwritten samples to the front so outputBuffer always begins with the
                // oldest pending sample.
                for (int j = 0; j < pendingCount - output_tmp; j++)
                    outputBuffer[j] = outputBuffer[j + output_tmp];
                pendingCount -= output_tmp;
            }
        }

        /*
         * if there is stuff left in the outputBuffer, skip
         */
        if (pendingCount != 0)
        {
            /*
             * true if nothing was written
             */
            return (round == 0);
        }

        // Scaled by factor below 1 to offset the stretched filter taking more taps; factor 0.5
        // halves the gain.
        float gainTmp = factor < 1.0d ? (float)(gainBuf * factor) : gainBuf;
        int im = 0;

        // Repeats only while every produced sample was written; leaves through the break once too
        // little input is buffered.
        do
        {
            /*
             * read into buffer pos inputFill amount of input_tmp.length
             * output
             */
            int readLen = Math.min(bufferSize - inputFill, input_remaining
                    - im);
            // readLen is 0 once input is used up; inputFill never exceeds bufferSize, leaving
            // overlap slots for the zero pad.
            stream.readInput(inputBuffer, inputFill, readLen);
            im += readLen;
            inputFill += readLen;

            /*
             * on the last buffer pad with zeros and keep one overlap,
             * otherwise keep two overlaps
             */
            int input_available;
            if (lastBuffer && im == input_remaining)
            {
                // On the final block the zeros stand in for future samples, so only one overlap of
                // lookahead is held back.
                input_available = inputFill - overlap;
                for (int j = 0; j < overlap; j++)
                    inputBuffer[inputFill + j] = 0.0f;
            }
            else
            {
                // Otherwise the last overlap samples are kept as lookahead for the right wing and
                // resampled next time.
                input_available = inputFill - overlap * 2;
            }

            /*
             * nothing to give out
             */
            if (input_available <= 0)
                break;

            int out_tmp;
            if (factor >= 1.0d)
            {
                out_tmp = resampleDown(inputBuffer, outputBuffer, factor,
                        input_available, filterHalfLengthBuf, gainTmp,
                        filterCoeffsbuf, filterDeltasBuf,
                        false);
            }
            else
            {
                out_tmp = resampleUp(inputBuffer, outputBuffer, factor,
                        input_available, filterHalfLengthBuf, gainTmp,
                        filterCoeffsbuf, filterDeltasBuf,
                        false);
            }
            /*
             * position pointers for next buffer
             */
            timePos -= input_available;
            inputPos += input_available;
            // Drops whole samples the time grid already passed so timePos ends in [overlap,
            // overlap + 1); 72.5 with overlap 70 drops 2 more and leaves 70.5.
            if ((int)timePos - overlap != 0)
            {
                input_available = (int)timePos - overlap;
                timePos -= input_available;
                inputPos += input_available;
            }

            // Moves the history and unprocessed samples to the front; inputPos then points at
            // overlap again.
            input_available = inputFill - (inputPos - overlap);
            for (int j = 0; j < input_available; j++)
                inputBuffer[j] = inputBuffer[inputPos - overlap + j];
            inputFill = input_available;
            inputPos = overlap;
            pendingCount = out_tmp;
            if (pendingCount != 0)
            {
                /*
                 * if there is some space left in the output buffer
                 */
                output_tmp = output_remaining - round;
                if (output_tmp > 0)
                {
                    output_tmp = Math.min(output_tmp, pendingCount);
                    stream.writeOutput(outputBuffer, 0,
                            output_tmp);
                    round += output_tmp;
                    for (int j = 0; j < pendingCount - output_tmp; j++)
                        outputBuffer[j] = outputBuffer[j +
                                output_tmp];
                    pendingCount -= output_tmp;
                }
            }
            /*
             * can go on if owb empty
             */
        } while (pendingCount == 0);
        // True only when this call neither read input nor wrote output.
        return (im == 0 && round == 0);
    }

    /**
     * Sample counts read from input and written to output in one call.
     */
    public static class ResampleResult {

        public final int consumed;
        public final int produced;

        public ResampleResult(int consumed, int produced)
        {
            this.consumed = consumed;
            this.produced = produced;
        }
    }

}
