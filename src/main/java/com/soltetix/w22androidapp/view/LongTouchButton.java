/*
 * Turns holding the button into a delayed callback: a press starts a background task that sleeps
 * for the set time and then, if the finger is still down, calls the listener on the UI thread. The
 * touch handler and the task share clickDown and canClick to track the press and to block extra
 * tasks until the pending one finishes.
 */
package com.soltetix.w22androidapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

public class LongTouchButton extends Button {

    public static final String TAG = "LongTouchButton";
    private boolean clickDown = false;
    private int canClick = 0;
    /**
     * Sleep time in milliseconds for Thread.sleep; it stays 0 until setOnLongTouchListener is
     * called.
     */
    private int pressTime;

    public LongTouchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Only the first down after a reset starts a
        // task. An up while a task is pending sets canClick to 10, so later downs start nothing
        // until onPostExecute sets it back to 0.
        if (event.getAction() == 0) { // 当手指按下的时候
            canClick++;
            if (canClick == 1) {
                clickDown = true;
                LongTouchTask task = new LongTouchTask();
                task.execute();
            }
            Log.i(TAG, "action...down");
        } else if (event.getAction() == 1) { // 当手指离开的时候
            clickDown = false;
            canClick = (canClick == 0) ? 0 : 10;
            Log.i(TAG, "action...up");
        }
        return super.onTouchEvent(event);
    }

    //异步任务
    class LongTouchTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(TAG, "onPreExecute...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // clickDown is checked before the sleep and again in onProgressUpdate, so lifting the
            // finger during the sleep suppresses the callback.
            if (clickDown) {
                Log.i(TAG, "thread sleep。。。");
                makeSleep(pressTime);
                publishProgress(0); // 在另外线程中更新主线程
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Setting canClick back to 0 lets the next down start a new task.
            clickDown = false;
            canClick = 0;
            Log.i(TAG, clickDown + "。。。" + canClick);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread; mListener is null until a listener is set.
            if (null != mListener && clickDown) {
                mListener.onLongTouch();
            }
        }
    }

    //睡眠
    private void makeSleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private LongTouchListener mListener;

    /**
     * 回调接口
     */
    public interface LongTouchListener {
        void onLongTouch();
    }

    public void setOnLongTouchListener(LongTouchListener listener, int time) {
        mListener = listener;
        pressTime = time;
    }

}
