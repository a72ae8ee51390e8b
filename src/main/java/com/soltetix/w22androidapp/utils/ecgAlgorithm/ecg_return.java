/*
 * Holds one Alg_ecg result: a count num and a 500-slot float array of points.
 */
package com.soltetix.w22androidapp.utils.ecgAlgorithm;

public class ecg_return{
        private static final int WIN_LEN = 500;
        private int num;
        private float [] value=new float[WIN_LEN];

        public int getNum() {
        return num;
            }

        public void setNum(int num) {
        this.num = num;
            }

        /**
         * Returns the internal array itself, so Alg_ecg can read back values it just stored.
         */
        public float[] getValue() {
        return value;
            }

        /**
         * num here is an index and must be 0..499.
         */
        public void setValue(int num, float data) {
        this.value[num] = data;
            }
}
