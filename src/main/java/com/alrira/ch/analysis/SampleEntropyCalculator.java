package com.alrira.ch.analysis;

import java.util.ArrayList;

/**
 * Sample entropy analysis
 */
public class SampleEntropyCalculator {
    private static final int EMBED_DIM = 2;
    private double[] results = new double[EMBED_DIM];
    private double sampleEntropy;
    /**
     * Standardize data to normal distribution with zero mean and unit SD by calculating new z-score values from the original ones.
     *
     * @param series Time series.
     */
    static void standardize(double[] series) {
        int m = series.length;
        //Calculate mean
        double mean = 0.0;
        for (double d: series) mean += d;
        mean /= m;
        //Calculate mean subtracted series
        for (int i=0; i<m; i++) series[i] -= mean;
        //Calculate SD
        double SD = 0.0;
        for (double d: series) SD += d*d;
        SD /= m;
        SD = Math.sqrt(SD);
        //Normalize by dividing by SD
        for (int i=0; i<m; i++) series[i] /= SD;
    }
    /**
     * Function for calculating sample entropy match probabilities and their standard deviations.
     *
     * @param m Embedding dimension.
     * @param r Matching coefficient, similarity criterion, or threshold.
     * @param series Time series.
     * @return Standard deviation estimates for dimensions 0..m.
     */
    private double[] computeSampEn(int m, double r, double[] series) {
        int N = series.length;
        int depth = m+1;
        int m_max = depth*2;
        double[] p = new double[depth];          //probability of a match per dimension
        double[] variance = new double[depth];
        double[] pVariance = new double[depth];
        double[] sdSampEn = new double[depth];
        int matrixSize = N*m_max;
        int[]    runs = new int[matrixSize];     //run lengths saved rowwise for every template i
        int[]    runsLower = new int[matrixSize];//runs copied into the lower triangular part
        int[]    nmr = new int[matrixSize];      //numbers of matches for all j (past and future)
        int nSize = N*depth;
        int[]    n = new int[nSize];             //matches minus future matches
        int[]    nmr_dp = new int[nSize];        //numbers of future matches for template i
        int[]    run = new int[N];
        int[]    lastrun = new int[N];
        double[] A = new double[depth];          //number of matches
        double[] B = new double[depth];          //number of matches not ending at the last point
        int kStride = depth+1;
        double[] K = new double[kStride*depth];  //(m+1) x (m+2) matrix stored row by row
        double[] kTotal = new double[depth];
        double[] kPartial = new double[depth];
        int last = N-1;
        for (int i=0; i<last; i++) {
            int n_remain=N-i-1; //all future numbers to explore.
            //template xi(i)
            double series_i = series[i];
            for (int j=0; j < n_remain; j++) {
                //match?
                int idx = j+i+1;
                // Strict tolerance on both sides: a match needs |x[j] - x[i]| < r. r is an
                // absolute value, not scaled by the series SD.
                if ((series[idx]-series_i<r) && (series_i-series[idx]<r)) {
                    run[j] = lastrun[j]+1;
                    int nMatches = (depth < run[j]) ? depth : run[j];
                    for (int k=0; k<nMatches; k++) {
                        A[k] += 1.0; //number of matches ++
                        // B leaves out matches that end at the last point, because those templates
                        // cannot be extended.
                        if (idx<last) B[k] += 1.0;
                        int row = k*N;
                        nmr_dp[row+i]++;//nmr_dp for i and all future j.
                        nmr[row+i]++;
                        nmr[row+idx]++;//nmr for all j (past and future).
                    }
                } else //no match
                    run[j]=0;
            }
            //next time use current run as lastrun and save it rowwise
            for(int m0=0; m0<m_max; m0++) {
                lastrun[m0] = run[m0];
                runs[N*m0+i] = run[m0];
            }
            //copy the rest of the current run beyond the m_max depth
            if(n_remain>m_max-1) {
                for(int j=m_max; j<n_remain; j++) {
                    lastrun[j]=run[j];
                }
            }
        }//for (i)

        //fill up lower triangular matrix from the upper back-diagonals.
        for (int m0=1; m0<m_max; m0++) {
            for (int i=0; i<m0-1; i++) {
                int row = N*i;
                runsLower[m0+row]= runs[m0-i-1+row];
            }
        }
        for (int n0=m_max; n0<N; n0++) {
            for (int col=0; col<m_max; col++) {
                int row = N*col;
                runsLower[n0+row]= runs[n0-col-1+row];
            }
        }
        //irreflexive match counts and the n(n-1) combination terms
        for (int i=0; i<N; i++) {
            for (int m0=0; m0<depth; m0++) {
                int idx = N*m0+i;
                int matches = nmr[idx];
                n[idx]=matches-nmr_dp[idx];
                K[kStride*m0]+=(double) (matches*(matches-1));
            }
        }
        // Shifts B up one dimension, so B[d] counts dimension d-1 templates that can be extended.
        // B[0] then becomes all N(N-1)/2 pairs.
        for (int d=m; d>0; d--) {
            B[d] = B[d-1];
        }
        double pairs = (double) N*last;
        B[0] = pairs/2.0;
        for (int a=0; a<depth; a++) {
            p[a] = A[a]/B[a];
            // Binomial variance of the match probability, p(1-p)/B.
            pVariance[a] = p[a]*(1.0-p[a])/B[a];
        }
        for (int dim=0; dim<depth; dim++) {
            int dimP1 = dim+1;
            int maxLag = dimP1 < m ? dimP1 : m;
            for(int lag=0; lag<maxLag+1; lag++) {
                int lagP1 = lag+1;
                for(int i=lagP1; i<N; i++) {
                    int j=i-lag-1;
                    int row = N*dim;
                    int na_dp=nmr_dp[i+row];
                    int nb_dp=nmr_dp[j+row];
                    int nar=n[i+row];
                    int nbr=n[j+row];

                    //subtract those with longer runs
                    for(int dx=0; dx<lagP1*2; dx++)
                        if(runsLower[N*dx+i]>=dimP1) nar--;
                    for(int dx=0; dx<lag*2+1; dx++)
                        if(runs[j+N*dx]>=dimP1) nb_dp--;
                    K[kStride*dim+lagP1]+=(na_dp+nar)*2.0*(nb_dp+nbr);
                }
            }
        }

        kTotal[0]=pairs*(N-2);
        for (int a=0; a<m; a++) {
            for (int b=0; b<a+2; b++) {
                kTotal[a+1] += K[kStride*a+b];
            }
        }
        for (int a=0; a<depth; a++) {
            for (int b=0; b<a+1; b++) {
                kPartial[a] += K[kStride*a+b];
            }
        }
        for (int a=0; a<depth; a++) {
            variance[a] = pVariance[a];
            double covariance = (kPartial[a]-kTotal[a]*p[a]*p[a])/(B[a]*B[a]);
            // A negative covariance estimate is dropped, so the variance never falls below
            // pVariance.
            if (covariance > 0.0) {
                variance[a] += covariance;
            }
            sdSampEn[a] = Math.sqrt(variance[a]);
        }

        for (int a=0; a<depth; a++) {
            if (p[a]==0.0) {
                System.out.printf("No matches! SampEn((%d,%g,%d) = Inf (standard deviation = Inf)!\n", a, r, N);
            } else {
                System.out.println("SampEn("+a+","+r+","+N+") = \t"+ Math.abs(Math.log(p[a])) +
                        "\t"+ sdSampEn[a]);
            }
        }
        sampleEntropy = Math.abs(Math.log(p[0]));
        return sdSampEn;
    }

    //Properties
    /**
     * @return Result for embedding dimension 0
     */
    public double getSampleEntropy() {
        return sampleEntropy;
    }
    /**
     * @return Result for embedding dimension 1
     */
    public double getStandardError() {
        return results[1];
    }
    //Methods

    /**
     * Analyze provided data set.
     *
     * @param data Nx1 matrix
     * @return true if analysis success and false otherwise
     */
    public boolean analyze(ArrayList<Double> data) {
        // Series with fewer than 10 points are rejected, and the previous results stay in place. r
        // = 0.2 is applied to the raw values, because standardize is never called here.
        if(data.size() < 10){
            return false;
        }
        double[] curData = new double[data.size()];
        for (int i = 0; i < data.size(); i++) {
            curData[i] = data.get(i);
        }
        results = computeSampEn(EMBED_DIM, 0.2, curData);
        return true;
    }
}
