package com.alrira.ch.analysis;

public class SampleEntropy 
{	
	/** 
	 * Size of the histogram of match counts
	 */
	private static final int HISTOGRAM_SIZE = 80;
	
	/**
	 * Standard deviation
	 *
	 * @param x Input time series data
	 *
	 * @return Standard deviation of input time series data
	 */
	private static double stdDev(float[] x)
	{
		double sum = 0.0;
		double sumOfSq = 0.0;
		int N = x.length;
		
		for(int i = 0; i < N; i++)
		{
			sum += x[i];
			sumOfSq += x[i] * x[i];
		}
		
		// Uses the one-pass formula; abs guards against a small negative variance from rounding,
		// and N=1 divides by zero.
		double var = Math.abs(sumOfSq -(sum * sum)/N)/(double)(N-1);
		return Math.sqrt(var);
	}
				
	/**
	 * Counts template matches of length m and m+1 in the coarse-grained series
	 * and returns the sample entropy.
	 */
	private static double countMatches(float[] dat2x, float[] limit, double r_thresh, double stdDev, int j, int m)
	{		
		int [] freq_matches = new int[HISTOGRAM_SIZE +1];
		
		/*
		 * r_thresh * stdDev is a percent of the standard deviation in the data
		 */
		int max = (dat2x.length/j) - m;
		double r = r_thresh * stdDev;
		
		for(int i = 0; i < HISTOGRAM_SIZE; i++)
			freq_matches[i] = 0;			
		
		for (int row = 0; row < max; row++)
		{
			for (int row1 = row + 1; row1 < max; row1++)
			{
				
				int k = 0;
				
				for (int col = 0; col < m; col++)
				{
					// j-th coarse grained value
					if (Math.abs(limit[row+col] - limit[row1+col]) <= r)
					{
						k++;
						// Adds a count at every prefix length, so freq_matches[m] holds the
						// matches of length m.
						freq_matches[k] += 1;
					}
					else
						break;
				}	
				
				if (k == m)
				{
					// Extends only the full m-length matches by one more point.
					if(Math.abs(limit[row+m] - limit[row1+m]) <= r)
						freq_matches[m+1] += 1;
				}
			}
		}
		
		/* 
		 * Without matches of length m and m+1, fall back to the lowest
		 * possible match probability
		 */
		if(freq_matches[m+1] != 0 && freq_matches[m] != 0)
		{
			return -Math.log(((double)freq_matches[m+1])/freq_matches[m]);
		}
		else
		{
			// With max 10 this gives -ln(1/90) = 4.50; max below 2 gives infinity or NaN.
			return -Math.log(1.0/((max)*(max-1)));
		}
	}
	
	public static double[] computeSampleEntropies(float[] dat2, int M, float r, int J)
	{
		// The tolerance always uses the standard deviation of the original series, not of each
		// coarse series.
		double stdDev = stdDev(dat2);
		double []entropy = new double[J];

		// For each j = 1, ..., J, create a new coarse-grained time series
		for (int j = 1; j <= J; j++)
		{
			float[] dat2x = coarseGrain(dat2,j);
			
			// Count pairs of matched m and m+1 groupings
			double entropy1 = countMatches(dat2, dat2x, r, stdDev, j, M );
			entropy[j-1] = entropy1;
		}
		
		return entropy;
	}
	
	/**
	 * Creates a coarse-grained time series where the length of an average grain is determined by j:
	 *
	 * For a sequence y_1, y_2, ..., y_N,
	 * y_(j)_k = (1/j)*(Sum from k = 1 to N/j of y_k)
	 *
	 * @param dat2 The time series data
	 *
	 * @param j The grain size
	 */
	private static float[] coarseGrain(float[]dat2, int j)
	{
		// Leftover samples that do not fill a whole grain are dropped; 10 samples with j=3 give 3
		// values.
		int max = dat2.length/j;

		float[] dat2x = new float[max];
		
		for(int chunk = 0; chunk < max; chunk++)
		{
			dat2x[chunk] = 0.0f;
			int start = (chunk*j);

			for (int samp = 0; samp < j; samp++)
				dat2x[chunk] += dat2[start+samp];
			
			dat2x[chunk] /= j;
	    }
		
		return dat2x;
	}		
}
