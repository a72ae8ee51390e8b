/*
 * Shows the user's SOS contacts in a list and lets the user delete them, open one for editing, or
 * go to the add screen. Every server call reports back to this fragment's request callbacks, and
 * the request code picks the branch. The contact fetch starts in onCreate, and a successful reply
 * rebuilds mData, writes up to three contacts into preference slots, refreshes the adapter and
 * updates the "how many more" label and the add button. A delete first clears the matching
 * preference slot, then removes the entry locally on success and fetches the list again. The vip
 * value read from preferences in initView controls row styling, how many contacts are saved and
 * what the add button allows.
 */
package com.soltetix.w22androidapp.fragment.sos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.constant.EntitySosContact;
import com.soltetix.w22androidapp.fragment.vip.FlagTrailVipDialog;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.MyUtil;
import com.soltetix.w22androidapp.utils.PhoneUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.PrefUtils2SaveObj;
import com.soltetix.w22androidapp.utils.TextViewUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the upgrade and add views and as the listener for every request
 * it sends. Because all responses arrive in the same callbacks, each request carries one of the
 * request codes below so the callbacks can tell them apart.
 */
public class Fragment_SOS_list extends Fragment implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {
    /**
     * Request codes sent with each request and handed back to onRequestSuccess and onRequestFail
     * to choose a branch. They must stay distinct from one another.
     */
    private static final int RESQUEST_SOS = 295;
    private static final int REQUEST_CODE_SEARCH_GUARDIAN_SOS = 294;
    private static final int REQUEST_CODE_DELETE_GUARDIAN_SOS = 293;
    /**
     * Preference keys for three contact slots. Slot n keeps the whole contact object under
     * USER_SOS_* and its number and prefix as strings under the matching USER_INFO_SOS_* keys. An
     * empty string written to a key marks that slot as empty.
     */
    private static final String USER_SOS_ONE = "User_sos_one";
    private static final String USER_SOS_TWO = "User_sos_two";
    private static final String USER_SOS_THREE = "User_sos_three";
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
    private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
    private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
    private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";
    private ImageView iv_addContact;
    private View view;
    private ListView listView;
    /**
     * Reads mData directly, so any change to mData needs notifyDataSetChanged before the list
     * shows it.
     */
    private MyAdater adapter;
    /**
     * Backing list shared by the adapter, the add-button limit and the callbacks. initData
     * replaces it, a successful fetch clears and refills it, and a successful delete removes one
     * entry from it.
     */
    private List<EntitySosContact> mData = null;
    private TextView tv_sos_upgrade;
    private TextView tv_sos_vip;
    private TextView tv_addNumber_avaiable;
    /**
     * onRequestStart creates a new dialog each time a request starts. onRequestFinish dismisses it
     * and sets this field back to null.
     */
    protected ProgressDialog pd;
    /**
     * 本地保存的vip值
     */
    private int vip;
    /**
     * Set when the user confirms a delete and read when the delete reply succeeds.
     * List.remove(Object) matches it against mData by equals.
     */
    private EntitySosContact deleteEntitySosContact = null;
    /**
     * Overwritten from preferences in showFlagTrailVip before it is tested, so the initial 0 only
     * matters until that call.
     */
    private int flag_trail_vip = 0;//是否显示试用vip的对话框


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts the server fetch before the view exists. The success and failure callbacks use
        // adapter and tv_addNumber_avaiable, which initView assigns, so they depend on the reply
        // arriving after onCreateView. Every creation of the fragment reloads the list from the
        // server, not from preferences.
        initData();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Static flag on MainActivity, set each time this view is built.
        MainActivity.isSOS = true;
        view = inflater.inflate(R.layout.fragment_sos_list, container, false);
        initView();
        MainActivity context = (MainActivity) getActivity();
        // onDestroy sets this back to TOUCHMODE_FULLSCREEN. Keep the two calls paired, or the sliding menu keeps this
        // screen's touch mode after leaving.
        context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        return view;
    }
    /**
     * 显示试用vip对话框-如果是注册的首页
     */
    private void showFlagTrailVip() {
        // Stays 0 when the fragment has no arguments, and then no dialog is shown.
        int i = 0;
        Bundle bundle = getArguments();//该函数返回一个Bundle对象
        if(bundle != null) {
            i = bundle.getInt("FLAG_TRAIL_VIP_KEY_FIRST");
        }
        flag_trail_vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT_FLAGTRIAL", 0);
        // Both conditions must hold: the argument FLAG_TRAIL_VIP_KEY_FIRST must be 1 and the
        // stored trial flag must be 1. For example, arguments with the key set to 1 and a stored
        // flag of 0 show nothing. initView calls this only when vip is not 0.
        if(flag_trail_vip == 1 && i == 1) {
            Bundle bd = new Bundle();
            int index = 2;
            bd.putInt("FLAG_PAGE", index);
            FlagTrailVipDialog mFlagTrailVipDialog = new FlagTrailVipDialog();
            mFlagTrailVipDialog.setArguments(bd);
            mFlagTrailVipDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // Starts a fresh empty list on every creation. The adapter built later in initView reads
        // this same field.
        mData = new ArrayList<EntitySosContact>();
        searchDataFromServer();
    }
    /**
     * 访问网络，获取SOS联系人
     */
    private void searchDataFromServer() {
        // The only parameter is the locally stored user ID. The reply is handled under
        // REQUEST_CODE_SEARCH_GUARDIAN_SOS.
        String[] names=new String[] { "userID" };
        String[] values=new String[] { UserInformationUtils.getUserIDLocal(getActivity())};
        Map<String, String> params = NetWorkAccessTools.getParameterMap(names, values);
        System.out.println("--->> userId"+UserInformationUtils.getUserIDLocal(getActivity()));
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(
                HttpUtil.getURLWithActionName("getSosContact.do"),
                params, REQUEST_CODE_SEARCH_GUARDIAN_SOS, Fragment_SOS_list.this);   
    }
    /**
     * 从共享参数中取值
     */
    private void getSharePre() {
        System.out.println("--->>从Pre获取数据");
        Object object1 = PrefUtils2SaveObj.getObject(getActivity(), USER_SOS_ONE, "");
        Object object2=PrefUtils2SaveObj.getObject(getActivity(), USER_SOS_TWO, "");
        Object object3=PrefUtils2SaveObj.getObject(getActivity(), USER_SOS_THREE, "");
        if (!TextUtils.isEmpty(object1.toString())){
           EntitySosContact sosContact=(EntitySosContact)object1;
            mData.add(sosContact);
            System.out.println("--->>Pre中的数据"+sosContact.toString());
        }
        if(!TextUtils.isEmpty(object2.toString())){
            EntitySosContact sosContact=(EntitySosContact)object2;
            mData.add(sosContact);
        }
        if(!TextUtils.isEmpty(object3.toString())){
            EntitySosContact sosContact=(EntitySosContact)object3;
            mData.add(sosContact);
        }
        System.out.println("--->> number1"+PrefUtils.getString(getActivity(),USER_INFO_SOS_PREFIX1, "")+PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER1, ""));
        System.out.println("--->> number2"+PrefUtils.getString(getActivity(),USER_INFO_SOS_PREFIX1, "")+PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER2, ""));
        System.out.println("--->> number3"+PrefUtils.getString(getActivity(), USER_INFO_SOS_NUMBER3, ""));


    }

    private void initView() {
        listView = (ListView) view.findViewById(R.id.lv_contact);
        tv_addNumber_avaiable = (TextView) view.findViewById(R.id.tv_addNumber_avaiable);
        iv_addContact = (ImageView) view.findViewById(R.id.iv_addContact);
        iv_addContact.setOnClickListener(this);
        adapter = new MyAdater(getActivity());
        listView.setAdapter(adapter);
        
        tv_sos_vip = (TextView)view.findViewById(R.id.tv_sos_vip);
        SpannableStringBuilder str = TextViewUtil.setSOS_SpanString(getActivity(), getString(R.string.sos_vip_message1), getString(R.string.sos_vip_message2), getString(R.string.sos_vip_message3));
        tv_sos_vip.setText(str);
        tv_sos_upgrade = (TextView)view.findViewById(R.id.tv_sos_upgrade);
        tv_sos_upgrade.setOnClickListener(this);
        
        //vip权限处理，从sp获取vip值
        vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
        Log.d("sqs","SOS从sp取出vip为:"+vip);
        // A vip of 0 shows the upgrade prompt and locks the add button. Any other value hides the
        // prompt and may open the trial dialog.
        if(vip == 0){
            showVipView();
        }else{
            hideVipView();
            showFlagTrailVip();
        }
    }
    /**
     * 显示vip提示信息，显示升级按钮，不允许添加数据；
     */
    private void showVipView(){
        tv_sos_vip.setVisibility(View.VISIBLE);
        tv_sos_upgrade.setVisibility(View.VISIBLE);
        tv_sos_upgrade.setEnabled(true);
        // Only the initial state. howManyAdd runs after a fetch and, for a non-VIP user with zero
        // contacts, enables the button again.
        iv_addContact.setEnabled(false);
    }
    /**
     * 隐藏vip提示
     */
    private void hideVipView(){
        tv_sos_vip.setVisibility(View.INVISIBLE);
        tv_sos_upgrade.setVisibility(View.INVISIBLE);
        tv_sos_upgrade.setEnabled(false);
        iv_addContact.setEnabled(true);
    }
    
    /**
     * Holds one row's child views so getView can look them up once and keep them as the row view's
     * tag.
     */
    public final class ViewHolder {
        public  LinearLayout ll_item_sos_vip;
        public  ImageView iv_iconContact;
        public  ImageView iv_editContact;
        public  ImageView iv_deleteContact;
        public TextView tv_name;
        public TextView tv_number;
        public TextView tv_email;
        public ImageView iv_iconsome_one;
    }
    /**
     * Reads mData at call time instead of keeping its own copy, so counts and items always reflect
     * the current list.
     */
    class MyAdater extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public MyAdater(Context context) {
            this.mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids shift when an earlier entry is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are found and the holder is built only when no recycled row is supplied.
            // Otherwise the holder comes from the tag.
            if (convertView == null) {
                holder=new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.fragment_sos_list_item, null);
                holder.ll_item_sos_vip = (LinearLayout)convertView.findViewById(R.id.ll_item_sos_vip);
                holder.iv_iconContact = (ImageView) convertView.findViewById(R.id.iv_iconContact);
                holder.iv_editContact = (ImageView) convertView.findViewById(R.id.iv_editContact);
                //vip权限处理，非vip，后两个item不可编辑
                if(vip == 0){
                    // For a non-VIP user, every row except the first gets its edit button disabled
                    // and a gray background with alpha 30 out of 255. This runs only when the row
                    // view is first inflated. A recycled view keeps whatever state it was given
                    // then, because the else branch only reads the tag.
                    if(position != 0){
                        Log.d("sqs", "vip设置透明度.");  
                    if(holder.ll_item_sos_vip != null)
                        Log.d("sqs", "ll_item_sos_vip不为空");
                    else
                        Log.d("sqs", "ll_item_sos_vip为空");
                        holder.iv_editContact.setEnabled(false);
                        holder.ll_item_sos_vip.setBackgroundColor(getResources().getColor(R.color.color_gray_title));
                        holder.ll_item_sos_vip.getBackground().setAlpha(30);//0~255透明度值
                    }
                }
                holder.iv_deleteContact = (ImageView) convertView.findViewById(R.id.iv_deleteContact);
                holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
                holder.tv_number=(TextView)convertView.findViewById(R.id.tv_number);
                holder.tv_email=(TextView)convertView.findViewById(R.id.tv_email);
                holder.iv_iconsome_one=(ImageView)convertView.findViewById(R.id.iv_iconsome_one);

                convertView.setTag(holder);
            }else {
                holder=(ViewHolder) convertView.getTag();
            }
            // Email, name, number and the isHelo icon are set on every call, both for new views
            // and for recycled ones.
            holder.tv_email.setText(mData.get(position).getEmail());
            // The name is converted and set only when it is non-null and non-empty. Otherwise
            // tv_name keeps whatever text it already had.
            if(mData.get(position).getName()!=null&&!"".equals(mData.get(position).getName()))
            {
                String unicodeToUtf8_name = MyUtil.unicodeToUtf8(mData.get(position).getName());
                holder.tv_name.setText(unicodeToUtf8_name);
            }
            // Prefix and number are joined with no separator. For example, prefix "86" and number
            // "123" display as "86123".
            holder.tv_number.setText(mData.get(position).getPrefix()+mData.get(position).getNumber());
            
            // An isHelo of "0" hides the icon and "1" shows it. Any other value, including null,
            // leaves the visibility as it was.
            if("0".equals(mData.get(position).getIsHelo())){
                holder.iv_iconsome_one.setVisibility(View.INVISIBLE);
            }else if("1".equals(mData.get(position).getIsHelo())){
                holder.iv_iconsome_one.setVisibility(View.VISIBLE);
            }
           
            // Both listeners are assigned again on each bind, so they capture this call's position
            // even when the view is recycled.
            holder.iv_deleteContact.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    showDialogConfirm(mData.get(position),position);
                }
                
            });
            holder.iv_editContact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hands the selected contact to MainActivity through setSos_date, then
                    // switches to the add/edit fragment. changeToAdd passes null there instead.
                    MainActivity.isSos2 = true;
                    Fragment_SOS_add fragment = new Fragment_SOS_add();
                    MainActivity fca = (MainActivity) getActivity();
                    fca.setSos_date(mData.get(position));
                    fca.switchConent(fragment, false);
                }
            });
            
            return convertView;
        }
    }
    /**
     * 自定义dialog删除联系人
     */
    private void showDialogConfirm(final EntitySosContact entity,final int position) {
        // Confirmation dialog. Nothing is sent and no preference changes unless the positive
        // button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_sos_message);
        builder.setTitle(R.string.dialog_sos_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Stored so the delete success branch knows which entry to take out of mData.
                deleteEntitySosContact = entity;
                // 服务器接口 删除某个联系人
                String[] names=new String[] { "sosContactId"};
                String[] values=new String[] { entity.getContactId()};
                Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(names, values);
                NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(
                        HttpUtil.getURLWithActionName("delSosContact.do"),
                        parameterMap, REQUEST_CODE_DELETE_GUARDIAN_SOS, Fragment_SOS_list.this);
                // Clears the preference slot matching the row position right away, without waiting
                // for the server reply. This happens even if the delete later fails. Positions 0,
                // 1 and 2 map to slots one, two and three, and any other position changes no
                // preferences.
                switch (position) {
                case 0:
                    PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_ONE,"");
                    PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER1, "");
                    PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX1,"");
                    break;
                case 1:
                    PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_TWO,"");
                    PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER2, "");
                    PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX2,"");
                    break;
                case 2:
                    PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE,"");
                    PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER3, "");
                    PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX3,"");
                    break;

                default:
                    break;
                }
            }
        });
        // The cancel listener is empty, so pressing it only closes the dialog.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_sos_upgrade:
            //跳转至web的upgrade to vip页面
            Uri uri = Uri.parse("https://shop.example/store");
            // Opens the upgrade page in whatever app handles ACTION_VIEW for the URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            this.startActivity(intent);
            break;
        case R.id.iv_addContact:
            // Caps the list at three contacts for all users. The lower non-VIP limit is enforced
            // instead by disabling the button in showVipView and howManyAdd.
            if(mData.size() == 3){//最多联系人3个
                Toast.makeText(getActivity(), getString(R.string.sos_new_toast9), Toast.LENGTH_SHORT).show();
            }else{
                //切换到添加联系人界面
                changeToAdd();
                System.out.println("--->>点击了增加人员");
            }
            break;
        default:
            break;
        }
        
    }
    /**
     * Does nothing when the host is not MainActivity. The transaction replaces the content frame
     * directly and is not added to the back stack.
     */
    private void changeToAdd() {
        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            MainActivity.isSos2 = true;
            fca.setSos_date(null);
            fca.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentmain_framelayout, new Fragment_SOS_add()).commit();
        }
    }
    @Override
    public void onRequestStart(int requestCode) {
        // Skips the dialog when the fragment is not attached. The log line still runs.
        if (getActivity() != null) {
            pd = new ProgressDialog(getActivity());
            pd.setTitle(getString(R.string.loading));
            pd.setMessage(getString(R.string.text_text_dialog_registration));
            // Not cancelable, so it stays on screen until onRequestFinish dismisses it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }
        Log.d("sqs", "SOS联系人list网络访问开始");
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {
    }

    @Override
    public void onRequestSuccess(JSONObject t, int requestCode) {
        // Starts at -1, so a missing or unreadable statusCode falls into the failure path of every
        // branch below.
        int retCode = -1;
        switch (requestCode) {
        case REQUEST_CODE_DELETE_GUARDIAN_SOS:        
            try {
                retCode = t.getInt("statusCode");
            } catch (JSONException e) {         
                e.printStackTrace();
            }
            // Only statusCode 1 counts as success. The entry is removed locally first so the list
            // and label update at once, then a new fetch runs so saveInPre rewrites the preference
            // slots from the server's list.
            if(retCode == 1){
                //更新整个界面
                Toast.makeText(getActivity(), R.string.guardian_sos_delete,Toast.LENGTH_SHORT).show();
                mData.remove(deleteEntitySosContact);
                adapter.notifyDataSetChanged();
                //判断还有多少人可以添加
                int sosNumber = mData.size();
                howManyAdd(sosNumber);
                //在发送一次请求修改本地保存的数据
                searchDataFromServer();
            }
            break;
        case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
            try {               
                // A parse failure here is swallowed, and retCode stays -1.
                retCode = t.getInt("statusCode");
                Log.d("sqs", "SOS联系人list访问成功"+t.toString());
            } catch (Exception e) {
            }
            if(retCode == 1){
                // The list is emptied before parsing. If a field is missing partway through, mData
                // keeps only the entries parsed so far, and neither saveInPre nor the count below
                // runs, but the list is still refreshed.
                mData.clear();
                try {
                    JSONArray jsonArray = t.getJSONArray("info");
                    // Each array element becomes one contact. getString throws JSONException when
                    // one of these fields is missing.
                    for(int i = 0;i<jsonArray.length();i++){
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                        EntitySosContact entityJosn = new EntitySosContact();
                        entityJosn.setContactId(jsonObject.getString("id"));
                        entityJosn.setName(jsonObject.getString("sosUserName"));
                        entityJosn.setNumber(jsonObject.getString("sosPhoneNumber"));
                        entityJosn.setPrefix(jsonObject.getString("prefix"));
                        entityJosn.setEmail(jsonObject.getString("email"));
                        entityJosn.setCountry(jsonObject.getString("country"));
                        // isHelo is optional. When it is absent the exception is swallowed and the
                        // entity keeps its default value.
                        try {
                            entityJosn.setIsHelo(jsonObject.getString("isHelo"));
                        } catch (Exception e) {
                        }
                        mData.add(entityJosn);
                        System.out.println("--->>\n"+entityJosn.toString());
                    }
                    // Preferences are written only after every element has parsed.
                    saveInPre(mData);
                    adapter.notifyDataSetChanged();
                    //判断还有多少人可以添加
                    int sosNumber = mData.size();
                    howManyAdd(sosNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            }else{
                //vip权限处理，对可添加数字进行判断
                int sosNumber = mData.size();
                howManyAdd(sosNumber);
            }
            break;
        // The reply is only checked and logged, and no UI changes.
        case RESQUEST_SOS:
            try {               
                retCode = t.getInt("statusCode");
            } catch (JSONException e) {         
                e.printStackTrace();
            }
            if(retCode == 1)
            System.out.println("--->>SOS警报发送成功");
            break;        
        default:
            break;
        }

    }

    /**
     * @param data list集合
     */
    private void saveInPre(List<EntitySosContact> data) {
        //vip权限处理，如果是非vip，只存第一个联系人
        if(vip == 0){
            // A non-VIP user keeps at most one contact in preferences. For example, with three
            // contacts from the server, slot one gets data.get(0) and slots two and three are
            // blanked. An empty list blanks all three slots.
            if(data.size() == 0){//如果data是空的数据
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_ONE,"");
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_TWO,"");
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE,"");
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER1, "");
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX1,"");
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX2,"");
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX3,"");
            }else if(data.size() > 0){//如果data非空，只存第一个
               PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_ONE,data.get(0));
               PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_TWO,"");
               PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE,"");
               PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
               PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER2, "");
               PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER3, "");
               PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX1,data.get(0).getPrefix());
               PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX2,"");
               PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX3,"");
            }
        }else{
            // A VIP user has slots filled in list order and the rest blanked. For example, a size
            // of 2 fills slots one and two and blanks slot three. A size above 3 matches no case,
            // so nothing is written and the old values remain.
            switch (data.size()) {
            case 0:
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_ONE,"");
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_TWO,"");
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE,"");
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER1, "");
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX1,"");
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX2,"");
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX3,"");
                break;
            case 1:
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_ONE,data.get(0));
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_TWO,"");
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE,"");
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER2, "");
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX1,data.get(0).getPrefix());
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX2,"");
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX3,"");
                break;
            case 2:
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_ONE,data.get(0));
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_TWO,data.get(1));
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE,"");
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER2, data.get(1).getNumber());
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER3, "");
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX1,data.get(0).getPrefix());
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX2,data.get(1).getPrefix());
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX3,"");
                break;
            case 3:
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_ONE,data.get(0));
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_TWO,data.get(1));
                PrefUtils2SaveObj.setObject(getActivity(), USER_SOS_THREE, data.get(2));
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER1, data.get(0).getNumber());
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER2, data.get(1).getNumber());
                PrefUtils.setString(getActivity(), USER_INFO_SOS_NUMBER3, data.get(2).getNumber());
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX1,data.get(0).getPrefix());
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX2,data.get(1).getPrefix());
                PrefUtils.setString(getActivity(),USER_INFO_SOS_PREFIX3,data.get(2).getPrefix());
                break;

            default:
                break;
            }
        }
        
    }

    @Override
    public void onRequestFail(int requestCode) {
        switch (requestCode) {
        // Only a toast is shown. mData and the list are not touched, but the preference slot was
        // already cleared when the delete was confirmed.
        case REQUEST_CODE_DELETE_GUARDIAN_SOS:
                Toast.makeText(getActivity(), R.string.net_work_error_, Toast.LENGTH_SHORT).show();
            break;
        case REQUEST_CODE_SEARCH_GUARDIAN_SOS:
            Toast.makeText(getActivity(), R.string.net_work_error_, Toast.LENGTH_SHORT).show();
            Log.d("sqs", "SOS联系人list访问失败");
            //vip权限处理，网络访问失败之后的逻辑，根据vip值显示可添加的人数
            int sosNumber = mData.size();
            // Uses the same label formula as howManyAdd but does not change the add button. A vip
            // of 0 always shows 1 whatever the count, and any other vip value leaves the label as
            // it was.
            if(vip == 1){
                //重新对可添加的人员进行适配
                tv_addNumber_avaiable.setText(getResources().getString(R.string.sos_list_add)+" "+(3 - sosNumber)+" "+getResources().getString(R.string.sos_list_more));
            }else if(vip == 0){
                //非vip状态只能存储一个sos联系人
                tv_addNumber_avaiable.setText(getResources().getString(R.string.sos_list_add)+" "+1+" "+getResources().getString(R.string.sos_list_more));
            }
            break;

        default:
            break;
        }

    }

    @Override
    public void onRequestFinish() {
        // Receives no request code, so it dismisses whichever dialog the most recent
        // onRequestStart created.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }

    }
    /**
     * sos拨打发送网络请求；发送邮件
     * @param context
     */
    private void sendSosRequestToServer(Context context) {
        String[] names=new String[] { "userID", "token",
                "deviceid", "action" };
        String[] values=new String[] { UserInformationUtils.getUserIDLocal(context), HttpUtil.ORIG_TOKEN,
                PhoneUtil.getDeviceID(context), "get_profile" };
        Map<String, String> params = NetWorkAccessTools.getParameterMap(names, values);
        NetWorkAccessTools.initNetWorkAccessTools(context).getRequest(
                HttpUtil.getURLWithActionName("sendMail.do"),
                params, RESQUEST_SOS, Fragment_SOS_list.this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity context = (MainActivity) getActivity();
        context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }
    /**
     * 判断还有多少人可以添加
     */
    private void howManyAdd(int sosNumber){
        // Picks the label and the button state from vip and the current count.
        Log.d("sqs", "判断还有多少人可以添加-已经有"+sosNumber+"人");
        // For a VIP user the label shows 3 minus the count. For example, one contact gives "2". At
        // three contacts the button switches to the see-through icon but stays enabled, and
        // onClick's size check then shows a toast.
        if(vip == 1){
            //重新对可添加的人员进行适配
            tv_addNumber_avaiable.setText(getResources().getString(R.string.sos_list_add)+" "+(3 - sosNumber)+" "+getResources().getString(R.string.sos_list_more));
            if(sosNumber == 3){//如果是vip最多添加3个sos联系人
                iv_addContact.setImageResource(R.drawable.wecare_add_touming);
            }else{
                iv_addContact.setImageResource(R.drawable.wecare_add);
            }
        }else if(sosNumber >= 1){
            //非vip状态只能存储一个sos联系人
            tv_addNumber_avaiable.setText(getResources().getString(R.string.sos_list_add)+" "+(0)+" "+getResources().getString(R.string.sos_list_more));
            iv_addContact.setEnabled(false);//已经添加了一个sos联系人，不可以添加了
            iv_addContact.setImageResource(R.drawable.wecare_add_touming);
        }else{
            //重新对可添加的人员进行适配
            tv_addNumber_avaiable.setText(getResources().getString(R.string.sos_list_add)+" "+(1)+" "+getResources().getString(R.string.sos_list_more));
            iv_addContact.setEnabled(true);
            iv_addContact.setImageResource(R.drawable.wecare_add);
        }
    }

}
