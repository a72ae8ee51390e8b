package com.soltetix.w22androidapp.view.picker.common;

/**
 * 常量参数配置类
 */
public class AppConfig {
    /** 调试标识,true,日志输出，false，关闭调试 */
    public static final boolean DEBUG_ENABLE = true;
    /** 调试Tag */
    public static final String DEBUG_TAG = "pickerdev";
}
