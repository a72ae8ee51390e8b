/*
 * Cleans and scales blocks of integer ECG samples for drawing, in four stages that each keep their
 * history in static fields. filters runs a five-section IIR cascade, Remove_Drift subtracts a
 * running 250-sample mean, Hpass_Filter applies a 71-tap FIR, and Wave_Show maps the values into a
 * 300 to 800 band once 50 calls have filled its buffer. Because all history is static, samples
 * must be fed in time order, and every instance shares one signal stream.
 */
package com.soltetix.w22androidapp.utils.ecgAlgorithm;

public class Data_Process {
    static int ptr=0;
    static long y_sum=0;
    static int blw_mean_lgth=250;
    /**
     * Circular buffer of the last 250 inputs to Remove_Drift; y_sum is their running sum, and ptr
     * is the slot the next input overwrites.
     */
    static int [] data=new int [blw_mean_lgth];
    static int M=71;
    /**
     * Delay line for Hpass_Filter, newest sample at index 0; M must not be smaller than the 71
     * coefficients.
     */
    static int [] x =new int[M];
    /**
     * Wave_Show's rolling buffer of the last 250 samples, from which the display range is taken.
     */
    static int [] temp=new int [blw_mean_lgth];
    /**
     * Display range from the last recompute in Wave_Show, kept between calls.
     */
    static int max_data=0,min_data=0;
    /**
     * Range max_data - min_data, at least 1, used as the divisor when scaling; stays 0 until the
     * 50th Wave_Show call.
     */
    static double part_ecg=0;
    /**
     * Height of the display band above the 300 base.
     */
    static int threshold=500;
    static int STAGES_MAX = 5;
    // biquad state, kept across calls
    static double[][] g_state = new double[STAGES_MAX][2];
    static int ecg_stages_4ms = 5;
    /**
     * Runs each sample through the five sections in turn, each output feeding the next, and
     * truncates the last output to int. Each section uses transposed direct form II: y = b0*x +
     * Z1, then Z1 = b1*x + a1*y + Z2 and Z2 = b2*x + a2*y, so a1 and a2 are added rather than
     * subtracted. ecg_length must be at least data.length, or the write to data_ecg throws.
     */
    public int[] filters(int ecg_length,int[] data) {
        int[] data_ecg = new int[ecg_length];
        int i, j;
        float gain_ecg = 1.0f;
        double inputsample_ecg;
        double outputsample_ecg;
        double stage_out_ecg = 0;
        // Each row is {b0, b1, b2, a1, a2} for one section; the rows are rebuilt on every call and
        // only g_state persists.
        double[][] ecg_coeff_4ms = new double[STAGES_MAX][];
        ecg_coeff_4ms[0] = new double[]{0.306547, 0.484559, 0.306547, 0.976156, -0.681988}; //Section 1
        ecg_coeff_4ms[1] = new double[]{0.306547, -0.613089, 0.306547, 1.987717, -0.988350};//Section 2
        ecg_coeff_4ms[2] = new double[]{0.400979, 0, -0.400979, 1.578024, -0.598683};         //Section 3
        ecg_coeff_4ms[3] = new double[]{0.9689791799, -0.598862052, 0.9689791799, 0.598862052, -0.9379583001}; //Section 4
        ecg_coeff_4ms[4] = new double[]{0.9629838467, -0.120932512, 0.9629838467, 0.120932512, -0.9259676337}; //Section 5
        for (i = 0; i < data.length; i++) {
        inputsample_ecg = data[i];
        for (j = 0; j < ecg_stages_4ms; j++) {
        double b0 = ecg_coeff_4ms[j][0];
        double b1 = ecg_coeff_4ms[j][1];
        double b2 = ecg_coeff_4ms[j][2];
        double a1 = ecg_coeff_4ms[j][3];
        double a2 = ecg_coeff_4ms[j][4];

        double Z1 = g_state[j][0];
        double Z2 = g_state[j][1];
        stage_out_ecg = inputsample_ecg * b0 + Z1;
        Z1 = inputsample_ecg * b1 + a1 * stage_out_ecg + Z2;
        Z2 = inputsample_ecg * b2 + a2 * stage_out_ecg;
        // Saving the delay values lets the next call continue the filter without a restart
        // transient.
        g_state[j][0] = Z1;
        g_state[j][1] = Z2;
        inputsample_ecg = stage_out_ecg;
        }
        outputsample_ecg = stage_out_ecg * gain_ecg;
        data_ecg[i]=(int)outputsample_ecg;
        }
        return data_ecg;
    }
    /**
     * Subtracts a 250-sample moving mean from the sample in the middle of the window. The temp
     * parameter hides the static temp field, so Wave_Show's buffer is untouched here. Until 250
     * samples have passed, the zero-filled buffer pulls the mean toward 0.
     */
    public static int[] Remove_Drift(int buf_length,int[] temp) {
        int[] result = new int[buf_length];
        for (int i = 0; i < buf_length; i++) {
            int ppgdat = (int) temp[i];
            // Adding the new value and dropping the one it overwrites keeps y_sum equal to the
            // window sum in constant time.
            y_sum += ppgdat - data[ptr];
            data[ptr] = ppgdat;
            if (++ptr >= blw_mean_lgth)
            {ptr = 0;}
            // After the increment, ptr holds the oldest sample, so halfptr lands 124 samples
            // before the newest; e.g. ptr 10 gives -115, wrapped to 135.
            int halfptr = ptr - blw_mean_lgth / 2;
            if (halfptr < 0)
            {halfptr += blw_mean_lgth;}
            // y_sum / blw_mean_lgth is long integer division, so the mean is truncated toward
            // zero.
            result[i] = (int) (data[halfptr] - y_sum / blw_mean_lgth);
        }
        return result;
        }
    /**
     * Each sample shifts the static delay line by one, goes in at x[0], and is summed as x[k]
     * times coefficient k. The 71 coefficients are symmetric around 0.1437, so the output lags the
     * input by 35 samples. Dividing by a gain of 1 and casting to int truncates toward zero.
     */
    public int[] Hpass_Filter(int ECG_N,int[] result) {
        double Ecg_coeffcients[] = {
            -0.0001,	0.0002	,0.0006,	0.0009,	0.0011,	0.0011,	0.0008	,0.0002,	-0.0008,	-0.002,	-0.0031,	-0.0038,	-0.0037,	-0.0026,
            -0.0005,	0.0026	,0.0059	,0.0088	,0.0103	,0.0098	,0.0066	,0.0008	,-0.0069	,-0.0151,	-0.0221	,-0.0258,	-0.0243	,-0.0162,
            -0.0010,	0.0205	,0.0467	,0.0749	,0.1017	,0.1239	,0.1386	,0.1437	,0.1386	,0.1239	,0.1017	,0.0749	,0.0467	,0.0205,	-0.0010,
            -0.0162	,-0.0243,	-0.0258	,-0.0221	,-0.0151,	-0.0069,	0.0008	,0.0066	,0.0098	,0.0103	,0.0088	,0.0059	,0.0026	,-0.0005,
            -0.0026	,-0.0037,	-0.0038,	-0.0031,	-0.0020,	-0.0008,	0.0002	,0.0008	,0.0011	,0.0011	,0.0009	,0.0006	,0.0002	,-0.0001
        };
        double y;
        int k, j;
        int ecg1[] = new int[ECG_N];
        int BPLPFilter_GAIN = 1;
        for (int i = 0; i < ECG_N; i++) {
        y = 0;
        for (j = (Ecg_coeffcients.length - 1) - 1; j >= 0; j--) {
        x[j + 1] = x[j];
        }
        x[0] = result[i];

        for (k = 0; k < Ecg_coeffcients.length; k++)
        y += x[k] * Ecg_coeffcients[k];

        ecg1[i] = (int) (y / BPLPFilter_GAIN);
        }

        return ecg1;
    }

