/*
 * Appends text to files and builds the paths for two local logs on external storage. method1,
 * method2 and method3 each append a string to a named file in a different way. saveSleepRawData
 * and saveECGRawData first create the folder and file if they are missing, then append through
 * method2. I/O errors are printed and swallowed, and every method returns void, so callers get
 * nothing telling them whether a write succeeded.
 */
package com.soltetix.w22androidapp.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppendFile {
	
    /** * 使用FileOutputStream */
    public static void method1(String file, String conent) {
        BufferedWriter out = null;
        try {
            // 以追加形式打开文件输出流
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            out.write(conent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // out is still null when opening the stream threw, so close is skipped in that
                // case.
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	/** * 使用FileWriter  大文件 */  
    public static void method2(String fileName, String content) { 
        FileWriter writer = null;  
        try {  
            // 打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件  
            writer = new FileWriter(fileName, true);  
            // FileWriter also encodes with the platform default charset.
            writer.write(content);  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally {  
            try {  
                if (writer != null)  
                    writer.close();  
            } catch (IOException e) {  
            	e.printStackTrace();
            }  
        }  
    }
    
    /**
     * 使用RandomAccessFile  小文件
     * @param fileName
     * @param content
     */
    public static void method3( String fileName, String content) {
        RandomAccessFile randomFile = null;  
        try {  
            // 打开一个随机访问文件流，按读写方式  
            randomFile = new RandomAccessFile(fileName, "rw");  
            // 文件长度，字节数  
            long fileLength = randomFile.length();  
            // 将写文件指针移到文件尾。  
            randomFile.seek(fileLength);  
            // writeBytes keeps only the low eight bits of each char, so only characters in that
            // range are written unchanged.
            randomFile.writeBytes(content);  
        } catch (IOException e) {  
            e.printStackTrace();  
        } finally{
        	try {  
        		if (randomFile != null)  
        			randomFile.close();  
        	} catch (IOException e) {  
        		e.printStackTrace();  
        	}
        }
    }
    
    /* 
    * 保存睡眠数据到本地
    */
    public static void saveSleepRawData(String sleepData) {
    	Log.d("sqs", "进入睡眠数据保存的逻辑...");
    	String mTime = "";
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    	mTime = df.format(new Date());
    	// Each record is the caller's data, followed directly by the time in yyyy-MM-dd HH:mm:ss
    	// form and then a space and a newline, with no separator before the time.
    	String dataSleep = sleepData+mTime+" \n";
    	File dDir = Environment.getExternalStorageDirectory();
    	String mMypath= dDir.getAbsolutePath() + "/SleepData";
    	File destDir = new File(mMypath);
    	if (!destDir.exists()) {
    	    destDir.mkdirs();
    	}
    	File file = new File(mMypath, "Sleep.txt");
    	if(!file.exists()){
    	    try {
    	    	file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	}
    	// The write appends, so Sleep.txt grows across calls and is never truncated here.
    	method2(mMypath+"/Sleep.txt",dataSleep);
    }
    
    
    
    /* 
    * 保存ECG raw data数据到本地
    */
    public static void saveECGRawData(String date,String ecgRawData) {
    	File dDir = Environment.getExternalStorageDirectory();
    	String mMypath= dDir.getAbsolutePath() + "/ECGRAWData";
    	File destDir = new File(mMypath);
    	if (!destDir.exists()) {
    	    destDir.mkdirs();
    	}
    	// There is one file per date string: a date D gives the name DECG.txt, with nothing
    	// between the date and the suffix.
    	File file = new File(mMypath, date+"ECG.txt");
    	if(!file.exists()){
    	    try {
    	    	file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	}
    	// A null payload still leaves the folder and an empty file in place.
    	if(ecgRawData!=null) {
    		method2(mMypath+"/"+date+"ECG.txt",ecgRawData);
    	}
    }
    
}
