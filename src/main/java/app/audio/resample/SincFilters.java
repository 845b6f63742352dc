package app.audio.resample;

/**
 * sinc filter functions
 *
 */
class SincFilters
{
    /**
     * Perform the convolution part of filtering.
     * 
     * @param Imp impulse response (transposed)
     * @param ImpD impulse response deltas
     * @param Nwing length of one wing of the filter (number of terms)
     * @param Interp true if interpolation between filter coefficients is wanted
     * @param Xp input samples
     * @param Xpi index of the current sample
     * @param Ph phase
     * @param Inc increment (1 for right wing or -1 for left)
     * @param IncD filter index increment
     * @return dot product
     */
    public static float interpolate(float[] Imp, float[] ImpD,
            int Nwing, boolean Interp,
            float[] Xp, int Xpi, double Ph, int Inc, double IncD)
    {
        double Ho;
        int End;
        float v, t;
        int Hpi;

        float dPh;

        // Ho indexes the coefficient table and moves by IncD per input sample; with IncD 4096 and
        // Ph 0.25 it starts at 1024.
        Ho = Ph * IncD;

        End = Nwing;
        if (Inc == 1)		/* If doing right wing...              */
        {					/* ...drop extra coeff, so when Ph is  */
            End--;			/*    0.5, we don't do too many mult's */
            // At exactly zero phase the right wing would repeat the center tap already summed by
            // the left wing, so it starts one input step further into the table.
            if (Ph == 0)		/* If the phase is zero...           */
                Ho += IncD;	/* ...then we've already skipped the */
        }					/*    first sample, so we must also  */
         /*    skip ahead in Imp[] and ImpD[] */
        v = 0.0f;
        if (Interp)
        {
            // Runs until the table index reaches End; Xp must hold enough samples on the Inc side
            // of Xpi, which callers provide through their overlap margin.
            while ((int)Ho < End)
            {
                Hpi = (int)Ho;
                t = Imp[Hpi];		/* Get filter coeff */
                // Fractional part of Ho; with the stored delta this gives a linear step from
                // Imp[Hpi] toward Imp[Hpi + 1].
                dPh = (float)(Ho - Math.floor(Ho));
                t += dPh * ImpD[Hpi];
                v += t * Xp[Xpi];	/* Mult coeff by input sample */
                Ho += IncD;
                Xpi += Inc;			/* Increment input, coeff filter */
            }
        }
        else
        {
            while ((int)Ho < End)
            {
                v += Imp[(int)Ho] * Xp[Xpi];	/* Mult coeff by input sample */
                Ho += IncD;
                Xpi += Inc;			/* Increment input, coeff filter */
            }
        }
        return (v);
    }

    public static float interpolatePolyphase(float[] Imp, float[] ImpD,
             int Nwing, boolean Interp,
             float[] Xp, int Xpi, double Ph, int Inc)
    {
        float v;
        double dPh;
        int End, Ho, Hpi;
        int Hnum;

        // The table holds 4096 entries per zero crossing, the Npc used by designFilter, so Ph 0.25
        // maps to index 1024 and taps are always 4096 entries apart.
        double nN = Ph * 4096;
        Ho = (int)nN;
        dPh = Interp ? nN - Math.floor(nN) : 0.0;
        Hpi = Ho;

        End = Nwing;
        if (Inc == 1)		/* If doing right wing...              */
        {					/* ...drop extra coeff, so when Ph is  */
            End--;			/*    0.5, we don't do too many mult's */
            if (nN == 0)		/* If the phase is zero...           */
                Hpi += 4096;	/* ...then we've already skipped the */
        }					/*    first sample, so we must also  */
         /*    skip ahead in Imp[] and ImpD[] */
        v = 0;
        for (Hnum = Hpi; Hnum < End; Hnum += 4096, Hpi += 4096)
        {
            float dfil = Interp ? (float)(Imp[Hpi] + dPh * ImpD[Hpi]) :
                    Imp[Hpi];
            v += dfil * Xp[Xpi];	/* Mult coeff by input sample */
            Xpi += Inc;						/* Increment input */
        }
        return v;
    }

    /**
     * calculates a sinc filter in the given array
     * 
     * @param imp receives the filter coefficients
     * @param imp_len length of imp
     * @param Fc normalized center frequency of filter
     * @param Beta Kaiser window shape parameter
     * @param Npc  filter table spacing
     */
    public static void designFilter(double[] imp, int imp_len,
            double Fc, double Beta, int Npc)
    {
        double temp0, temp1;
        int i;
        double temp, IBeta, temp2;
        double Xt, Wt;
        int Nwing;

        Nwing = imp_len;

        /**
         * Design ideal lowpass filter
         * 
         */
        imp[0] = 2.0 * Fc;
        // imp[i] is sin(2*pi*Fc*i/Npc) / (pi*i/Npc), the ideal lowpass sampled Npc times per unit;
        // imp[0] above is its limit at zero.
        for (i = 1; i < Nwing; i++)
        {
            Xt = i;
            temp = Math.PI * Xt / (double) Npc;
            imp[i] = Math.sin(2.0 * Fc * temp) / temp;
        }

        /**
         * Apply Kaiser window to ideal lowpass filter
         * 
         */
        IBeta = 1.0 / izero(Beta);
        temp = 1.0 / (double) (Nwing - 1);
        for (i = 1; i < Nwing; i++)
        {
            Xt = i;
            // Wt goes from 0 at the center to 1 at the last tap, so the window falls from 1 to
            // 1/I0(Beta).
            Wt = temp * Xt;
            temp1 = Wt * Wt;
            temp0 = 1.0 - temp1;
            // Guards sqrt against a tiny negative value from rounding.
            if (temp0 < 0.0)
                temp0 = 0.0;
            temp2 = Beta * Math.sqrt(temp0);
            imp[i] *= izero(temp2) * IBeta;
        }
    }

	/**
	 * Calculate zeroth order Bessel function of first kind
	 * 
	 * @param x
	 *            argument
	 * @return I0(x)
	 */
	private static double izero(double x)
	{
		double sum, u, halfx, temp;
		int n;
		// Sums the series of ((x/2)^n / n!)^2, stopping once a term drops below 1e-21 of the
		// running sum.
		sum = u = n = 1;
		halfx = x / 2.0;
		do
		{
			temp = halfx / n;
			n += 1;
			temp *= temp;
			u *= temp;
			sum += u;
		} while (u >= 1E-21 * sum);
		return (sum);
	}
}
