/*
 * Downloads a firmware image over HTTP into external storage, checks its MD5 against an expected
 * value, and then streams it to a connected BLE device while progress dialogs track both stages. A
 * checkUpdateInfo call must come first, because it sets the URL, the target file name and the
 * expected digest that every later step reads. The download thread posts INSTALL_TOKEN, and the
 * handler then opens the upgrade dialog, which calls readSDFile. readSDFile starts a second thread
 * that sends the MD5 frames, a start frame, the data chunks and an end frame in that order. The
 * worker threads report back only through handler message codes and shared fields such as
 * curProgress, count and count20.
 */
package com.soltetix.w22androidapp.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.soltetix.w22androidapp.R;
import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;
import com.braveto.helo.ble.LinkBleDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Instance fields hold the state of one update, while FILE_NAME and versionName are static and so
 * are shared by every instance.
 */
public class UpdataFirmware {
	/**
	 * Computed once, when the class loads, from the external storage root.
	 */
	private final static String FILE_PATH=Environment.getExternalStorageDirectory()+"/Helo/";//保存的路径
	/**
	 * Rebuilt by each checkUpdateInfo call as FILE_PATH + versionName + "_firmware_" + versionCore
	 * + ".bin", so version "1.2" with code 7 gives FILE_PATH + "1.2_firmware_7.bin".
	 */
	private static String FILE_NAME;//保存的完整路径
	private static final String  FILE_SEPARATOR="/";
	private String spec;//下载地址
	private static String versionName;
	private int versionCore;
	private Context context;
	private static final int  UPDARE_TOKEN=41;
    /**
     * Set by the cancel button on the UI thread and polled by the download loop; once set it stays
     * true, since no code here clears it.
     */
    private boolean isCancel;//下载取消
    private ProgressBar progressBar;
    private Dialog dialog,dialog_firmware;//升级下载中dialog,升级中dialog
    private static final String TAG=UpdataFirmware.class.getSimpleName();
    private static final int  INSTALL_TOKEN=49;
    private LinkBleDevice instance;
	private ProgressBar progressbar_firm;
	/**
	 * count20 counts the full 20-byte chunks already walked, and count is the byte offset into the
	 * image; both are shared by the transfer thread and sendFirmware2BleData.
	 */
	private int count20 ;
	private int count;
	/**
	 * File size in bytes, set by readSDFile and read by every send method.
	 */
	private int length=0;
	private int sum=0;
	private int curProgress_firm;
	private static final int sleeptime = 100;
	private int curProgress;
	/**
	 * lengthint is the number of full 20-byte chunks and lengthdoc the size of the final partial
	 * chunk; a 45-byte file gives lengthint 2 and lengthdoc 5.
	 */
	private int lengthint;
	private int lengthdoc;
	/**
	 * Written by the notice dialog's buttons: 1 for update, -1 for decline.
	 */
	private int result=0;
	private boolean isEnable=false;
	private String md5;
	public  UpdataFirmware(Context context) {
		super();
		this.context=context;
		// The BLE link object is fetched once here and used for every characteristic write.
		instance=LinkBleDevice.getInstance(context);
	}
	/*
	 * 判断是否显示dialog
	 */
	public int checkUpdateInfo(String urlString,String versionname,int versioncore,String md5)  {
		// Only stores parameters and shows the notice dialog; the download starts only when the
		// user taps the positive button.
		this.spec=urlString;
		this.versionName=versionname;
		this.versionCore=versioncore;
		this.FILE_NAME=FILE_PATH+versionName+"_firmware_"+versionCore+".bin";
		this.md5=md5;
		return showNoticeDialog(context);
	}
	/*
	 * 判断是固件包兼容是否显示dialog
	 */
	public int checkUpdateInfo(String urlString,String versionname,int versioncore,String md5,int Firmware_Compatibility) {
		// Skips the notice dialog and opens a download dialog with no cancel button, always
		// returning 1.
		this.spec=urlString;
		this.versionName=versionname;
		this.versionCore=versioncore;
		this.FILE_NAME=FILE_PATH+versionName+"_firmware_"+versionCore+".bin";
		this.md5=md5;
		showDownloadDialog(context,Firmware_Compatibility);
		return 1;
	}
	/*
	 * 弹出提示是否更新对话框
	 */
	private int showNoticeDialog(final Context context){
		// Stays 0 when the context is the application, because a dialog cannot be shown from it.
		int i=0;
		if(context instanceof MyApplication || context.getClass().getName() == MyApplication.class.getName()){
			Log.i(TAG, "154 context.getClass().getName() == MyApplication.class.getName()");
		}
		else{
			new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.updateappmanager_text_viewtitlefirmware))
			.setMessage(context.getString(R.string.updateappmanager_text_viewcontentfirmware))//更新内容
			.setCancelable(false)
			.setPositiveButton(context.getString(R.string.updateappmanager_text_viewdo),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Starts the download dialog and thread before result is set.
					showDownloadDialog(context);
					result=1;
				}
			})
			.setNegativeButton(context.getString(R.string.updateappmanager_text_viewnotdo),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Declining clears the "notify" preference, as do every failure path and the
					// success path in the handler.
					result=-1;
					PrefUtils.setBoolean(context, "notify", false);
				}
			}).create().show();
			i=result;
		}
		
		return i;
	}
	/*
	 * 显示下载中对话框
	 */
	@SuppressWarnings("serial")
	private void showDownloadDialog(final Context context){
		if(context.getClass().getName() == MyApplication.class.getName()){
			Log.i(TAG, "context.getClass().getName() == MyApplication.class.getName()");
		}
		else{
			// This empty ViewGroup only supplies layout parameters to inflate; attachToRoot is
			// false, so the inflated view is never added to it.
			ViewGroup mvg=new ViewGroup(context)
			{
				@Override
				protected void onLayout(boolean changed, int l, int t, int r, int b) {
				}
			};
			View view=LayoutInflater.from(context).inflate(R.layout.progressbar_updata, mvg,false);
			// progressBar must be assigned before downloadFirmware runs, because the first
			// UPDARE_TOKEN message calls setProgress on it.
			progressBar=(ProgressBar) view.findViewById(R.id.progressBar);
			android.app.AlertDialog.Builder builder=new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.updateappmanager_text_viewtitlefirmware));
			builder.setView(view);
			builder.setNegativeButton(context.getString(R.string.updateappmanager_text_dialogcancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The download thread sees this before its next write, stops, and posts no
					// INSTALL_TOKEN; the partly written file stays on disk.
					isCancel=true;
					PrefUtils.setBoolean(context, "notify", false);
				}
			});
			dialog=builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			downloadFirmware();
		}
	}
	/*
	 * 显示下载中对话框固件包兼容
	 */
	@SuppressWarnings("serial")
	private void showDownloadDialog(final Context context,int Firmware_Compatibility){
		if(context.getClass().getName() == MyApplication.class.getName()){
			Log.i(TAG, "context.getClass().getName() == MyApplication.class.getName()");
		}
		else{
			ViewGroup mvg=new ViewGroup(context)
			{
				@Override
				protected void onLayout(boolean changed, int l, int t, int r, int b) {
				}
			};
			View view=LayoutInflater.from(context).inflate(R.layout.progressbar_updata, mvg,false);
			progressBar=(ProgressBar) view.findViewById(R.id.progressBar);
			android.app.AlertDialog.Builder builder=new AlertDialog.Builder(context);
			// Without a negative button, only download completion or an exception closes this
			// dialog.
			builder.setTitle(context.getString(R.string.updateappmanager_text_viewtitlefirmware_Compatibility));
			builder.setView(view);
			dialog=builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			downloadFirmware();
		}
	}
	/*
	 * 显示升级中对话框
	 */
	@SuppressWarnings("serial")
	private void showTranslateDialog(){
		// Reached from the handler on INSTALL_TOKEN; progressbar_firm is set here before
		// readSDFile starts the thread that posts progress code 43537.
		ViewGroup mvg=new ViewGroup(context)
		{
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
			}
		};
		View view=LayoutInflater.from(context).inflate(R.layout.progressbar_updata, mvg,false);
		progressbar_firm=(ProgressBar) view.findViewById(R.id.progressBar);
		android.app.AlertDialog.Builder builder_firmware=new AlertDialog.Builder(context);
		builder_firmware.setTitle(context.getString(R.string.updateappmanager_text_updatafirmware_title));
		builder_firmware.setMessage(context.getString(R.string.updateappmanager_text_updatafirmware));
		builder_firmware.setView(view);
		// Non-cancellable, so only a handler message from the transfer thread closes it.
		builder_firmware.setCancelable(false);
		
		dialog_firmware=builder_firmware.create();
		dialog_firmware.setCanceledOnTouchOutside(false);
		dialog_firmware.show();
		try {
			// Runs on the calling thread: the whole file is read and hashed before this returns.
			// An IOException is only logged and leaves the dialog open.
			readSDFile(FILE_NAME);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
    /*
	 * 下载文件
	 */
	private void downloadFirmware(){
		// Network and file I/O run on a separate thread; the UI learns of progress only through
		// handler messages.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				URL url;
				InputStream in = null;
				FileOutputStream out = null;
				HttpURLConnection conn=null;
				try {
					url=new URL(spec);
					//创建http连接
					conn=(HttpURLConnection)url.openConnection();
					//开始连接
					conn.connect();
					//获取输入流方法,获得文件全长
					long length=conn.getContentLength();
					in=conn.getInputStream();
					File filePath = new File(FILE_PATH);
					if(!filePath.exists()){
						filePath.mkdir();
					}
					// Overwrites any earlier file with the same version name and code.
					out=new FileOutputStream(new File(FILE_NAME));
					byte[] bytes=new byte[1024];//1024个字节
					long readedLength=0;
					int len;
					boolean status=false;
					while((len=in.read(bytes))!=-1){
						// Checked before writing, so a chunk read after cancel is dropped.
						if(isCancel==true) break;
						out.write(bytes,0,len);
						readedLength+=len;
						// For example, 51200 bytes read of 204800 gives (0.25)*100 = 25.
						curProgress=(int)( ((float)readedLength/length)*100);
						// The handler reads curProgress when it handles the message, not when it
						// was sent, so it may show a later value.
						handler.sendEmptyMessage(UPDARE_TOKEN);
						// Stops at the declared length even if the stream offers more bytes.
						if(length>0 && readedLength>=length){
							dialog.dismiss();
							status=true;
							break;
						}
					}
					// With an unknown length, reaching end of stream counts as success unless the
					// user cancelled.
					if(length<=0 && isCancel==false){
						dialog.dismiss();
						status=true;
					}
					out.flush();
					// Cancel and exceptions post nothing, so no upgrade dialog follows them.
					if(status==true){//下载完成后跳转
						//下载成功
						handler.sendEmptyMessage(INSTALL_TOKEN);
					}
				} catch (Exception e) {
					// Failures close the download dialog without a toast or a preference change.
					e.printStackTrace();
					if(dialog!=null){
						dialog.dismiss();
					}
				}
				finally{
					// Each stream is closed in its own try, so a failing close on out still lets
					// in and conn be released.
					try {
						if(out!=null){
							out.close();
							out=null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if(in!=null){
							in.close();
							in=null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(conn!=null){
						conn.disconnect();
						conn=null;
					}
				}
				
			}
		}).start();
	}
	/**
	 * Carries out every UI effect requested by the two worker threads, keyed by msg.what.
	 */
	final private MyHandler handler=new MyHandler(context) {			
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDARE_TOKEN:
					progressBar.setProgress(curProgress);
				break;
			case INSTALL_TOKEN:		
				// Connection state is read when the message is handled; if the device dropped
				// during the download, the file is kept but not sent.
				if(GlobalData.status_Connected){
					showTranslateDialog();// 升级中dialog
				}else{
					PrefUtils.setBoolean(context, "notify", false);
					UIToastUtil.setToast(context,context.getString(R.string.blelink_error));
				}
				break;	
			// Progress of the BLE transfer, taken from the shared curProgress_firm field.
			case 43537:
				progressbar_firm.setProgress(curProgress_firm);
				break;
			// Posted on disconnect, possibly twice for one drop (from sendFirmware2BleData and
			// from the transfer loop), so dismiss is null-checked here.
			case 43538:
				UIToastUtil.setToast(context, context.getString(R.string.blelink_error));
				if(dialog_firmware!=null){
					dialog_firmware.dismiss();
				}
				break;
			// Posted when either MD5 frame was never accepted.
			case 43552:
				dialog_firmware.dismiss();
				UIToastUtil.setToast(context, context.getString(R.string.blelink_error));
				PrefUtils.setBoolean(context, "notify", false);
				break;
			// Posted when the start frame was never accepted.
			case 43553:
				dialog_firmware.dismiss();
				UIToastUtil.setToast(context, context.getString(R.string.blelink_error));
				PrefUtils.setBoolean(context, "notify", false);
				break;
			// Posted when the end frame was not accepted.
			case 43554:
				UIToastUtil.setToast(context, context.getString(R.string.blelink_error));
				PrefUtils.setBoolean(context, "notify", false);
				dialog_firmware.dismiss();
				break;
			// Success path: the completion broadcast has already been sent by the worker, so only
			// cleanup happens here.
			case 43555:
				dialog_firmware.dismiss();
				PrefUtils.setBoolean(context, "notify", false);
				
				break;
			// Posted when the file's digest does not match the expected MD5.
			case 43568:
				dialog_firmware.dismiss();
				PrefUtils.setBoolean(context, "notify", false);
				UIToastUtil.setToast(context,context.getString(R.string.Firmwarefile_error));
				break;
			default:
				break;

			}
		}
	};
	/**
	 * Sets the shared length, lengthint and lengthdoc fields that the send methods rely on. A
	 * zero-length file closes the stream and returns without posting any message, so the upgrade
	 * dialog stays open.
	 */
	public  void readSDFile(String filepath) throws IOException { 
	    File file = new File(filepath); 
	    FileInputStream fis = new FileInputStream(file); 
	    length = (int)file.length();
	    if(length==0){
	    	fis.close(); 
	    }
	    else{
	    	lengthint=length/20;
			lengthdoc=length%20;
			// The whole image is held in memory; the transfer thread and sendFirmware2BleEnd both
			// read this one array.
			final byte[] buffer = new byte[length];
			fis.read(buffer);
			final byte[] MD5=checkMD5(buffer);
			String md5_crc=bytesToHexString(MD5);
			Log.d(TAG, "a = "+md5_crc);
			Log.d(TAG, "b = "+md5.toLowerCase());
			Log.i(TAG, "a = "+md5_crc);
			Log.i(TAG, "b = "+md5.toLowerCase());
			Log.v(TAG, "a = "+md5_crc);
			Log.v(TAG, "b = "+md5.toLowerCase());
			// bytesToHexString yields lowercase hex, so lowercasing the expected value makes the
			// comparison case-insensitive.
			if(md5.toLowerCase().equals(md5_crc)){
				// The steps run strictly in order, and each failure posts its own code before the
				// thread ends.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if(sendMD52ble(MD5)){
							if(sendFirmware2BleStart(versionCore)){							
								// Each call advances count by 20, or by lengthdoc for the last
								// chunk. count and count20 are not reset in this method, so they
								// carry over from any earlier transfer on this instance.
								while( (count < length) && GlobalData.status_Connected ){							
									sendFirmware2BleData(buffer);
									// For example, count 400 of length 1000 gives 40.
									curProgress_firm=(int)(((float)count/(float)length)*100);
									handler.sendEmptyMessage(43537);
								}
								if(!GlobalData.status_Connected){
									handler.sendEmptyMessage(43538);
								}
								else if(sendFirmware2BleEnd(buffer)){
									// The action string also serves as the extra's key, with value
									// true.
									Blebroadcast("com.braveto.helo.utils.UpdataFirmwareUpdata.ACTION_UP_FIRMWARE_COMPLETE", true);
									handler.sendEmptyMessage(43555);
								}
								else{
									handler.sendEmptyMessage(43554);
								}
								}
							else{
								handler.sendEmptyMessage(43553);
							}
							}
						else{
							handler.sendEmptyMessage(43552);
						}
												
					}
				}).start();
			}
			else{	
				
				handler.sendEmptyMessage(43568);
			}
			fis.close();  
	    }
	}
	/**
	 * Re-walks the image in the same 20-byte chunks as the data phase, summing every byte as an
	 * unsigned value. It resets count20 because the data phase left it at lengthint. In the final
	 * partial chunk, the unfilled bytes of dataint stay zero and add nothing; bytes 0x01 and 0xFF,
	 * for example, add 1 + 255 = 256.
	 */
	protected boolean sendFirmware2BleEnd(byte[] buffer) {
		int count_tem=0;
		boolean writeStatus=false;
		count20=0;
		sum=0;
		byte[] dataint;
		byte[] datadoc;
		String str;
		while(count_tem<length){
			dataint = new byte[20]; 
			datadoc = new byte[lengthdoc];
			if(count20<lengthint){
				for(int i=0;i<20;i++){
					dataint[i]=buffer[count_tem++];
				}
				count20++;
			}
			else if(count20==lengthint){
				for(int i=0;i<lengthdoc;i++){
					dataint[i]=buffer[count_tem++];
					datadoc[i]=dataint[i];
				}
			}
			str=bytesToHexString(dataint);
			sum=sum+Integer.parseInt(str.substring(0, 2), 16)
					+Integer.parseInt(str.substring(2,4), 16)
					+Integer.parseInt(str.substring(4, 6), 16)
					+Integer.parseInt(str.substring(6, 8), 16)
					+Integer.parseInt(str.substring(8, 10), 16)
					+Integer.parseInt(str.substring(10, 12), 16)
					+Integer.parseInt(str.substring(12, 14), 16)
					+Integer.parseInt(str.substring(14, 16), 16)
					+Integer.parseInt(str.substring(16, 18), 16)
					+Integer.parseInt(str.substring(18, 20), 16)
					+Integer.parseInt(str.substring(20, 22), 16)
					+Integer.parseInt(str.substring(22, 24), 16)
					+Integer.parseInt(str.substring(24, 26), 16)
					+Integer.parseInt(str.substring(26, 28), 16)
					+Integer.parseInt(str.substring(28, 30), 16)
					+Integer.parseInt(str.substring(30, 32), 16)
					+Integer.parseInt(str.substring(32, 34), 16)
					+Integer.parseInt(str.substring(34, 36), 16)
					+Integer.parseInt(str.substring(36, 38), 16)
					+Integer.parseInt(str.substring(38),16);			
		}
		// Little-endian, so a sum of 256 becomes 00 01 00 00 in bb[5..8].
		byte[] checkout2byte=intToBytes(sum);
		// The 15-byte frame holds 5 fixed header bytes, a 4-byte value, a 4-byte checksum and 2
		// fixed trailer bytes.
		byte[] bb = new byte[15];
		//发送校验位
		bb[0]=0x12;bb[1]=0x34;bb[2]=0x0B;bb[3]=0x16;bb[4]=0x04;
		bb[5]=checkout2byte[0];
		bb[6]=checkout2byte[1];
		bb[7]=checkout2byte[2];
		bb[8]=checkout2byte[3];
		Log.d(TAG, "checkout2byte = "+bytesToInt(checkout2byte, 0));
		// Hex characters 10 to 18 are bytes 5 to 8. The constants equal bb[2], bb[3] and bb[4], so
		// the checksum is the byte sum of bb[2..8]; value bytes 00 01 00 00 give 1 + 11 + 22 + 4 =
		// 38.
		int a=Integer.parseInt(bytesToHexString(bb).substring(10, 12), 16)+Integer.parseInt(bytesToHexString(bb).substring(12, 14), 16)
				+Integer.parseInt(bytesToHexString(bb).substring(14, 16), 16)+Integer.parseInt(bytesToHexString(bb).substring(16, 18), 16)
				+Integer.parseInt("0b", 16)+Integer.parseInt("16",16)+Integer.parseInt("04", 16);
		Log.d(TAG, "CHKSUM = "+a);
		byte[] chksum=intToBytes(a);
		bb[9]=chksum[0];
		bb[10]=chksum[1];
		bb[11]=chksum[2];
		bb[12]=chksum[3];
		bb[13]=0x43;
		bb[14]=0x21;
		Log.d(TAG, "chksum = "+bytesToInt(chksum, 0));
		Log.d(TAG, "bb = "+bytesToHexString(bb));
		// No retry cap: it retries every 10 ms until the write is accepted or the connection
		// drops, and it returns false only on a drop.
		while(writeStatus==false && GlobalData.status_Connected){
			writeStatus=instance.setDataWriteRXCharacteristic("2aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0100-facebeadaaaa",bb);
			if(writeStatus==false){
				sleep(10);
			}
		}
		return writeStatus;
	}
	/**
	 * Sends one chunk per call: 20 bytes while full chunks remain, then the last lengthdoc bytes
	 * as an array of exactly that size. If lengthdoc is 0, the caller's loop ends before this
	 * branch is reached.
	 */
	protected void sendFirmware2BleData(byte[] buffer) {
		int flag = 0;
		boolean writeStatus=false;
		byte [] dataint = new byte[20]; 
		byte [] datadoc = new byte[lengthdoc];
		if(count20<lengthint){
			for(int i=0;i<20;i++){
				dataint[i]=buffer[count++];
			}
			count20++;
		}
		else if(count20==lengthint){
			for(int i=0;i<lengthdoc;i++){
				dataint[i]=buffer[count++];
				datadoc[i]=dataint[i];
				flag=1;
			}
		}
		// Sleeps 10 ms after every attempt, including a successful one, which paces the chunk
		// writes.
		while(writeStatus==false && GlobalData.status_Connected){
			Log.d(TAG, "bbwriteStatus"+writeStatus);
			if(flag == 1){
				writeStatus=instance.setDataWriteUDCharacteristic("eca95120-f940-11e4-9ed0-0002a5d5c51b", "c1c8a4a0-f941-11e4-a534-0002a5d5c51b",datadoc);
			}
			else {
				writeStatus=instance.setDataWriteUDCharacteristic("eca95120-f940-11e4-9ed0-0002a5d5c51b", "c1c8a4a0-f941-11e4-a534-0002a5d5c51b",dataint);
			}
			sleep(10);
		}
		if(!GlobalData.status_Connected){
			handler.sendEmptyMessage(43538);
		}
	}
	/**
	 * The start frame carries VersionCore little-endian in bytes 5 to 8, with a checksum built as
	 * in sendFirmware2BleEnd but with header byte 0x15.
	 */
	protected boolean sendFirmware2BleStart(int VersionCore) {
		boolean writeStatus=false;
		int times=0;
		int n=VersionCore;
		byte[] VersionCore2byte=intToBytes(n);
		byte[] bb = new byte[15];
		//定义包头
		bb[0]=0x12;bb[1]=0x34;bb[2]=0x0B;bb[3]=0x15;bb[4]=0x04;
		bb[5]=VersionCore2byte[0];
		bb[6]=VersionCore2byte[1];
		bb[7]=VersionCore2byte[2];
		bb[8]=VersionCore2byte[3];
		int a=Integer.parseInt(bytesToHexString(bb).substring(10, 12), 16)+Integer.parseInt(bytesToHexString(bb).substring(12, 14), 16)
				+Integer.parseInt(bytesToHexString(bb).substring(14, 16), 16)+Integer.parseInt(bytesToHexString(bb).substring(16, 18), 16)
				+Integer.parseInt("0b", 16)+Integer.parseInt("15",16)+Integer.parseInt("04", 16);
		Log.d(TAG, "CHKSUM=="+a);
		byte[] chksum=intToBytes(a);
		bb[9]=chksum[0];
		bb[10]=chksum[1];
		bb[11]=chksum[2];
		bb[12]=chksum[3];
		bb[13]=0x43;
		bb[14]=0x21;
		Log.d(TAG, "sendFirmware2BleStartchksum=="+bytesToInt(chksum, 0));
		Log.d(TAG, "bb = "+bytesToHexString(bb));
		String str=bytesToHexString(bb);
		// Up to 500000 attempts while connected, sleeping 100 ms after odd-numbered failures and
		// 300 ms after even ones.
		while(writeStatus==false && ++times<=500000 && GlobalData.status_Connected){
			writeStatus=instance.setDataWriteRXCharacteristic("2aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0100-facebeadaaaa",bb);
			if(writeStatus==false){
				if(times%2==0){
					sleep(300);
				}
				else{
					sleep(100);
				}
			}
		}
		return writeStatus;
	}
	/**
	 * Splits the 16 digest bytes across two 20-byte frames: bytes 0 to 7 go into bb[6..13] and
	 * bytes 8 to 15 into cc[6..13], with byte 5 of each frame set to 1 or 2.
	 */
	protected boolean sendMD52ble(byte[] MD5) {
		byte[] bb = new byte[20];
		byte[] cc = new byte[20];
		bb[0]=0x12;bb[1]=0x34;bb[2]=0x0B;bb[3]=0x18;bb[4]=0x09;bb[5]=0x01;
		cc[0]=0x12;cc[1]=0x34;cc[2]=0x0B;cc[3]=0x18;cc[4]=0x09;cc[5]=0x02;
		bb[6]=MD5[0];
		bb[7]=MD5[1];
		bb[8]=MD5[2];
		bb[9]=MD5[3];
		bb[10]=MD5[4];
		bb[11]=MD5[5];
		bb[12]=MD5[6];
		bb[13]=MD5[7];
		cc[6]=MD5[8];
		cc[7]=MD5[9];
		cc[8]=MD5[10];
		cc[9]=MD5[11];
		cc[10]=MD5[12];
		cc[11]=MD5[13];
		cc[12]=MD5[14];
		cc[13]=MD5[15];
		Log.i(TAG,"md5:"+bytesToHexString(MD5));
		Log.i(TAG, "bb:"+bytesToHexString(bb));
		Log.i(TAG, "cc:"+bytesToHexString(cc));
		String strbb=bytesToHexString(bb);
		String strcc=bytesToHexString(cc);
		// Hex characters 12 to 28 are frame bytes 6 to 13; the constants plus 1 or 2 add in the
		// values of bytes 2 to 5, so each checksum is the byte sum of frame bytes 2 to 13.
		int a=Integer.parseInt(strbb.substring(12, 14), 16)
				+Integer.parseInt(strbb.substring(14, 16), 16)
				+Integer.parseInt(strbb.substring(16, 18), 16)
				+Integer.parseInt(strbb.substring(18, 20), 16)
				+Integer.parseInt(strbb.substring(20, 22), 16)
				+Integer.parseInt(strbb.substring(22, 24), 16)
				+Integer.parseInt(strbb.substring(24, 26), 16)
				+Integer.parseInt(strbb.substring(26, 28), 16)
				+Integer.parseInt("0b", 16)+Integer.parseInt("18",16)+Integer.parseInt("09", 16)+1;
		int c=Integer.parseInt(strcc.substring(12, 14), 16)
				+Integer.parseInt(strcc.substring(14, 16), 16)
				+Integer.parseInt(strcc.substring(16, 18), 16)
				+Integer.parseInt(strcc.substring(18, 20), 16)
				+Integer.parseInt(strcc.substring(20, 22), 16)
				+Integer.parseInt(strcc.substring(22, 24), 16)
				+Integer.parseInt(strcc.substring(24, 26), 16)
				+Integer.parseInt(strcc.substring(26, 28), 16)
				+Integer.parseInt("0b", 16)+Integer.parseInt("18",16)+Integer.parseInt("09", 16)+2;
		Log.d(TAG, "CHKSUMa = "+a);
		byte[] suma=intToBytes(a);
		bb[14]=suma[0];
		bb[15]=suma[1];
		bb[16]=suma[2];
		bb[17]=suma[3];
		Log.d(TAG, "CHKSUMc = "+c);
		byte[] chksumc=intToBytes(c);
		cc[14]=chksumc[0];
		cc[15]=chksumc[1];
		cc[16]=chksumc[2];
		cc[17]=chksumc[3];
		bb[18]=0x43;
		cc[18]=0x43;
		bb[19]=0x21;
		cc[19]=0x21;
		Log.d(TAG, "sendFirmware2BleStartchksumaa = "+bytesToInt(suma, 0));
		Log.d(TAG, "bb"+bytesToHexString(bb));
		Log.d(TAG, "sendFirmware2BleStartchksumcc = "+bytesToInt(chksumc, 0));
		Log.d(TAG,"cc"+bytesToHexString(cc));
		boolean writeStatus=false;	
		int count = 0;
		// Unlike the other send methods, these loops do not check the connection state; they give
		// up only after 5000 attempts, and 10000 for the second frame, at 100 ms each.
		while(writeStatus==false&&(count++<5000)){
			Log.d(TAG, "88888888888888888888888");
			writeStatus=instance.setDataWriteRXCharacteristic("2aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0100-facebeadaaaa",bb);
			if(writeStatus==false){
				sleep(100);
			}
		}
		// The second frame is sent only after the first is accepted.
		if(writeStatus==false){
			return false;
		}
		else {
			writeStatus=false;
			count =0;
			while(writeStatus==false&&(count++<10000)){
				Log.d(TAG, "999999999999999999999999999");
				writeStatus=instance.setDataWriteRXCharacteristic("2aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0100-facebeadaaaa",cc);
				if(writeStatus==false){
					sleep(100);
				}
			}
			return writeStatus;
		}
	}
	/**
	 * Little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
	 */
	private byte[] intToBytes(int value)   
    {   
        byte[] src = new byte[4];  
        //int类型占4个字节  
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);  
        src[1] = (byte) ((value >> 8) & 0xFF);    
        src[0] = (byte) (value & 0xFF);  
        return src;   
    }    
	private int bytesToInt(byte[] src, int offset) {  
	    int value;    
	    // Inverse of intToBytes, reading four bytes from offset with the lowest byte first.
	    value = (int) ((src[offset] & 0xFF) 
	            | ((src[offset+1] & 0xFF)<<8) 
	            | ((src[offset+2] & 0xFF)<<16) 
	            | ((src[offset+3] & 0xFF)<<24));  
	    return value;  
	}
	/**  
	 * 数组转换成十六进制字符串 
	 * @param src 
	 * @return HexString 
	 */ 	
	private static String bytesToHexString(byte[] src){   
   
        // Emits two lowercase hex digits per byte, so {0x0A, 0xFF} gives "0aff". Null or empty
        // input returns null, which the fixed-size callers never pass.
        StringBuilder stringBuilder = new StringBuilder("");   
        if (src == null || src.length <= 0) {   
            return null;   
        }   
        for (int i = 0; i < src.length; i++) {   
            int v = src[i] & 0xFF;   
            String hv = Integer.toHexString(v);   
            if (hv.length() < 2) {   
                stringBuilder.append(0);   
            }   
            stringBuilder.append(hv);   
        }   
        return stringBuilder.toString();   
    }
	/**
	 * Uses wait on this object's monitor, which is why the method is synchronized; a notify on
	 * this object or an interrupt ends the pause early, and an interrupt is only logged.
	 */
	public synchronized void sleep(long msec ){ 
		 try { 
			 wait(msec); 
			 } catch (InterruptedException e) {
				 e.printStackTrace(); 
				 } 
		}
	/**
	 * sendMD52ble reads 16 bytes from the returned digest.
	 */
	private byte[] checkMD5(byte[] newbuf) {
		MD5 md5=new MD5();
		md5.update(newbuf);
		byte[] MD5=md5.digest();
		return MD5;		
	}
	/**
	 * The action is used both as the intent action and as the boolean extra's key.
	 */
	private void Blebroadcast(final String action,
            final boolean status) {
			final Intent intent = new Intent(action);
			intent.putExtra(action, status);
			context.sendBroadcast(intent);
	}
}
