/*
 * Appends timestamped text entries to a named file in a fixed folder under external storage,
 * creating the folder and file when missing.
 */
package com.soltetix.w22androidapp.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class SaveLog {
    private static final String FILE_SEPARATOR = File.separator; // 系统分隔符

    /**
     * Built once when the class loads, and ends with a separator so a file name can be appended
     * directly.
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + FILE_SEPARATOR + "Helo" +FILE_SEPARATOR;

    /**
     * 挣SD卡中写入的方法
     * @param fileName:这是文件名称,格式为test1.txt
     * @param message：这是收集到的错误信息
     */
    public  static void WriteData2SD(String fileName,String message){
        File filePath=new File(FILE_PATH +fileName);
        // Missing parent directories are created first; a failure here is only printed, and the
        // FileWriter below still attempts the write.
        if(!filePath.exists()){
            try {
                File parentDir = filePath.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }
                filePath.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Calendar calendar= Calendar.getInstance();
        Date date=calendar.getTime();
        try {
            // Opened in append mode, so each call adds a time line, a data line and a blank line
            // after earlier entries.
            FileWriter fileWriter=new FileWriter(filePath,true);
            fileWriter.write("记录的时间"+date.toString());
            fileWriter.write("\r\n");
            fileWriter.write("记录的数据 ："+message);
            fileWriter.write("\r\n");
            fileWriter.write("\r\n");
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
