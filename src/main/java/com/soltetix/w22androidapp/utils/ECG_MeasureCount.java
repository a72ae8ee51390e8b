package com.soltetix.w22androidapp.utils;

/** The last ECG measurement's samples, shared between screens (null until one is set). */
public class ECG_MeasureCount {
	public static float[] data;
}
