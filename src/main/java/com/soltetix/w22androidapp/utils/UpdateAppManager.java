/*
 * Runs an in-app update through a prompt dialog, a progress dialog, a background APK download and
 * a hand-off to the system package installer. checkUpdateInfo stores the URL and derives the
 * target file, so it must run before downloadApp and installApp, which read those values. The
 * download thread reports progress and completion by sending message codes to a handler, which
 * updates the progress bar and starts installation. The user's choice is broadcast with an ok or
 * no extra.
 */
package com.soltetix.w22androidapp.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.soltetix.w22androidapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppManager {

    private static final String FILE_SEPARATOR = File.separator; // 系统分隔符
    /**
     * Download folder under external storage; downloadApp creates only its last level, with mkdir.
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + FILE_SEPARATOR + "Helo/";
    public static final int APPCODE=0x75BCD15;
    public static final int FirmwareCODE=0x75BCD15;
    /**
     * Message codes for the handler: one refreshes the progress bar and the other starts
     * installation, so they must differ.
     */
    private static final int UPDARE_TOKEN=0x29;//更新进度条令牌
    private static final int INSTALL_TOKEN=0x31;//安装应用令牌
    private Context context;
    /* 下载包安装路径 */
    private static  String FILE_NAME ;

    public UpdateAppManager(Context context) {
        this.context=context;

    }


    private  String spec;
    private  static  String VersionName;


    public void checkUpdateInfo(String spec,String VersionName) {
        this.spec=spec;
        this.VersionName=VersionName;
        // FILE_NAME is static, so the most recent call sets the file that every instance downloads
        // to and installs; version 2.1 gives the folder plus 2.1.apk.
        FILE_NAME= FILE_PATH+VersionName+".apk";
        showNoticeDialog();
    }

    public void checkUpdateInfo(String spec,String VersionName,int token) {
        this.spec=spec;
        this.VersionName=VersionName;
        FILE_NAME= FILE_PATH+VersionName+".apk";
        // Passing a token selects the download dialog variant that has a compatibility title and
        // no cancel button.
        showDownloadDialog(token);
    }
    private Dialog dialog;
    /**
     * Set by the cancel button and polled by the download loop, which stops before its next write.
     */
    private boolean isCancel;
    private ProgressBar progressBar;
    /**
     * Percentage from 0 to 100, written by the download thread and read by the handler.
     */
    private int curProgress;

    /**
     * 显示弹出提示框
     * */
    private void showNoticeDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.updateappmanager_text_viewtitle))
                .setMessage(context.getString(R.string.updateappmanager_text_viewcontent))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.updateappmanager_text_viewdo), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        Intent intent = new Intent("com.braveto.helo.SELECT_UPDATA_APP");
                        intent.putExtra("com.braveto.helo.SELECT_UPDATA_APP", "ok");
                        context.sendBroadcast(intent);
                        //下载APK
                        showDownloadDialog();
                    }
                })
                .setNegativeButton(context.getString(R.string.updateappmanager_text_viewnotdo), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent("com.braveto.helo.SELECT_UPDATA_APP");
                        intent.putExtra("com.braveto.helo.SELECT_UPDATA_APP", "no");
                        context.sendBroadcast(intent);
                          dialog.dismiss();
                        // Declining stores notify as true; installApp sets it back to false once
                        // the installer is launched.
                        PrefUtils.setBoolean(context, "notify", true);
                    }
                });
        builder.create().show();
    }

    /**
     * 显示下载进度条提示框
     */
    private void showDownloadDialog()
    {
        View  v = LayoutInflater.from(context)
                .inflate(R.layout.progressbar_updata, null);
        progressBar=(ProgressBar)v.findViewById(R.id.progressBar);
        AlertDialog.Builder builder=new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.updateappmanager_text_viewtitle))
                .setView(v)
                .setNegativeButton(context.getString(R.string.updateappmanager_text_dialogcancel),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent intent = new Intent("com.braveto.helo.SELECT_UPDATA_APP");
                                intent.putExtra("com.braveto.helo.SELECT_UPDATA_APP", "no");
                                context.sendBroadcast(intent);
                                dialog.dismiss();
                                // The flag only stops the loop; the partial file remains, and no
                                // install message is sent because both install paths check
                                // isCancel.
                                isCancel=true;
                            }
                        });
        dialog=builder.create();
        dialog.setCancelable(false);
        dialog.show();
        // The dialog and progress bar are created before the download starts, so they exist when
        // progress messages arrive.
        downloadApp();
    }

    /**
     * 显示下载进度条提示框
     */
    private void showDownloadDialog(int i)
    {
        View  v = LayoutInflater.from(context)
                .inflate(R.layout.progressbar_updata, null);
        progressBar=(ProgressBar)v.findViewById(R.id.progressBar);
        AlertDialog.Builder builder=new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.updateappmanager_text_viewtitle_Compatibility))
                .setView(v);
        dialog=builder.create();
        dialog.setCancelable(false);
        dialog.show();
        downloadApp();
    }



    /**
     * Created with no Looper argument, so messages run on the looper of the thread that constructs
     * this manager, not on the download thread.
     */
    private final MyHandler handler =new MyHandler(context){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDARE_TOKEN:
                    progressBar.setProgress(curProgress);
                    break;
                case INSTALL_TOKEN:
                    installApp();
                    break;
            }
        }
    };

    /**
     * 下载应用
     * */
    private void downloadApp()
    {
        // Runs network and file I/O off the calling thread; results return only through handler
        // messages and dialog.dismiss().
        new Thread(new Runnable()
        {
            public void run()
            {
                FileOutputStream fos=null;
                InputStream is=null;
                HttpURLConnection httpURLConnection = null;
                try
                {
                    URL url = new URL(spec);
                    try
                    {
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.connect();
                        // getContentLength() is -1 when the server sends no length, which switches
                        // completion to end-of-stream detection below.
                        long length=httpURLConnection.getContentLength();

                        is=httpURLConnection.getInputStream();
                        File filePath1=new File(FILE_PATH);
                        if (!filePath1.exists()){
                            filePath1.mkdir();

                        }
                        File file=new File(FILE_NAME);


                        fos=new FileOutputStream(file);

                        int len=-1;

                        long readedLength=0;
                        byte[] buffer=new byte[1024];

                        // Stops at end of stream or once the cancel flag is seen; each chunk of up
                        // to 1024 bytes is written before the next read.
                        while((len=is.read(buffer)) !=-1 && !isCancel)
                        {
                            fos.write(buffer, 0, len);
                            readedLength+=len;
                            if (length > 0)
                            {
                                // Example: a length of 2048 with 1024 bytes read gives 1024 / 2048
                                // × 100 = 50.
                                curProgress=(int)(((float)readedLength / length) * 100);
                            }

                            //更新进度条
                            handler.sendEmptyMessage(UPDARE_TOKEN);

                            // With a known length, installation starts as soon as the declared
                            // byte count is reached, without waiting for end of stream.
                            if (length > 0 && readedLength >= length)
                            {
                                //取消下载对话框显示
                                dialog.dismiss();
                                //安装程序
                                handler.sendEmptyMessage(INSTALL_TOKEN);
                                break;
                            }
                        }
                        fos.flush();
                        // With an unknown length, reaching end of stream without cancellation
                        // counts as success.
                        if (length <= 0 && len == -1 && !isCancel)
                        {
                            //取消下载对话框显示
                            dialog.dismiss();
                            //安装程序
                            handler.sendEmptyMessage(INSTALL_TOKEN);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // A failure while connecting, reading or writing closes the dialog and
                        // sends no install message.
                        dialog.dismiss();
                    }
                    finally {
                        // Streams and the connection are released whether the download finished,
                        // was cancelled or failed; each close has its own try, so one failure does
                        // not skip the rest.
                        try {
                            if(fos!=null){
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if(is!=null){
                                is.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }

                } catch (Exception e) {
                    // Catches what the inner block does not, such as a malformed URL from new
                    // URL(spec).
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 安装应用
     */
    private void installApp()
    {
        File appFile = new File(FILE_NAME);
        // Returns silently when the APK is not on disk.
        if (!appFile.exists())
        {
            return;
        }
        //跳转到新版本应用安装页面
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because context need not be an Activity; the file URI plus the APK
        // MIME type routes the intent to the package installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + appFile.toString()), "application/vnd.android.package-archive");
        context.startActivity(intent);
        PrefUtils.setBoolean(context, "notify", false);
    }

}
