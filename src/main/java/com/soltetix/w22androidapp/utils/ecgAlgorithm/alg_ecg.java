/*
 * Turns a stream of single ECG samples into a 500-point display window. Alg_ecg is called once per
 * sample. During the first 500 calls it stores the sample and returns it raw; after that it slides
 * the window by one sample and rescales all 500 points into the returned ecg_return. The counters,
 * the window and the all-time min/max are static, so Alg_ecgInit restarts the stream.
 */
package com.soltetix.w22androidapp.utils.ecgAlgorithm;

public class alg_ecg {
    static int ecg_max;
    static int ecg_min;
    static int [] ecg_buf =new int [500];
    static float [] result_save =new float [500];
    static int cycle_count;
    static int count ;
    static int move_count;
    static int r_index;
    private static final int WIN_LEN = 500;
    private static final int  MOVE_WIN_LEN = 1;//每次移动1个采样点的显示
    /**
     * With MOVE_WIN_LEN 1, this holds just the current sample before it enters the window.
     */
    static int[] ecg_move_buf = new int[MOVE_WIN_LEN];
    /**
     * True while the window is still filling; num is 1 in both phases, so this flag separates raw
     * echoes from scaled windows.
     */
    static boolean first_show = true;
    /**
     * Resets the counters so the next sample restarts min/max tracking and refills ecg_buf from
     * slot 0; old buffer contents are overwritten, not cleared.
     */
    public static void Alg_ecgInit() {
        //初始化全局变量
        count = 0;
        move_count = 0;
        r_index = 0;
        first_show = true;
        cycle_count = 0;
    }
    public static ecg_return Alg_ecg(int ecg) {
        float c_max = 0;
        float c_min = 0;
        ecg_return result = new ecg_return();
        result.setNum(0);
        if (count == 0) {
            ecg_min = ecg;
            ecg_max = ecg;
        }
        ecg_max = ecg_max > ecg ? ecg_max : ecg;
        ecg_min = ecg_min < ecg ? ecg_min : ecg;
        count++;
        if(count > WIN_LEN) {
            if(count > WIN_LEN) {
                first_show = false;
                ecg_move_buf[move_count] = ecg;
                move_count++;
                if(move_count != MOVE_WIN_LEN)
                    return result;
                move_count = 0;
                // Drops the oldest sample so the newest goes in the last slot.
                for(int i =0;i<WIN_LEN-1;i++)
                    ecg_buf[i]=ecg_buf[i+1];
                for(int i=0;i<MOVE_WIN_LEN;i++)
                    ecg_buf[i+WIN_LEN-1] = ecg_move_buf[i];
            }
            // Window extremes, compared below with the all-time ecg_min/ecg_max; adding 300 to
            // either range keeps every fraction below 1.
            int min_buf = ecg_buf[0];
            int max_buf = min_buf;
            for(int i = 0; i<WIN_LEN; i++) {
                if(max_buf <= ecg_buf[i])
                    max_buf = ecg_buf[i];
                if(min_buf >= ecg_buf[i])
                    min_buf = ecg_buf[i];
            }
            for(int i=0;i<WIN_LEN;i++)
            {
                float temp;
                // If the window holds an all-time extreme, scaling uses the global range plus 300;
                // otherwise it uses the window range plus 300.
                if (max_buf == ecg_max || min_buf == ecg_min) {
                    temp = ((float)ecg_buf[i] - ecg_min)
                            / (ecg_max-ecg_min+300);
                    result.setValue(i, temp);
                } else {
                    temp = ((float)ecg_buf[i] - min_buf)
                            / (max_buf-min_buf+300);
                    result.setValue(i, temp);
                }
                // c_min and c_max track the window scaled to 0..1100 for the centring test below.
                temp = temp * 1100;
                if(i==0)
                {c_min=temp;
                    c_max=temp;}
                c_max= (float) ((c_max > temp) ? c_max : temp);
                c_min= (float) ((c_min < temp) ? c_min : temp);
            }
            float mid = (c_max + c_min)/2;
            for(int i=0;i<WIN_LEN;i++)
            {
                float temp1;
                // A trace that sits low is shifted so its midpoint lands at 500 after the 200
                // offset; e.g. c_min 0 and c_max 550 give mid 275, so each point becomes
                // f*1100+225, spanning 225..775. Otherwise only the 200 offset is applied.
                if ((mid <= 400) && (c_max <= 800)) {
                    temp1 = result.getValue()[i] * 1100 + 700 - mid;
                    result.setValue(i, temp1 - 200);
                } else {
                    temp1 = result.getValue()[i] * 1100;
                    result.setValue(i, temp1 - 200);
                }
                // result_save keeps each value before the 200 offset.
                result_save[i] = temp1;
            }
            result.setNum(1);
            for (int i = 0; i < MOVE_WIN_LEN; i++) {}
        }
        else {
            first_show = true;
            // Warm-up: each sample fills the next slot and, since MOVE_WIN_LEN is 1, is returned
            // at once as value[0] with num 1.
            ecg_buf[r_index] = ecg;
            r_index++;
            if (r_index%MOVE_WIN_LEN == 0) {
                result.setNum(MOVE_WIN_LEN);
                for (int z=0;z< MOVE_WIN_LEN;z++)
                    result.setValue(z, ecg_buf[r_index + z - MOVE_WIN_LEN]);
                return result;
            }
        }
        return result;
    }
}
