/*
 * Replays a stored ECG recording as an animated waveform. onCreate looks for the samples in a
 * local text file and, if that is absent, downloads and decompresses them on a worker thread that
 * posts the text back to mhandler. showUI parses the comma-separated values and starts a playback
 * thread. Every 20 ms that thread sends five filtered samples as message 2 for mhandler to prepend
 * to fiveList and redraw, and at the end it sends message 3 to close the screen. The exit_thread
 * flag, shared by the UI and playback threads, stops that loop on a back click, any key press or
 * onDestroy.
 */
package com.soltetix.w22androidapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.AppManager;
import com.soltetix.w22androidapp.utils.NetConnectUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.ZipUtil;
import com.soltetix.w22androidapp.utils.ecgAlgorithm.Data_Process;
import com.soltetix.w22androidapp.view.DemoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Description: ECG历史数据界面的实现.<br>
 */

public class EcgListVideoRecActivity extends Activity implements View.OnClickListener{
	/**
	 * 没网情况
	 */
	private static final int NOINTERNETCONN = 5;
	private ImageView iv_back;//返回键
	private TextView iv_info;
	private TextView tv_data;
	private TextView tv_title;
	private TextView tv_date;
	private Thread mThread;//子线程
	private DemoView mDemoView;
	/**
	 * Every parsed sample, reversed by showUI so that the playback loop, walking from the end,
	 * plays the file in its original order.
	 */
	ArrayList<Float> ecgdataallList = new ArrayList<Float>();
	ArrayList<Float> ecgdataallList2 = new ArrayList<Float>();
	private Data_Process data_process;
	/**
	 * Each batch of five is inserted at the front, so its first five entries are always the
	 * current batch; later entries are older batches and are not read.
	 */
	ArrayList<Float> ecgListTemp = new ArrayList<Float>();
	int j1=0;
	// 控制线程开始和结束
	private boolean exit_thread = false;
	private String ecgID;//点击条目的ID
    private String time;//点击的时间
    private String userIds;
    /**
     * Static, so the call counter passed to Wave_Show keeps counting across instances of this
     * activity within the process.
     */
    private static int time_ecgAlg = 0;
	/**
	 * 获取网络信息成功
	 */
	private static final int GETDATAFROMSERVER = 4;
	//相应子线程返回的消息
	private Handler mhandler = new Handler(){
		
		// The handler is created on the main thread, so every message, including those from the
		// worker and playback threads, is handled here on the UI thread where views may be
		// touched.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 2: //画实际波形
				j1 = msg.arg1;
				int[] tempArray = (int[]) msg.obj;
				if(tempArray != null){
					// 4 添加到绘制数据集合中，最新的数据放在前面
					for(int i= 0;i< tempArray.length;i++){
						// Prepending one value at a time reverses the batch: for [a,b,c,d,e] the
						// list starts e,d,c,b,a, followed by older samples.
						if(fiveList.size() == 0)
							fiveList.add((float) tempArray[i]);
						else
							fiveList.add(0, (float) tempArray[i]);
					}
				}
				// 5 绘制 "新的一秒"ECG波形图 
				mDemoView.setScale((float) 2);
				mDemoView.setData(fiveList,600);			 
				break;
			case 3://当波形画完后执行的方法
				UIToastUtil.setToast(EcgListVideoRecActivity.this, getResources().getString(R.string.ecg_movie_close));
				finish();
				break;
				//拿到数据之后进行处理
			case GETDATAFROMSERVER:
				// 2 解析从服务器获取数据，并显示到UI
				String ecgStr = (String) msg.obj;
				showUI(ecgStr);
				break;
				//没有网络
			case NOINTERNETCONN:
				UIToastUtil.setToast(EcgListVideoRecActivity.this,getResources().getString(R.string.text_toast_loginnocnn));
				break;
			}
		}
	};

	private ArrayList<Float> fiveList = new ArrayList<Float>();// 存储需要绘制的每5个数据
	private long threadSleepTime = (long) (20);// 子线程sleep的时间


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecglistvideorec_activity);
		AppManager.getAppManager().addActivity(this);
		//获取布局
		initView();
		data_process = new Data_Process();
		userIds=PrefUtils.getString(this, "User_Info_UserId", "");
		//通过intent传递数据
		Intent intent = getIntent();
		 String stringExtra = intent.getStringExtra("ecglist_time");
		 String dataStrExtra = intent.getStringExtra("ecglist_item");
		ecgID=intent.getStringExtra("ecglist_id");
		 tv_date.setText(stringExtra+"");
		 tv_data.setText(dataStrExtra+"");
		 
		 if(stringExtra != null){
			 Log.i("ecglist_time", stringExtra+"*");
			 time = stringExtra;
		 }
		
		 // Local data wins; the server is asked only when no readable file exists for this time.
		 String ecgStr = getECGDataFromStorage(time);
		 if(ecgStr != null){
			showUI(ecgStr);
		 }else{	
			 boolean netWorkIsOk = NetConnectUtil.isNetworkAvailable(this);
			 if(netWorkIsOk){
				 UIToastUtil.setToast(this, getResources().getString(R.string.getdatafromserver_ecgvedio));
				 new Thread(new Runnable() {
					@Override
					public void run() {
						String ecgDataFromServer = getECGDataFromServer();
						// A failed download or decompression yields null and posts nothing, so no
						// waveform appears.
						if(ecgDataFromServer != null){
							Message message = new Message();
							message.what = GETDATAFROMSERVER;
							message.obj = ecgDataFromServer;
							mhandler.sendMessage(message);
						}
						
					}
				}).start();
			 }else{
				 mhandler.sendEmptyMessage(NOINTERNETCONN);
			 }
		 }

	}
	private void showUI(String ecgStr) {
		if(ecgStr != null){
			String[] split = ecgStr.split(",");	//分割字符串，转成集合
			for(int i=0;i<split.length;i++){
          	  // Tokens equal to "null" or empty are skipped; others lose any embedded "null", so
          	  // "null12.5" parses as 12.5; any other non-numeric token makes parseFloat throw out
          	  // of showUI.
          	  if("null".equals(split[i])){
          		continue;
          	  }else if("".equals(split[i])){
          		continue;
          	  }else{
          		split[i] = split[i].replace("null", "");
          		float f = Float.parseFloat(split[i]);
          		ecgdataallList.add(f);
          	  }
            } 
			Collections.reverse(ecgdataallList);//反转
			 // 2 开始绘制波形图
			 mThread = new Thread (new Runnable() {
				@Override
				public void run() {
					// In the loop below, with 12 samples i=11 takes indices 7 to 11, then i=6
					// takes 2 to 6 and, since 6-5=1 is at most 4, also queues message 3; indices 0
					// and 1 are never played. With fewer than five samples the loop never runs and
					// message 3 is never sent.
					exit_thread = false;
					//从尾部加数据
					for (int i = (ecgdataallList.size()-1);
							i >=4 && !exit_thread; i-=5) {
						j1 = i-5 ;
						Log.i("sqs", "j1 = "+j1);
						// After these five inserts ecgListTemp begins get(i-4), get(i-3),
						// get(i-2), get(i-1), get(i), which listToEcgAlg2 reads as its five
						// inputs.
						ecgListTemp.add(0,ecgdataallList.get(i));//加入第一个数据
						ecgListTemp.add(0,ecgdataallList.get(i-1));
						ecgListTemp.add(0,ecgdataallList.get(i-2));
						ecgListTemp.add(0,ecgdataallList.get(i-3));
						ecgListTemp.add(0,ecgdataallList.get(i-4));
						//调用算法文件，传数据进去，返回处理后的数据
						int [] tempFiveArray = listToEcgAlg2() ;
						// 3 开始子线程向主线程发送数据
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = j1 ;
						msg.obj = tempFiveArray;
						mhandler.sendMessage(msg);
						try {
							// Five samples per 20 ms pace the replay at about 250 samples per
							// second, plus processing time.
							Thread.sleep(threadSleepTime);
						} catch (InterruptedException e) {
							finish();
						}
						if((i-5)<=4 ){
							mhandler.sendEmptyMessage(3);
						}
						continue;
					}
				}
			});
			 mThread.start();
		}
	}
	private String getECGDataFromServer() {
		HttpUrlRequest request = HttpUrlRequest.getInstance();
		String ecgData_YS = request.ecgDataYSFromServer(EcgListVideoRecActivity.this, ecgID,userIds,"/ecg/ecgVedioDownload.action");
		Log.e("sqs", "！！！ecg原始数据+:" + ecgData_YS);
		String ecgDataFromServer = null;
		if (ecgData_YS != null) {
			try {
				ecgDataFromServer = ZipUtil.uncompress(ecgData_YS);
				Log.e("sqs", "！！！ecg解压后+:" + ecgDataFromServer);
			} catch (IOException e1) {
				e1.printStackTrace();
			}	
		}
		return ecgDataFromServer;
	
	}
	  /**  
	  * Description: 获取该布局上的各个控件.<br>  
	  */
	private void initView() {
		mDemoView = (DemoView) findViewById(R.id.ecgall_playview);
		tv_date =(TextView)findViewById(R.id.tv_ecg_video_titledate);
		
		tv_data =(TextView)findViewById(R.id.tv_ecg_video_up_data);
		
		tv_title =(TextView)findViewById(R.id.tv_childenmainhead_title);
		
		tv_title.setText(getResources().getString(R.string.mainchilden_ecgtitle));
		
		iv_back =(ImageView)findViewById(R.id.iv_childenmainhead_back);
		//设置监听
	
		iv_back.setOnClickListener(this);
		iv_info=(TextView)findViewById(R.id.detail_info_tv);
		iv_info.setBackgroundResource(R.drawable.info_for_ecg);
		iv_info.setOnClickListener(this);
	}
	  /**  
	  * Description: 从本地文件读取ECG数据.<br>  
	  */
	private String getECGDataFromStorage(String time) {
		// Lines are joined with no separator; null is returned when the file is missing or any
		// read error occurs.
		File filePath = new File(Environment.getExternalStorageDirectory()+ "/ECGData/a"+time+".txt");
		if(filePath.exists()){
			Log.i("文件存在开始读", "");
			StringBuffer sb = new StringBuffer();
			
			try {
				BufferedReader br = new BufferedReader(new FileReader(filePath));// 构造一个BufferedReader类来读取文件
				
				String s = null;

				while ((s = br.readLine()) != null) {// 使用readLine方法，一次读一行
					sb.append(s);
				}
				Log.i("sbsbsbsb", sb.toString()+"");
				//关闭文件
				br.close();
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	  /**  
	  * Description: 事件回调监听函数.<br>  
	  */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_childenmainhead_back:
			exit_thread = true;//把循环flag置为true
			finish();
			break;
		case R.id.detail_info_tv:
			Intent i = null;
			i = new Intent(EcgListVideoRecActivity.this, Hlep_MyReport_Activity.class);
			i.putExtra("help_flag", 2);
			startActivity(i);
			break;
		}
	}
	
	


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any key press, including volume keys, stops the playback loop; the event still reaches
		// super, so back also closes the activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// 按键按下时，把循环标志设置为true

				exit_thread = true;

		}
		return super.dispatchKeyEvent(event);
	}

	  /**  
	  * Description: 结束子线程从而结束Activity.<br>  
	  */
	@Override
	protected void onDestroy() {
	super.onDestroy();
		// The playback thread is neither interrupted nor joined; it stops only when it next checks
		// exit_thread, after its current batch and sleep.
		if (mThread != null) {
			exit_thread = true;
			Log.d("sqs", "ecgVideo线程成功终止！！！");
		} else {
			Log.d("sqs", "ecgVideo线程为空！！！！");
		}
}


	//ecgAlg 用的方法
	private int[] listToEcgAlg2(){
		int[] result = new int[5];
		int[] wave_Show = null ;
		// Returns null without advancing the counter when no batch is queued; mhandler skips a
		// null array and just redraws.
		if(ecgListTemp == null || ecgListTemp.size() == 0){	return wave_Show;};//为空退出
		time_ecgAlg ++ ;
		Log.d("sqs", "time ==== "+time_ecgAlg);
		for(int i=0;i<5;i++){//数据赋给处理的数组
			// The float-to-int cast truncates toward zero, so 12.9 becomes 12 and -3.7 becomes -3.
			result[i] = (int) (float)ecgListTemp.get(i);
		}
	     
	     // The five samples pass through filters, then Hpass_Filter, then Wave_Show, each step's
	     // returned array feeding the next.
	     int[] filters = data_process.filters(5,result);
	     int[] hpass_Filter = data_process.Hpass_Filter(5, filters);
	     Log.d("sqs", "hpass_Filter" + hpass_Filter[2]);
	     wave_Show = data_process.Wave_Show(5, hpass_Filter, time_ecgAlg);
	     Log.d("sqs", "wave_Show" + wave_Show[2]);
	     for (int i = 0; i < 5; i++)
	           {
	               ecgdataallList2.add(0,(float) wave_Show[i]);	//结果集合集合
	           }
       return wave_Show;
		
	}
}
