/*
 * Implements a fully connected feed-forward network with a bipolar sigmoid and a bias input fixed
 * at -1, trained one sample at a time by backpropagation. A constructor sets the shape and the
 * weights: from FilterCoefficients, from a comma-separated file, or random for a given list of
 * layer sizes. forward fills neuronOutputs layer by layer, and backpropagate reads those outputs
 * to fill errorSignals, then deltaWeights, then weights, so it must follow a forward on the same
 * sample. train and trainWithConstantInit repeat trainEpoch and evaluate until the accuracy
 * targets or maxEpochs are reached, and predict, evaluateAndExport and saveWeights use the
 * resulting weights.
 */
package com.alrira.ch.analysis;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class NeuralNetwork
{
    private static final String TAG = "MyNN";

	private int[] layerSizes; // 每一層的 PE 數，含 Input,Output Layer

	private double[][][] weights; // [q][][i] q層到q+1層之間的權重，共有 nLayer -1 個不同組的權重。

	private	long epoch; // 訓練次數

	private double trainAccuracy;	// 訓練階段準確率
	private double validationAccuracy;  // 獨立驗證階段準確率
	private double generalAccuracy;     // 泛化階段準確率

	private double[][] neuronOutputs;	// 各 PE 輸出 [q][i] q層中 第 i 個 pe 的輸出值

	/**
	 * Same [q][j][i] shape as weights; backpropagate replaces it with each sample's full update
	 * and then adds it to weights.
	 */
	private double[][][] deltaWeights;

	/**
	 * Index q holds the signal of each PE in layer q+1, so the input layer has no entry and there
	 * are layerSizes.length - 1 rows.
	 */
	private double[][] errorSignals;

	private double learningRate;
	private double momentum;
	private double targetAccuracy;

	private long maxEpochs;

	private double spareValue;
	/**
	 * Copy of the weights with the highest generalization accuracy seen during train, copied back
	 * into weights when train ends.
	 */
	private double[][][] bestWeights;

	static final float DEFAULT_LEARNING_RATE = 0.01f;
	static final float DEFAULT_MOMENTUM= 0.8f;
	/**
	 * Percent scale, compared with the 0 to 100 accuracies produced by evaluate and trainEpoch.
	 */
	static final int DEFAULT_TARGET_ACCURACY = 90;
	static final int DEFAULT_MAX_EPOCHS = 1000;

	/**
	 * Number of generalization-accuracy peaks after which train stops early.
	 */
	static final int MAX_OVERTIMES = 6;

    /**
     * Uses the FilterCoefficients arrays themselves rather than copies, so any training on this
     * instance changes them in place; each weights[q][j] must hold layerSizes[q] + 1 values to
     * match forward.
     */
    public NeuralNetwork() {
        layerSizes = FilterCoefficients.scales;
		weights = FilterCoefficients.coefficients;

		epoch = 0;

		trainAccuracy = 0.0;
		validationAccuracy = 0.0;
		generalAccuracy = 0.0;

		//定義 PE 輸出
		neuronOutputs = new double[layerSizes.length][];
		for (int q = 0; q < neuronOutputs.length; q++) {

			neuronOutputs[q] = new double[layerSizes[q] + 1]; // 多一個 bias input
			for (int i = 0; i < layerSizes[q]; i++) {
				neuronOutputs[q][i] = 0.0;
			}

			// The slot stays -1 because forward writes only indices below layerSizes[q], so each
			// PE's last weight acts as a threshold subtracted from its sum.
			neuronOutputs[q][layerSizes[q]] = -1.0; // bias
		}

		deltaWeights = createWeightMatrix(layerSizes);  //  [q][][i]

		errorSignals = new double[layerSizes.length - 1][];
		for (int q = 0; q < errorSignals.length; q++) {

			errorSignals[q] = new double[layerSizes[q + 1]]; // 錯誤修正信號
			for (int i = 0; i < errorSignals[q].length; i++) {
				errorSignals[q][i] = 0.0;
			}
		}

		learningRate = DEFAULT_LEARNING_RATE;
		momentum = DEFAULT_MOMENTUM;
		maxEpochs = DEFAULT_MAX_EPOCHS;
		targetAccuracy = DEFAULT_TARGET_ACCURACY;
    }

	/**
	 * 讀取已經訓練過的神經網路
	 * @param filepath 權重檔案
     */
	public NeuralNetwork(String filepath)
	{
		// Expects line one to hold the comma-separated layer sizes, followed by one line per PE of
		// layers 1 to n-1 in order, each with layerSizes[q] + 1 weights, bias last; e.g. a header
		// of 2,1 is followed by one line of three weights.
		try {
			FileReader fr = new FileReader(filepath);
			BufferedReader br = new BufferedReader(fr);

			// 層的 PE 數
			String[] layerStr = br.readLine().split(",");
			layerSizes = new int[layerStr.length];
			for (int i = 0; i < layerSizes.length; i++){
				layerSizes[i] = Integer.parseInt(layerStr[i]);
			}

			weights = createWeightMatrix(layerSizes);	// 依據 layerSize 建立一個 [q][][i]
			// 讀取權重
			int q;
			for (q = 0; q < weights.length; q++) {
				for (int i = 0; i < weights[q].length; i++ ) {
					// 依序讀取一陣列的權重
					String[] linevec = br.readLine().split(",");

					// A mismatch is only logged: a shorter line then throws
					// ArrayIndexOutOfBoundsException in the loop below, while extra values are
					// ignored.
					if (linevec.length != weights[q][i].length) {
						Log.d("Debug:","ws.Length != weight[q][i].Length");
					}
					for (int j = 0; j < weights[q][i].length; j++) {
						weights[q][i][j] = Double.parseDouble(linevec[j]);
					}
				} // for ( i ...
			} // for ( q ...
		}
		catch (IOException e){
			e.printStackTrace();
			// Rethrowing as unchecked keeps a half-read network from being returned to the caller.
			throw new IllegalStateException(e);
		}
			// This runs only after the weight file was read without an IOException.
			epoch = 0;

			trainAccuracy = 0.0;
			validationAccuracy = 0.0;
			generalAccuracy = 0.0;

			//定義 PE 輸出
			neuronOutputs = new double[layerSizes.length][];
			for (int q = 0; q < neuronOutputs.length; q++) {

				neuronOutputs[q] = new double[layerSizes[q] + 1]; // 多一個 bias input
				for (int i = 0; i < layerSizes[q]; i++) {
					neuronOutputs[q][i] = 0.0;
				}

				neuronOutputs[q][layerSizes[q]] = -1.0; // bias
			}

			deltaWeights = createWeightMatrix(layerSizes);  //  [q][][i]

			errorSignals = new double[layerSizes.length - 1][];
			for (int q = 0; q < errorSignals.length; q++) {

				errorSignals[q] = new double[layerSizes[q + 1]]; // 錯誤修正信號
				for (int i = 0; i < errorSignals[q].length; i++) {
					errorSignals[q][i] = 0.0;
				}
			}

			learningRate = DEFAULT_LEARNING_RATE;
			momentum = DEFAULT_MOMENTUM;
			maxEpochs = DEFAULT_MAX_EPOCHS;
			targetAccuracy = DEFAULT_TARGET_ACCURACY;
    }

	/**
	 * Keeps the caller's array itself rather than a copy, so it must not be changed afterwards.
	 */
	public NeuralNetwork(int[] layerSizes)
	{
		this.layerSizes = layerSizes;

		epoch = 0;

		trainAccuracy = 0.0;
		validationAccuracy = 0.0;
		generalAccuracy = 0.0;
		spareValue = 0.0;

		//定義 PE 輸出
		neuronOutputs = new double[layerSizes.length][];
		for (int q = 0; q < neuronOutputs.length; q++)
		{
			neuronOutputs[q] = new double[layerSizes[q] + 1]; // 多一個 bias input
			for (int i = 0; i < layerSizes[q]; i++)
			{
				neuronOutputs[q][i] = 0.0;
			}

			neuronOutputs[q][layerSizes[q]] = -1.0; // bias
		}

		weights			= createWeightMatrix(layerSizes);	// 依據 layerSize 建立一個 [q][][i]
		deltaWeights	= createWeightMatrix(layerSizes);  //  [q][][i]


		errorSignals = new double[layerSizes.length - 1][];
		for (int q = 0; q < errorSignals.length; q++)
		{
			errorSignals[q] = new double[layerSizes[q + 1]]; // 錯誤修正信號
			for (int i = 0; i < errorSignals[q].length; i++)
			{
				errorSignals[q][i] = 0.0;
			}
		}

		// Only this constructor allocates bestWeights, which train() needs for its
		// snapshot.
		bestWeights		= createWeightMatrix(layerSizes);	// 依據 layerSize 建立一個 [q][][i]

		// Must come after weights and deltaWeights are allocated, since initWeights writes both.
		initWeights(false); // 初始化網路加權值為亂數

		learningRate	= DEFAULT_LEARNING_RATE;
		momentum		= DEFAULT_MOMENTUM;
		maxEpochs		= DEFAULT_MAX_EPOCHS;
		targetAccuracy	= DEFAULT_TARGET_ACCURACY;
	}

	/**
	 * Returns the percentage of samples whose output signs all equal their labels, without
	 * changing weights; e.g. 3 wrong out of 20 gives 100 - 15 = 85. An empty list divides 0 by 0
	 * and yields NaN.
	 */
	private double evaluate(List<SampleSeries> samples)
	{
		double errorCount = 0.0; // 錯誤數清除為0

		// 依序對每一組資料進行結果判別
		for (int i = 0; i < samples.size(); i++)
		{
			forward(samples.get(i).xValues);

			int nOutPut = layerSizes[layerSizes.length - 1];	// 輸出 PE 數
			boolean bCorrect = true;

			// 將所有輸出的 PE 值取出正負號，並與 yValues 資料做比較
			for (int j = 0; j< nOutPut; j++)
			{
				// sign yields only -1, 0 or 1, so a sample counts as correct only when every label
				// is one of those values and matches.
				if (sign(neuronOutputs[neuronOutputs.length - 1][j]) !=  samples.get(i).yValues[j])
				{
					bCorrect = false;
				}
			}

			if (bCorrect == false)
			{
				errorCount = errorCount + 1.0;
			}
		}

		return 100.0 - (errorCount/(double)samples.size())*100.0;
	}

	/**
	 * For any nonzero finite value, value / |value| is exactly 1.0 or -1.0; NaN and infinities
	 * give NaN here, whose intValue is 0.
	 */
	private int sign(double value)
	{
		int signValue = 0;

		if (value == 0.0)
		{
			signValue = 0;
		}
		else
		{
			Double valueDouble = Double.valueOf(value / Math.abs(value));
			signValue = valueDouble.intValue();
		}

		return signValue;
	}

	/**
	 * Writes one line per target PE, comma-separated with the bias weight last, which is the
	 * layout the file constructor reads back; write errors are printed and not rethrown.
	 */
	private void writeWeights(FileWriter tw, double[][] weight)
	{
		try
		{
			for (int i = 0; i < weight.length; i++)
			{
				for (int j = 0; j < weight[i].length -1 ; j++)
				{
					tw.write(weight[i][j] + ",");
				}

				tw.write(weight[i][weight[i].length - 1] + "\n");
			}
		}
		catch (IOException e){
			e.printStackTrace();
		}


	}

	private void initWeights(boolean beConstantValue) {
		Date now = Calendar.getInstance().getTime();

		// The seed is the current time in milliseconds cut to int, so networks initialized within
		// the same millisecond start with identical weights.
		Random rand = new Random((int) now.getTime());

		for (int q = 0; q < weights.length; q++)
		{
			for (int i = 0; i < weights[q].length; i++)
			{
				for (int j = 0; j < weights[q][i].length; j++)
				{
					if (!beConstantValue) {
						// Maps nextDouble's range of 0 inclusive to 1 exclusive onto -1 inclusive
						// to 1 exclusive.
						weights[q][i][j] = 2.0 * rand.nextDouble() - 1.0;//-1.0~1.0
					}
					else {
						weights[q][i][j] = 0.33;
					}
					deltaWeights[q][i][j] = 0.0;
				}

			}
		}
	}

	/**
	 * xVector needs at least layerSizes[0] entries, and any extra entries are ignored; e.g. with
	 * sizes {2,1}, weights {w0,w1,w2} and input (1, 0.5), the output is activate(w0 + 0.5*w1 -
	 * w2).
	 */
	private void forward(double[] xVector)
	{
		int i, j, q;

		//最初始輸出為 xVector
		for (i = 0; i < layerSizes[0]; i++) // layerSizes[0] = input 的 nPE
		{
			neuronOutputs[0][i] = xVector[i];
		}

		for (q = 0; q < (layerSizes.length - 1); q++)
		{
			// 計算輸出值 ， j 為 PE 的 index
			for (j = 0; j < layerSizes[q + 1]; j++)
			{
				// 輸出一開始清為0
				neuronOutputs[q + 1][j] = 0.0;

				// i runs to layerSizes[q] inclusive, so layer q's bias slot of -1 joins the
				// weighted sum.
				for (i = 0; i < weights[q][j].length; i++)
				{
					// weights[q].j,i = 第q層至q+1層之間，第i個pe到第j個pe所連接的權重
					neuronOutputs[q + 1][j] += (weights[q][j][i] * neuronOutputs[q][i]);
				}

				neuronOutputs[q + 1][j] = activate(neuronOutputs[q + 1][j]);
			}
		}
	}

	private double[][][] createWeightMatrix(int[] layerSizes)
	{
		int i, j, q;

		// The shape is [layers - 1][next layer size][this layer size + 1]; e.g. sizes {4,3,1} give
		// a 3x5 matrix, then a 1x4 matrix, all zeros.
		double[][][] weights2 = new double[layerSizes.length - 1][][];

		//計算每層之間的權重
		for (q = 0; q < weights2.length; q++)
		{
			weights2[q] = new double[layerSizes[q + 1]][];

			for (i = 0; i < weights2[q].length; i++)
			{
				weights2[q][i] = new double[layerSizes[q] + 1];

				for (j = 0; j < weights2[q][i].length; j++)
				{
					weights2[q][i][j] = 0.0;
				}
			}
		}

		return weights2;
	}

	private double activate(double value)
	{
		// Bipolar sigmoid with range (-1, 1): activate(0) = 0 and activate(2) ≈ 0.76; in terms of
		// its output y, the derivative is 0.5*(1 - y*y), the factor backpropagate uses.
		return 2.0 / (1.0 + Math.exp(-value)) - 1.0;
	}

	/**
	 * Online training: weights change after every sample, in list order, and trainAccuracy is set
	 * from the same pass.
	 */
	private void trainEpoch(List<SampleSeries> samples)
	{
		int i;
		double errorCount = 0.0;

		// 對每一個訓練陣列進行訓練
		for (i = 0; i < samples.size();i++)
		{
			forward(samples.get(i).xValues); // forward(X)

			backpropagate(samples.get(i).yValues); // backpropagate(Y)

			int nOutPut = layerSizes[layerSizes.length - 1];
			boolean bCorrect = true;

            // This uses the outputs of the forward pass that came before this sample's update,
            // since backpropagate changes weights but not neuronOutputs.
            for (int j = 0; j < nOutPut; j++)
            {
                if (sign(neuronOutputs[neuronOutputs.length - 1][j]) != samples.get(i).yValues[j])
                {
                    bCorrect = false;
                }
            }

			if (!bCorrect)
			{
				errorCount = errorCount + 1.0;
			}
		}

        trainAccuracy = 100.0 - (errorCount / samples.size()) * 100.0;
	}

	/**
	 * Reads neuronOutputs, so it must run right after forward on the same sample; all error
	 * signals are computed before any weight changes, so hidden signals see the weights that
	 * produced the outputs.
	 */
	private void backpropagate(double[] yValues)
	{
		int i, j, k, q;

		q = layerSizes.length - 1;

		for (i = 0; i < layerSizes[q]; i++)
		{
			// yValue[i] 為正解目標值，neuronOutputs[q][i] 為網路輸出目前計算值
	        // 2.0 / (1.0 + Exp(-value)...的一階微分  Exp(-output)/ (1.0 + Exp(-output)....
			// 錯誤訊號項 = 1/2*k*誤差值
			errorSignals[q - 1][i] = 0.5 * (1.0 - neuronOutputs[q][i] * neuronOutputs[q][i]) *
				(yValues[i] - neuronOutputs[q][i]);
		}

		// Walks the hidden layers from the last toward the input, since layer q's signal needs
		// layer q+1's; the bias slot gets no signal because i stops below layerSizes[q].
		for (q = layerSizes.length - 2; q > 0; q--)
		{
			for (i = 0; i < layerSizes[q]; i++)
			{
				if (errorSignals[q - 1].length != layerSizes[q])
		        {
					Log.i(TAG, "errorSignal[q - 1].Length != nPE[q]");
		        }

				errorSignals[q - 1][i] = 0.0;

				for (j = 0; j < layerSizes[q + 1]; j++)
				{
					errorSignals[q - 1][i] += (errorSignals[q][j] * weights[q][j][i]);
				}

				errorSignals[q - 1][i] = errorSignals[q - 1][i] * 0.5 * (1.0 - neuronOutputs[q][i] * neuronOutputs[q][i]);
			}
		}

		// 網路權重變化量
		for (q = 0; q < deltaWeights.length; q++)
		{
			for (i = 0; i < layerSizes[q + 1]; i++)
			{
				if (deltaWeights[q].length != layerSizes[q + 1])
				{
					Log.i(TAG, "deltaWeight[q].Length != nPE[q + 1]-1");
				}

				// j reaches the bias slot as well, so each threshold weight learns with the
				// constant input -1.
				for (j = 0; j < deltaWeights[q][i].length; j++)
				{
					// deltaWeight = 學習率 * 錯誤修正信號 * q層中第j個PE鏈結到q+1層中的第i個PE的輸出
					deltaWeights[q][i][j] = learningRate * errorSignals[q][i] * neuronOutputs[q][j];
				}

			}
		}

		// 更新網路權重
		for (q = 0; q < deltaWeights.length; q++)
		{
			for (i = 0; i < layerSizes[q + 1]; i++)
			{
				for (j = 0; j < deltaWeights[q][i].length; j++)
				{
					weights[q][i][j] = weights[q][i][j] + deltaWeights[q][i][j];
				}
			}
		}
	}

    private int toBinaryLabel(double value)
    {
        // Example: 0.5 maps to -1, while 0.51 maps to 1.
        return (value > 0.5 ? 1 : -1);
    }

	/**
	 * The new values are read on the next backpropagate call and are not reset by train.
	 */
	public void setRates(double lr, double momentum) {
		learningRate = lr;
		this.momentum = momentum;
	}

    public void setTargetAccuracy(float targetAccuracy)
    {
        // Uses the same 0 to 100 percent scale as the accuracies; train keeps going until both
        // training and generalization accuracy reach it or maxEpochs is hit.
        this.targetAccuracy = targetAccuracy;
    }

	public void setMaxEpochs(int maxEpochs ) {
		this.maxEpochs = maxEpochs;
	}

	public void saveWeights(String weightFile)
	{
		try {
			FileWriter fw = new FileWriter(weightFile);
			BufferedWriter bw = new BufferedWriter(fw);
			//每一層的 PE 數
			for (int i = 0; i<layerSizes.length-1; i++) {
				bw.write(layerSizes[i] + ",");
			}
			bw.write(layerSizes[layerSizes.length - 1] + "\n");
			// The header is buffered in bw, while the weight lines go straight to fw; without this
			// flush the header would land after them. Closing bw also closes fw.
			bw.flush();

			//權重
			for (int q=0; q < weights.length; q++)
			{
				// Write errors inside writeWeights are swallowed, so a partial file can remain
				// without any exception.
				writeWeights(fw, weights[q]);
			}
			bw.close();
		}
		catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * 訓練網路，泛化準確率下降累計過多時提早結束
	 * @param tSet 訓練集
	 * @param gSet 泛化集
	 * @param vSet 驗證集
     */
	public void train(List<SampleSeries> tSet, List<SampleSeries> gSet, List<SampleSeries> vSet)
	{
		int q, i, j;

		Log.i(TAG, " My Neural Network Training Starting: ");
		Log.i(TAG, "==========================================================================");
		Log.i(TAG, " LR: " + learningRate + ", Max Epochs: " + maxEpochs);
		Log.i(TAG, " " + layerSizes.length + " Layers (include input and output)");
        for (q = 0; q < layerSizes.length; q++)
        {
			Log.i(TAG, " " + layerSizes[q] + " PE,");
        }
		Log.i(TAG,"\n");
		Log.i(TAG,"==========================================================================");

		// trainAccuracy and generalAccuracy are not reset, so a second call starts from the
		// previous run's values and may skip the loop entirely.
		epoch = 0;
		double lastGSetAccuracy = 0.0d;
		double preGSetAccuracy = 0;
		double bestGSetAccuracy = -1.0d;
		int overTimes = 0;

		while (((trainAccuracy < targetAccuracy) || (generalAccuracy < targetAccuracy)) && (epoch < maxEpochs) )
		{
			// 訓練一次
			trainEpoch(tSet);

			generalAccuracy = evaluate(gSet);

			Log.i(TAG, "Epoch :" + epoch);
			Log.i(TAG, " TSet Acc:" + trainAccuracy + "%");
			Log.i(TAG,  " GSet Acc:" + generalAccuracy + "%");

			epoch++;
			/**
			 * generalAccuracy 下降累計達 MAX_OVERTIMES 次時，訓練提早結束。
			 */
			if(preGSetAccuracy<=lastGSetAccuracy && lastGSetAccuracy>generalAccuracy){
				overTimes++;
				Log.d("overTimes: ",String.valueOf(overTimes));

			}
			if(overTimes == MAX_OVERTIMES)
				break;//強迫結束fit過度的訓練過程
			// The history shifts only when the value changes, so 85, 85, 83 still counts as one
			// peak at 85.
			if(lastGSetAccuracy != generalAccuracy){
				preGSetAccuracy = lastGSetAccuracy;
				lastGSetAccuracy = generalAccuracy;

			}



			// Only strict improvement takes a snapshot, and the -1 starting value makes the first
			// finite epoch always qualify.
			if (!(generalAccuracy <= bestGSetAccuracy))
			{
				bestGSetAccuracy = generalAccuracy;
				for (q = 0; q < weights.length; q++)
				{
					for (j = 0; j < weights[q].length; j++)
					{
						for (i = 0; i < weights[q][j].length; i++)
						{
							// The snapshot is taken only when generalization accuracy improves,
							// so the restore below holds the peak weights.
							bestWeights[q][j][i] = weights[q][j][i];
						}
					}
				}
			}
		}

		for (q = 0; q < weights.length; q++)
		{
			for (j = 0; j < weights[q].length; j++)
			{
				for (i = 0; i < weights[q][j].length; i++)
				{
					weights[q][j][i] = bestWeights[q][j][i];
				}
			}
		}

		// vSet is used only here, after the restore, so the validation result measures the
		// snapshot weights.
		validationAccuracy = evaluate(vSet); // 計算訓練後的結果

		Log.i(TAG, "Training Complete!!! - > Elapsed Epochs: " + epoch);
		Log.i(TAG, " Validation Set Accuracy: " + validationAccuracy);
	}

	public boolean predict(float[] input)
	{
		double[] test = new double[input.length];

		for (int i = 0; i < input.length; i++)
		{
			test[i] = (double)input[i];
		}

		forward(test); // forward( X );

		// Only the first output PE decides, and an output of exactly 0 returns false.
		int signValue = sign(neuronOutputs[neuronOutputs.length - 1][0]);

		if (signValue == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Evaluate trained neural model after training and append its output values to a file
	 * @param tSet Trained set of data for training
	 * @param gSet Generalized set of data for training
	 * @param vSet Validation set of data for training
	 * @param exportFile File the output values are appended to
	 * @param high Fraction of the combined samples skipped before evaluation
	 * @return Counts of true positive, false negative, false positive and true negative
     */
	public int[] evaluateAndExport(List<SampleSeries> tSet, List<SampleSeries> gSet,
								   List<SampleSeries> vSet, String exportFile, float high )
	{
		int[] counts = new int[4];
		counts[0] = 0; // true positive
		counts[1] = 0; // false negative
		counts[2] = 0; // false positive
		counts[3] = 0; // true negative
		List<SampleSeries> samples = new ArrayList<SampleSeries>();
		int i, j;
		FileOutputStream sw = null;
		try {
			sw = new FileOutputStream(exportFile,true);
		} catch (Exception e){
			Log.d("StreamWriter failed: ", exportFile);
		}

		for(i = 0; i < tSet.size(); i++){
			samples.add(tSet.get(i));
		}
		for(i = 0; i < gSet.size(); i++){
			samples.add(gSet.get(i));
		}
		for(i = 0; i < vSet.size(); i++){
			samples.add(vSet.get(i));
		}

		// high sets the start index, floored by the cast: 10 samples with high 0.8 start at index
		// 8 and evaluate 2; a value below 0 or above 1 makes subList throw.
		samples = samples.subList((int)(samples.size() * high), samples.size());

		for (i = 0; i < samples.size(); i++)
		{
			forward(samples.get(i).xValues); // forward( X )

			//取得輸出值
			double[] traditionalTestResults = neuronOutputs[neuronOutputs.length - 1]; //取最後一層輸出值

			// Any label other than 1.0 counts as a negative case.
			if (samples.get(i).yValues[ 0 ] == 1.0f)
			{
				if (sign(traditionalTestResults[0]) == 1)
				{
					counts[0] = counts[0] + 1;
				}
				else
				{
					counts[1] = counts[1] + 1;
				}
			}
			else
			{
				if (sign(traditionalTestResults[0]) == 1)
				{
					counts[2] = counts[2] + 1;
				}
				else
				{
					counts[3] = counts[3] + 1;
				}
			}

			// If the file could not be opened, the counts are still computed but nothing is
			// written.
			if (sw != null)
			{
				try{
					// Writes layerSizes' last value of outputs, leaving out the row's trailing
					// bias slot.
					for (j = 0; j < layerSizes[layerSizes.length - 1] - 1; j++)
					{
						sw.write((Double.toString(traditionalTestResults[j]) + ",").getBytes());
					}
					sw.write((Double.toString(traditionalTestResults[layerSizes[layerSizes.length - 1] - 1]) + "\n").getBytes());
				} catch (IOException e){
					e.printStackTrace();
				}
			}
		}
		return counts;
	}


	/**For Constant Initialize Weights**/
	public void trainWithConstantInit(List<SampleSeries> tSet, List<SampleSeries> gSet, List<SampleSeries> vSet)
	{
		int q;

		Log.i(TAG, " My Neural Network Training Starting: ");
		Log.i(TAG, "==========================================================================");
		Log.i(TAG, " LR: " + learningRate + ", Max Epochs: " + maxEpochs);
		Log.i(TAG, " " + layerSizes.length + " Layers (include input and output)");
        for (q = 0; q < layerSizes.length; q++)
        {
			Log.i(TAG, " " + layerSizes[q] + " PE,");
        }
		Log.i(TAG,"==========================================================================");

		epoch = 0;
        // Every weight starts at 0.33, so runs are repeatable; there is no early stop and no
        // best-weight snapshot, and the weights left are those of the final epoch.
        initWeights(true);
		while (((trainAccuracy < targetAccuracy) || (generalAccuracy < targetAccuracy)) && (epoch < maxEpochs) )
		{
			// 訓練一次
			trainEpoch(tSet);

			generalAccuracy = evaluate(gSet);

			Log.i(TAG, "Epoch :" + epoch);
			Log.i(TAG, " TSet Acc:" + trainAccuracy + "%");
			Log.i(TAG,  " GSet Acc:" + generalAccuracy + "%");

			epoch++;

		}

		validationAccuracy = evaluate(vSet); // 計算訓練後的結果

		Log.i(TAG, "Training Complete!!! - > Elapsed Epochs: " + epoch);
		Log.i(TAG, " Validation Set Accuracy: " + validationAccuracy);
	}
}
