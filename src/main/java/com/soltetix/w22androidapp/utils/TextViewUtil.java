/*
 * Builds styled text for TextViews using SpannableStringBuilder colour and typeface spans.
 */
package com.soltetix.w22androidapp.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class TextViewUtil {

    /**
     * Joins oneStr, two spaces and towStr, then threeStr on a new line; bold covers everything up
     * to the end of towStr, red only towStr. With oneStr SOS and towStr Help, start is 5 and end
     * is 9, so bold spans 0–9, red spans 5–9, and threeStr stays plain.
     */
    public static SpannableStringBuilder setSOS_SpanString(Context context,String oneStr,String towStr,String threeStr){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(oneStr+"  ");
        int start = builder.length();
        int end = start + towStr.length();
        builder.append(towStr);
        builder.setSpan(new StyleSpan( Typeface.BOLD ), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        builder.setSpan(new ForegroundColorSpan(Color.RED), start , end , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("\n"+threeStr+"");
        return builder;
    }

    /**
     * Colours characters from start up to but not including end; both indices must lie within the
     * string.
     */
    public static SpannableStringBuilder changeColorForText(String string,int start , int end, int color){
        SpannableStringBuilder builder=new SpannableStringBuilder( string);
        ForegroundColorSpan colorSpan=new ForegroundColorSpan(color);
        builder.setSpan( colorSpan ,start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     *
     * @param string         string 字符
     * @param start          int start开始位置
     * @param end            int end结束位置
     * @param style          style  字体样式：0，为斜体typeface；1，为常规无格式typeface；2，为加粗typeface
     * @return
     */
    public static SpannableStringBuilder changeTypefaceForText(String string,int start , int end, int style){
        SpannableStringBuilder builder=new SpannableStringBuilder( string);
        // Any style other than 0, 1 or 2 adds no span and returns the text unstyled.
        switch (style){
            case 0:
                builder.setSpan(new StyleSpan( Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                break;
            case 1:
                builder.setSpan(new StyleSpan( Typeface.NORMAL), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                break;
            case 2:
                builder.setSpan(new StyleSpan( Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                break;
        }

        return builder;
    }
}