    /**
     * time counts calls from 1 and picks the block's slots in temp; 50 blocks in 250 slots and the
     * later shift by 5 mean ecg_length is expected to be 5. Below 50 the block is only divided by
     * 10000; at 50 and every later multiple of 50 the range is recomputed; between those, samples
     * are scaled with the stored range.
     */
    public int[] Wave_Show(int ecg_length, int[] ecg1, int time) {
        int[] ecg = new int[ecg_length];
        int num_1 = 0;
        int begin = (time - 1) * ecg_length;
        int end = time * ecg_length;

        //前50S的处理 time: 1-50S
        if (time <= 50) {
            for (int i = begin; i < end; i++) {
                temp[i] = ecg1[num_1++];
            }
//            50S
            if (time == 50) {
                max_data = temp[0];
                min_data = temp[0];
                for (int i = 1; i < temp.length; i++) {
                    if (max_data < temp[i]) {
                        max_data = temp[i];
                    }
                    if (min_data > temp[i]) {
                        min_data = temp[i];
                    }
                }
                System.out.println("max_data=" + max_data);
                System.out.println("min_data=" + min_data);
//                50S的时候分段，
                part_ecg = Math.max(max_data - min_data, 1) * 1.0;
                // Maps min_data to 300 and max_data to 800; e.g. min -2000, max 3000 and value 500
                // give 2500/5000*500+300 = 550.
                for (int i = 0; i < ecg_length; i++) {
                    ecg[i] = (int) ((ecg1[i] - min_data) / part_ecg * threshold + 300);
                    System.out.println("ecg[" + i + "]=" + ecg[i]);
                }
            } else {
                for (int i = 0; i < ecg1.length; i++) {
                    // ecg1 must not be longer than ecg_length, because ecg has only ecg_length
                    // slots.
                    ecg[i] = ecg1[i] / 10000;//前50秒的数据画波形
                }
            }
        }else{
            // 50S之后的处理 time > 50
            int num_2 = 0;
            if(time%50<50) {
                // Sliding the buffer left by 5 and appending the new block keeps it holding the
                // latest 250 samples.
                for (int i = 0; i < temp.length - 5; i++) {
                    temp[i] = temp[i + 5];
                }
                for (int i = temp.length - 5; i < temp.length; i++) {
                    temp[i] = ecg1[num_2++];
                }
                if (time %50 != 0){
                    for (int i = 0; i < ecg_length; i++) {
                        // Uses the range from the last recompute, so values outside it fall
                        // outside 300..800 until the next multiple of 50.
                        ecg[i] = (int) ((ecg1[i] - min_data) / part_ecg * threshold + 300);
                        System.out.println("ecg[" + i + "]=" + ecg[i]);
                    }
                }

                // 每50S重新信号处理一次
                if (time %50 == 0) {
                    // Runs after the shift, so the new range includes this call's samples.
                    max_data = temp[0];
                    min_data = temp[0];
                    for (int i = 1; i < temp.length; i++) {
                        if (max_data < temp[i]) {
                            max_data = temp[i];
                        }
                        if (min_data > temp[i]) {
                            min_data = temp[i];
                        }
                    }
                    System.out.println("max_data=" + max_data);
                    System.out.println("min_data=" + min_data);
//                50S的时候分段，
                    part_ecg = Math.max(max_data - min_data, 1) * 1.0;
                    for (int i = 0; i < ecg_length; i++) {
                        ecg[i] = (int) ((ecg1[i] - min_data) / part_ecg * threshold + 300);
                        System.out.println("ecg[" + i + "]=" + ecg[i]);
                    }
                }
            }
        }
        return ecg;
        }
}
