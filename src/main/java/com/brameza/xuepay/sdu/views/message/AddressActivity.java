/*
 * Shows the signed-in user's friend list with pull-to-refresh and an alphabet side bar, plus
 * entries for scanning a QR code or opening phone contacts. The list comes from FriendCache on
 * resume, or from FriendListService otherwise. Each successful fetch is cached and then handed to
 * the main-thread handler, which rebuilds the adapter from friendList. A chat command listener,
 * registered in onCreate and removed in onDestroy, refetches when a friend is added. A scanned
 * "user:" code is resolved to a user number and checked against the current user and existing
 * friends, and its IM id then opens FriendInfoActivity.
 */
package com.brameza.xuepay.sdu.views.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.brameza.handmark.pulltorefresh.library.PullToRefreshBase;
import com.brameza.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brameza.karics.library.zxing.android.CaptureActivity;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.ContentManager;
import com.brameza.xuepay.sdu.manager.FriendListService;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.data.FriendCache;
import com.brameza.xuepay.sdu.component.AlphabetBar;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.model.FriendModel;
import com.brameza.xuepay.sdu.model.UserIMInfo;
import com.brameza.xuepay.sdu.model.UserMe;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.BaseActivity;
import com.brameza.xuepay.sdu.views.adapter.FriendAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private TitleBar titleBar;//标题栏
    private RelativeLayout scanLayout, phoneContactLayout;//扫描，手机联系人布局
    private FriendAdapter adapter;
    /**
     * Shared by the adapter, the item click, the side bar and the scan check. It is replaced
     * wholesale on each fetch or resume rather than updated in place, and it becomes null when the
     * cache returns nothing.
     */
    private List<FriendModel> friendList = new ArrayList<>();
    /**
     * Page number sent with every fetch; nothing in this class changes it from 1.
     */
    private int pageIndex = 1;
    private AlphabetBar alphabetBar;
    private PullToRefreshListView listView;
    private TextView scanLabel;
    private TextView scanDescribe;
    private TextView contactsLabel;
    private TextView contactsDescribe;
    /**
     * User number taken from the first '|' field of a resolved QR code, then compared with the
     * current user and with friend ids.
     */
    private String selectedUserSno;
    private UserMe userMe;


    /**初始化*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        this.context = this;
        // The current user is rebuilt from the parcel stored under "UserMeInfo" in
        // preferences.
        userMe = new UserMe(PrefUtils.getParcel("UserMeInfo"));//获取当前用户信息
        initViews();//初始化所有控件和监听事件
        // Paired with the removal in onDestroy. The listener refers to this activity, so leaving
        // it registered would keep triggering reloads into a finished screen.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onDestroy();
    }

    /**加载控件和监听事件*/
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        scanLabel = findViewById(R.id.tv_saosao);
        scanDescribe = findViewById(R.id.tv_saosao_describe);
        contactsLabel = findViewById(R.id.tv_contects);
        contactsDescribe = findViewById(R.id.tv_contects_describe);

        titleBar.setTitle(R.string.mail_list);//设置标题栏
        // On non-Chinese locales the layout text is overwritten with English literals, and the
        // title resource set just above is replaced.
        if (!LanguageHelper.getInstance().isChinese()) {
            titleBar.setTitle("Contatcs");
            scanLabel.setText("Scan");
            scanDescribe.setText("Scan QRcode");
            contactsLabel.setText("Contacts");
            contactsDescribe.setText("Add or invite friend ");
        }
        titleBar.setLeftBtnVisible(true);
        titleBar.setLeftBtnImg(R.drawable.back_icon);

        scanLayout = findViewById(R.id.rl_scan);//添加扫一扫布局
        phoneContactLayout = findViewById(R.id.rl_phone_people_oo);//添加手机联系人布局
        scanLayout.setOnClickListener(this);//扫一扫点击事件
        phoneContactLayout.setOnClickListener(this);//手机联系人点击事件

        // Only the left (back) button is handled; the kind of button is read from the clicked
        // view's tag.
        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBar.TitleBarButton button = (TitleBar.TitleBarButton) v.getTag();
                if (button == TitleBar.TitleBarButton.Left) {
                    finish();
                }
            }
        });
        listView = (PullToRefreshListView) $(R.id.listView);//好友列表初始化
        listView.setVisibility(View.VISIBLE);
        /**加载好友列表信息*/
        loadFriends();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setOnItemClickListener(this);

        /**点击详细信息处理*/
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddressActivity.this,FriendInfoActivity.class);//点击ListView中的一条
                intent.putExtra("jump_flag",1);
                Bundle bundle = new Bundle();
                // Positions are offset by one because the pull-to-refresh header takes row 0:
                // tapping the first friend gives position 1, which is friendList index 0.
                // jump_flag 1 marks an entry made from the list, while a scan passes 0.
                bundle.putSerializable("FriendModel",friendList.get(position-1));
                intent.putExtra("bundle",bundle);
                intent.putExtra("Uid",friendList.get(position-1).getPhone());
                intent.putExtra("Code",friendList.get(position-1).getCode());
                startActivity(intent);
            }
        });

        /**第一页加载好友，下滚顶部刷新*/
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down refetches the same page and replaces the list. The spinner is
                // stopped in the fetch callback on both success and failure.
                loadFriends();
            }
        });

        alphabetBar = findViewById(R.id.sidebar_phonecontact);
        alphabetBar.setOnTouchingLetterChangedListener(new AlphabetBar.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String letter) {
                // The bar can be touched before any data arrives, so a missing or empty adapter is
                // ignored. getPositionForSection returns -1 when no friend starts with the letter.
                if (adapter != null && adapter.getCount() > 0) {
                    int position = adapter.getPositionForSection(letter.charAt(0));
                    if (position != -1) {
                        // The pull header is row 0, as in the item click.
                        AddressActivity.this.listView.getRefreshableView().setSelection(position + 1);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**创建监听器监听添加好友请求信息*/
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
        }
        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for (EMMessage emMessage : messages) {
                final EMCmdMessageBody cmdMessageBody = (EMCmdMessageBody) emMessage.getBody();
                final String action = cmdMessageBody.action();//获取自定义action
                // Only the friend-added action triggers a refetch, and a batch holding several
                // such commands refetches once per command.
                if (action.equals("添加好友刷新列表")) {
                    loadFriends();
                }
            }
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }
        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The cached list replaces the current one. A null cache means nothing is stored yet, so
        // the list is fetched from the server instead (and stays null if that fails).
        if (friendList != null)
            friendList.clear();
        friendList = FriendCache.getInstance().getFriends();
        if (friendList != null) {
            handler.sendEmptyMessage(1);
        } else {
            loadFriends();
        }
    }

    /**加载好友信息*/
    private void loadFriends() {
        // On resultCode 0 the result is the friend list, and on any other code it is an error
        // message string. The list is stored in the cache before the handler redraws.
        FriendListService.getInstance().fetchFriends(pageIndex, new ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Object result) {
                if (resultCode == 0) {
                    listView.onRefreshComplete();//刷新完成
                    friendList = (List<FriendModel>) result;
                    FriendCache.getInstance().saveFriends(friendList);
                    Log.i("mlist 数据", "" + FriendCache.getInstance().getFriends().size());
                    // Redrawing goes through the handler, so the adapter work runs on the main
                    // thread, whichever thread delivers this callback.
                    handler.sendEmptyMessage(1);//发送更新信息
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.show(AddressActivity.this, (String) result);
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Message 1 is the only one handled, and it means redraw from friendList.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // A new adapter is built over the current friendList each time, so it follows
                    // the latest list reference after a fetch or resume has replaced it.
                    adapter = new FriendAdapter(context, friendList);//新建好友列表适配器
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**扫一扫/手机联系人点击事件*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_scan://扫一扫
                /**跳入CaptureActivity*/
                startActivityForResult(new Intent(this, CaptureActivity.class), 100);
                break;
            case R.id.rl_phone_people_oo://手机联系人
                startActivity(new Intent(this,PhoneContactPeopleActivity.class));
                break;
        }
    }

    /**扫一扫回调信息处理*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == RESULT_OK) {//如果扫描成功
            if (data != null) {
                String scanResult = data.getStringExtra("result");//获取扫描结果的引用值
                // The content must be longer than the five-character prefix. "user:" alone is
                // reported as a scan error, while "user:ABC" passes "ABC" to resolveUserCode. Any
                // other prefix shows the err_authent toast.
                if (scanResult != null && scanResult.length() > 5) {
                    String prefix = scanResult.substring(0, 5);//取扫描内容前5位数据
                    if (prefix.equals("user:")) {
                        ContentManager.getInstance().resolveUserCode(scanResult.substring(5, scanResult.length()), new ResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Object result) {
                                if (resultCode == 0) {
                                    // The resolved string is split on '|' and only the first
                                    // field, the user number, is used; for example "123|x" gives
                                    // "123".
                                    String[] infoArray = ((String) result).split("\\|");
                                    selectedUserSno = infoArray[0];
                                    if (selectedUserSno.equals(UserManager.getInstance().getUserInfo().getUserSno())) {
                                        Toast.makeText(AddressActivity.this, R.string.cannot_add_self_as_friend, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // When no list is loaded, the scan ends without a toast or
                                        // any navigation.
                                        if (friendList != null) {
                                            boolean alreadyFriend = false;
                                            int allSize = friendList.size();
                                            for (int i = 0; i < allSize; i++) {
                                                int id = friendList.get(i).getId();
                                                // Friend ids are ints, so they are compared as
                                                // strings: id 123 matches a user number of "123" but
                                                // not "0123".
                                                if (("" + id).equals(selectedUserSno)) {//好友列表中已有该用户
                                                    alreadyFriend = true;
                                                    break;
                                                }
                                            }
                                            if (alreadyFriend) {
                                                Toast.makeText(AddressActivity.this, "不能重复添加", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            if (selectedUserSno.equals(UserManager.getInstance().getUserInfo().getUserSno())) {
                                                Toast.makeText(AddressActivity.this, R.string.cannot_add_self_as_friend, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // The user number is exchanged for the IM id, which
                                            // FriendInfoActivity receives as Uid with jump_flag 0.
                                            // A null info object ends the flow without a message.
                                            UserManager.getInstance().loadUserIMInfo(selectedUserSno, new ResultCallback() {
                                                @Override
                                                public void onResult(int requestCode, int resultCode, Object result) {
                                                    if (resultCode == 0) {
                                                        UserIMInfo userIMInfo = (UserIMInfo) result;
                                                        if (userIMInfo != null) {
                                                            Intent intent = new Intent(AddressActivity.this,FriendInfoActivity.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("Uid",userIMInfo.strIMId);
                                                            bundle.putInt("jump_flag",0);
                                                            intent.putExtras(bundle);
                                                            startActivity(intent);
                                                        }
                                                    } else {
                                                        ToastUtils2.show(AddressActivity.this, R.string.err_load_timeout);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    ToastUtils2.show(context, (String) result);
                                }
                            }
                        });
                    } else {
                        Toast.makeText(context, "err_authent", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    ToastUtils2.show(this, R.string.scan_error);
                }
            }
        }
    }
}
