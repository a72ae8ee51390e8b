/*
 * Prepares blocks of raw PPG samples for drawing. Remove_Drift inverts each value against 0xFFFFFF
 * and subtracts a 125-sample running mean, Hpass_Filter applies a 71-tap FIR, Smooth_Data takes an
 * 11-point moving average, and Wave_Show maps the values into a display band. The ring buffer,
 * delay line, smoothing window, scaling range and call counter are all static, so samples must be
 * fed in time order and every instance shares one stream. Smooth_Data and Wave_Show both expect
 * blocks of 5 samples.
 */
package com.soltetix.w22androidapp.utils.ecgAlgorithm;

public class Data_Process_ppg {
    static int ptr=0;
    static long y_sum=0;
    static int blw_mean_lgth=125;
    static int [] data=new int [blw_mean_lgth];
    static int M=71;
    static int [] x =new int[M];
    /**
     * Last 250 smoothed samples, from which Wave_Show takes the display range.
     */
    static int [] temp=new int [250];
    /**
     * Number of Smooth_Data calls so far; it is never reset, so the three-call warm-up happens
     * once per process.
     */
    static int counter_time=0;
    /**
     * The last three 5-sample blocks, enough for five 11-point averages.
     */
    static int [] smooth_dat=new int[15];
    static int max_data=0,min_data=0;
    static double part_ppg=0;
    static int threshold=500;
    /**
     * Same centred-mean subtraction as the ECG version with a 125-sample window, so the output
     * lags by 61 samples; e.g. ptr 10 gives halfptr -52, wrapped to 73.
     */
    public static int[] Remove_Drift(int buf_length,int[] temp) {
        int[] result = new int[buf_length];
        for (int i = 0; i < buf_length; i++) {
            // Subtracting from 0xFFFFFF flips the waveform, so a rising raw reading becomes a
            // falling value.
            int ppgdat = (int) (0xFFFFFF - temp[i]);
            y_sum += ppgdat - data[ptr];
            data[ptr] = ppgdat;
            if (++ptr >= blw_mean_lgth)
                ptr = 0;
            int halfptr = ptr - blw_mean_lgth / 2;
            if (halfptr < 0)
                halfptr += blw_mean_lgth;
            result[i] = (int) (data[halfptr] - y_sum / blw_mean_lgth);
        }
        return result;
    }
    /**
     * Same delay-line FIR as the ECG version, with its own symmetric 71 coefficients peaking at
     * 0.1917, so the output lags by 35 samples; the static x is shared by every instance.
     */
    public int[] Hpass_Filter(int PPG_N,int[] result) {
        double Ppg_coeffcients[] = {
                0.0006,	0.0008,	0.0007,	0.0004	,-0.0002	,-0.0009	,-0.0016	,-0.0018	,-0.0012	,0.0001	,0.0019,	0.0036	,0.0043	,0.0034
                ,0.0006	,-0.0033	,-0.0071	,-0.0091	,-0.0077	,-0.0027	,0.005	,0.0129	,0.0176	,0.0164	,0.0079	,-0.0065,	-0.0228,	-0.035,	-0.0365,	-0.0228
                ,0.0076	,0.0514,	0.1012	,0.1473	,0.1799	,0.1917	,0.1799	,0.1473	,0.1012	,0.0514	,0.0076,	-0.0228	,-0.0365	,-0.035	,-0.0228,	-0.0065,
                0.0079	,0.0164	,0.0176	,0.0129	,0.005,	-0.0027	,-0.0077	,-0.0091	,-0.0071,	-0.0033,	0.0006,	0.0034	,0.0043	,0.0036	,0.0019	,0.0001,
                -0.0012	,-0.0018	,-0.0016	,-0.0009	,-0.0002,	0.0004	,0.0007	,0.0008	,0.0006
        };
        double y;
        int k, j;
        int ppg1[] = new int[PPG_N];
        int BPLPFilter_GAIN = 1;
        for (int i = 0; i < PPG_N; i++) {
            y = 0;
            for (j = (Ppg_coeffcients.length - 1) - 1; j >= 0; j--) {
                x[j + 1] = x[j];
            }
            x[0] = result[i];

            for (k = 0; k < Ppg_coeffcients.length; k++)
                y += x[k] * Ppg_coeffcients[k];

            ppg1[i] = (int) (y / BPLPFilter_GAIN);
        }
        return ppg1;
    }
    /**
     * Calls 1 and 2 only store the block and return it unchanged; from call 3 on, output k is the
     * truncated mean of smooth_dat[k..k+10]. With blocks of 5 that reaches index 14, the last
     * slot, so ppg_length must be 5, and each output lags its newest input by 10 samples.
     */
    public int[] Smooth_Data(int ppg_length, int[]ppg1){
        int[] ppg2= new int[ppg_length];
        counter_time++;
        int num=0;
        int begin=(counter_time-1)*ppg_length;
        int end=counter_time*ppg_length;
        if (counter_time<=3){
            for(int i=begin;i<end;i++){
                smooth_dat[i]=ppg1[num++];
            }
            if (counter_time==3){
                for(int k=0;k<ppg_length;k++){
                    int sum=0;
                    for(int j=k;j<=k+10;j++){
                        sum=sum+smooth_dat[j];
                    }
                    // e.g. eleven values summing to 110 give 10; the cast truncates toward zero.
                    ppg2[k]=(int)(sum/11.0);
                }
            }else{
                for (int i=0;i<ppg_length;i++){
                    ppg2[i]=ppg1[i];
                }
            }
        }else{
            int num_12=0;
            // Drops the oldest block and moves the other two down, so the new block fills slots 10
            // to 14.
            for(int i=0;i<10;i++){
                smooth_dat[i]=smooth_dat[i+5];
            }
            for(int i=10;i<15;i++){
                smooth_dat[i]=ppg1[num_12++];
            }

            for(int k=0;k<ppg_length;k++){
                int sum=0;
                for(int j=k;j<=k+10;j++){
                    sum=sum+smooth_dat[j];
                }
                ppg2[k]=(int)(sum/11.0);
            }
        }
        return ppg2;
    }

