package com.soltetix.w22androidapp.utils.ecgAlgorithm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ECG measurement's display filter: raw samples first, then a scaled 500-sample window. */
@RunWith(RobolectricTestRunner.class)
public class AlgEcgTest {

    @Test
    public void firstWindowPassesSamplesThenScalesTheSlidingWindow() {
        alg_ecg.Alg_ecgInit();
        for (int i = 0; i < 500; i++) {
            ecg_return r = alg_ecg.Alg_ecg(i % 2 == 0 ? 100 : 300);
            assertEquals(1, r.getNum());
            assertEquals(i % 2 == 0 ? 100f : 300f, r.getValue()[0], 0f);
        }
        ecg_return r = alg_ecg.Alg_ecg(300);
        assertEquals(1, r.getNum());
        // window holds the all-time extremes: (v - 100) / (200 + 300) * 1100, shifted by 700 - mid - 200
        float low = 0f, high = 200f / 500f * 1100f, mid = (low + high) / 2;
        // the window slid by one: it now starts at the second sample (300) and ends with the new one
        assertEquals(high + 700 - mid - 200, r.getValue()[0], 0.01f);
        assertEquals(low + 700 - mid - 200, r.getValue()[1], 0.01f);
        assertEquals(high + 700 - mid - 200, r.getValue()[499], 0.01f);
    }
}
