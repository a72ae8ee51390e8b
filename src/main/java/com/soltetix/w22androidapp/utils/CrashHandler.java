/*
 * Handles an uncaught exception by writing its stack trace to a timestamped file, showing a
 * message, then scheduling a restart of WelcomeActivity and killing the process. The steps run in
 * a fixed order: save, message thread, three-second wait, alarm, kill. The alarm must be set
 * before killProcess, because that call ends this process.
 */
package com.soltetix.w22androidapp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.soltetix.w22androidapp.activity.WelcomeActivity;
import com.braveto.helo.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
    
	MyApplication myApplication;
	
	public CrashHandler(MyApplication myApplication) {
		this.myApplication = myApplication;
	}
	
	/**
	 * 当UncatchException发生时会转入该重写的方法来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
        //获得错误信息并输出
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // The full stack trace, including causes, is captured as text so it can be both logged and
        // written to disk.
        ex.printStackTrace(pw);
        String log = sw.toString();
        Log.i("cq", log);
        //保存错误报告
		save(log);
		new Thread(){
			@Override
			public void run() {
                // A new thread with its own Looper shows the message. Looper.loop blocks, so this
                // thread runs until the process is killed.
                Looper.prepare();
                UIToastUtil.setToast(myApplication, "对不起，程序出了异常");
                Looper.loop();
			}
		}.start();
        try{
             //弹出消息3s
             Thread.currentThread(); 
             // Holds the crashing thread for 3000 ms so the message can appear before the process
             // dies; an interrupt just ends the wait early.
             Thread.sleep(3000);
         }catch(Exception e){
        	 
         }
         //启动应用
         Intent intent = new Intent(myApplication,WelcomeActivity.class);
        PendingIntent restartIntent = 
                        PendingIntent.getActivity(myApplication,100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
         AlarmManager mgr = (AlarmManager) myApplication.getSystemService(Context.ALARM_SERVICE);
         mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent); // 2秒钟后重启应用	      
         android.os.Process.killProcess(android.os.Process.myPid());//杀死该应用进程
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 */
	public void save(String ex) {
		// Hyphens separate the time parts, giving names like log<yyyy-MM-dd HH-mm-ss>.txt. Two
		// crashes in the same second share a name, and because the stream is not opened in append
		// mode, the second overwrites the first.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",Locale.getDefault());
		String strTime = df.format(new Date());
		// A null report writes nothing.
		if (ex != null) {
			FileOutputStream fos = null;
			try {
				File dDir = Environment.getExternalStorageDirectory();
				String mMypath= dDir.getAbsolutePath() + "/LogData";
				File destDir = new File(mMypath);
				if (!destDir.exists()) {
				    destDir.mkdirs();
				}
				File file = new File(mMypath, "log"+strTime+".txt");
				fos = new FileOutputStream(file);
				fos.write(ex.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