    /**
     * Same time-driven scheme as the ECG Wave_Show. Calls below 50 show a coarse view, call 50 and
     * every later multiple of 50 recompute min and max over the last 250 samples, and other calls
     * scale with the stored range into 300..800; e.g. min 0, max 1000 and value 250 give 425.
     */
    public int[] Wave_Show(int ppg_length, int[] ppg2,int time) {
        int[] ppg = new int[ppg_length];
        int num_1 = 0;
        int begin = (time - 1) * ppg_length;
        int end = time * ppg_length;

        //前50S的处理 time: 1-50S
        if (time <= 50) {
            for (int i = begin; i < end; i++) {
                temp[i] = ppg2[num_1++];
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
//                50S的时候分段，
                part_ppg = Math.max(max_data - min_data, 1) * 1.0;
                for (int i = 0; i < ppg_length; i++) {
                    ppg[i] = (int) ((ppg2[i] - min_data) / part_ppg * threshold + 300);
                    System.out.println("ppg[" + i + "]=" + ppg[i]);
                }
            } else {
                for (int i = 0; i < ppg2.length; i++) {
                    // Divides by 100 and clamps: 1200 or more becomes 1100, and 0 or less becomes
                    // 100; e.g. 130000 gives 1300, shown as 1100.
                    ppg[i] = ppg2[i] / 100;//前50秒的数据画波形
                    if(ppg[i]>=1200){
                        ppg[i] = 1100;
                    }else if(ppg[i] <= 0){
                        ppg[i] = 100;
                    }
                }
            }
        }else{
            // 50S之后的处理 time > 50
            int num_2 = 0;
            if(time%50<50) {
                // Keeps the newest 250 samples before a possible recompute, so the new range
                // includes this block.
                for (int i = 0; i < temp.length - 5; i++) {
                    temp[i] = temp[i + 5];
                }
                for (int i = temp.length - 5; i < temp.length; i++) {
                    temp[i] = ppg2[num_2++];
                }
                if (time %50 != 0){
                    for (int i = 0; i < ppg_length; i++) {
                        // Between recomputes, values outside the last range land outside 300..800
                        // and are not clamped here.
                        ppg[i] = (int) ((ppg2[i] - min_data) / part_ppg * threshold + 300);
                    }
                }

                // 每50S重新信号处理一次
                if (time %50 == 0) {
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
                    part_ppg = Math.max(max_data - min_data, 1) * 1.0;
                    for (int i = 0; i < ppg_length; i++) {
                        ppg[i] = (int) ((ppg2[i] - min_data) / part_ppg * threshold + 300);
                        System.out.println("ppg[" + i + "]=" + ppg[i]);
                    }
                }
            }
        }
        return ppg;
    }
}
