/*
 * Backs a list of registered devices: each row shows a device name and MAC address, and the row
 * whose MAC equals the "Target" MAC read from preferences at construction is highlighted. Rows are
 * recycled through a ViewHolder stored as the view's tag. The edit icon toggles an inline name
 * editor; closing it shows the typed name and passes it, with the row position, to the
 * ChangeDeviceName listener set by the host. The adapter remembers which row's editor was last
 * touched (index) so getView can give it focus again after a redraw. One shared TextWatcher,
 * attached only while an editor has focus, copies typed text into the text array at that index.
 */
package com.soltetix.w22androidapp.fragment.wgn;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.RegisterWGN_List_domin;
import com.soltetix.w22androidapp.utils.PrefUtils;

import java.util.Arrays;
import java.util.List;

public class RegisterWGN_List_Adapter extends BaseAdapter {

    /**
     * getCount and getItem read this without a null check, so the two-argument constructor must
     * set it before the list asks for rows.
     */
    private List<RegisterWGN_List_domin> dataList;
    private Activity context;
    private LayoutInflater inflater;
    //当前用户的macAddress
    private String currentMac = null;
    // edittext index
    private int index = -1;
    /**
     * Created lazily on the first focus change and shared by every row's editor.
     */
    private MyWatcher mWatcher;
    /**
     * One entry per row, first filled with the device names; MyWatcher overwrites the entry at
     * index as the user types. Stays null if the list was null.
     */
    private String[] text;
    /**
     * 1 while an editor is open and 0 after one closes; it is one adapter-wide value, not kept per
     * row.
     */
    private int flag_edit = 0;


    public RegisterWGN_List_Adapter() {

    }

    public RegisterWGN_List_Adapter(Activity context, List<RegisterWGN_List_domin> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);

        //获取当前连接的目标mac地址
        this.currentMac = PrefUtils.getString(context, "Target", null);
        Log.i("sqs", "当前目标的mac地址为:" + currentMac);

        // With a null list the array is not built.
        if (dataList != null) {
            text = new String[dataList.size()];
            for (int i = 0; i < dataList.size(); i++) {
                text[i] = dataList.get(i).getDeviceName();
            }
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row looks up its child views; a recycled row reuses the holder
        // kept in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_wgn_new_helo_list_item, parent, false);
            holder.ll_wgn_item = (LinearLayout) convertView.findViewById(R.id.ll_wgn_item);
            holder.tv_deviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.tv_macAddress = (TextView) convertView.findViewById(R.id.tv_device_mac);
            holder.iv_deleteDevice = (ImageView) convertView.findViewById(R.id.iv_delete_device);
            holder.iv_editClick = (ImageView) convertView.findViewById(R.id.iv_edit_device);
            holder.et_editDeviceName = (EditText) convertView.findViewById(R.id.et_device_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 显示当前设备
        if (currentMac != null && dataList.get(position).getDeviceMacAddress().equals(currentMac)) {
            holder.ll_wgn_item.setBackgroundColor(Color.parseColor("#F0FFD7"));
        } else {
            holder.ll_wgn_item.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.tv_deviceName.setText(dataList.get(position).getDeviceName());
        holder.tv_macAddress.setText(dataList.get(position).getDeviceMacAddress());

        // The listener is set again on every getView so that it captures this call's holder and
        // position rather than those of the row the view showed before. The first tap swaps the
        // label for the editor and changes the icon; the next tap swaps them back.
        holder.iv_editClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.et_editDeviceName.getVisibility() != View.VISIBLE) {
                    holder.et_editDeviceName.setVisibility(View.VISIBLE);
                    holder.tv_deviceName.setVisibility(View.GONE);
                    holder.iv_editClick.setImageResource(R.drawable.icon_left_main_quit);
                    flag_edit = 1;
                } else {
                    if (holder.et_editDeviceName.getText().toString() != null) {
                        holder.et_editDeviceName.setVisibility(View.GONE);
                        holder.tv_deviceName.setVisibility(View.VISIBLE);  //默认状态
                        holder.tv_deviceName.setText(holder.et_editDeviceName.getText().toString());
                        holder.iv_editClick.setImageResource(R.drawable.wecare_edit_hui);
                        flag_edit = 0;
                        if (listener != null) {
                            // The adapter does not change dataList itself; it only hands the new
                            // name and row position to the host.
                            listener.setEditDeviceNameToServer(holder.et_editDeviceName.getText().toString(), position);
                        }
                    }
                }
            }
        });

        // Returning false lets the EditText still handle the touch (focus, cursor), while
        // ACTION_UP records which row is being edited.
        holder.et_editDeviceName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    index = position;
                }
                return false;
            }
        });
        // Because one watcher is shared, it is removed on focus loss; otherwise a recycled editor
        // would keep writing into the entry for the current index.
        holder.et_editDeviceName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                EditText et = (EditText) v;
                if (mWatcher == null) {
                    mWatcher = new MyWatcher();
                }
                if (hasFocus) {
                    et.addTextChangedListener(mWatcher);
                } else {
                    et.removeTextChangedListener(mWatcher);
                }
            }
        });

        // Example: the user taps row 2's editor, so index becomes 2; on the next redraw rows 0 and
        // 1 clear focus and row 2 requests it back.
        holder.et_editDeviceName.clearFocus();

        if (index != -1 && index == position) {
            holder.et_editDeviceName.requestFocus();
        }
        // Puts the caret after the existing text.
        holder.et_editDeviceName.setSelection(holder.et_editDeviceName.getText().length());

        return convertView;
    }


    /**
     * Holds the child views looked up once per inflated row.
     */
    class ViewHolder {
        LinearLayout ll_wgn_item;
        TextView tv_deviceName;
        TextView tv_macAddress;
        ImageView iv_deleteDevice;
        ImageView iv_editClick;
        EditText et_editDeviceName;
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are empty.
     */
    class MyWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The copy was taken when the adapter was made, usually before the list arrived.
            if (index >= text.length) {
                text = Arrays.copyOf(text, dataList.size());
            }
            text[index] = s.toString();
        }
    }


    /**
     * Implemented by the host to receive an edited name and the position of its row.
     */
    public interface ChangeDeviceName {
        public void setEditDeviceNameToServer(String deviceName, int location);
    }

    /**
     * Null until setChangeDeviceNameListener is called; the click handler checks for null before
     * calling it.
     */
    public ChangeDeviceName listener;

    public void setChangeDeviceNameListener(ChangeDeviceName listener) {
        this.listener = listener;
    }
}
