/*
 * Matches the phone's address-book numbers against registered users and lists them, with a search
 * box that filters the list. onCreate checks the contacts permission. A background thread then
 * reads every number, strips its spaces and adds all but the user's own to phoneNumbers. Back on
 * the UI thread, loadFriendStatus sends those numbers to FriendListService, and showContacts binds
 * the returned users and the cached friend list to a ContactAdapter. The search listener rebuilds
 * the adapter from imUsers and friends on each keystroke, so it has results only after that query
 * has answered.
 */
package com.brameza.xuepay.sdu.views.message;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.FriendListService;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.manager.UserManager;
import com.brameza.xuepay.sdu.data.FriendCache;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.model.FriendModel;
import com.brameza.xuepay.sdu.model.IMUserItem;
import com.brameza.xuepay.sdu.component.AlphabetBar;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.PermissionUtil;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.BaseActivity;
import com.brameza.xuepay.sdu.views.adapter.ContactAdapter;
import com.brameza.xuepay.sdu.views.adapter.ContactCache;
import com.brameza.xuepay.sdu.views.adapter.ContactRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 找发朋友搜索联系人的页面
 */

public class PhoneContactPeopleActivity extends BaseActivity{
    private TitleBar titleBar;
    private ListView contactList;
    private AlphabetBar sideBar;
    private TextView currentGroupText, hintText, noDataText;
    private ContactAdapter contactAdapter;
    private ListView searchList;
    private RelativeLayout searchLayout;
    private RelativeLayout contactLayout;
    private EditText searchEdit;

    private ArrayList<FriendModel> friends;

    private ContactRepository contactRepository;
    private ContactCache contactCache;

    private ArrayList<IMUserItem> matchedUsers;
    private ArrayList<FriendModel> matchedFriends;
    /**
     * Filled only by the reader thread, then read by loadFriendStatus after the reader has
     * finished.
     */
    ArrayList<String> phoneNumbers;
    private List<IMUserItem> imUsers;
    private Context context;
    /**
     * Scratch values of the reader thread, overwritten for each contact row.
     */
    String phoneNumber, contactName, formattedNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonecontactpeople);
        initViews();
        // Views are set up before the permission check. Without permission the screen shows a
        // toast and closes, and the return keeps the reader thread from starting.
        if (!PermissionUtil.hasContactsPermission()) {
            ToastUtils2.show(this, R.string.err_perm_contact);
            finish();
            return;
        }
        phoneNumbers = new ArrayList<>();
        context = this;
        hintText = findViewById(R.id.phonenum);

        // The contacts query runs off the main thread, and its results reach the views only
        // through runOnUiThread once the cursor is used up. An empty address book still leads to
        // loadFriendStatus, with an empty number list.
        new Thread(){
            @Override
            public void run() {
                //读取手机通讯录中的号码
                Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                while (cursor.moveToNext()) {
                    phoneNumber = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.NUMBER));
                    contactName = cursor.getString(cursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // Only spaces are removed, e.g. "12 34 56" becomes "123456". Any other
                    // separators stay and take part in the comparison with the account's own
                    // number below.
                    formattedNumber = phoneNumber.replaceAll(" ", "");

                    if (!formattedNumber.equals(UserManager.getInstance().getUserInfo().getPhoneNumber())) {
                        phoneNumbers.add(formattedNumber);
                        System.out.println(contactName+phoneNumber);
                    }
                }
                cursor.close();
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      loadFriendStatus();
                  }
              });

            }
        }.start();

    }

    protected void initViews(){
        titleBar = findViewById(R.id.titleBar);
        if(LanguageHelper.getInstance().isChinese()){
            titleBar.setTitle(R.string.mail_list);
        }else{
            titleBar.setTitle("Contacts");
        }
        titleBar.setLeftBtnVisible(true);
        titleBar.setLeftBtnImg(R.drawable.back_icon);
        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBar.TitleBarButton button = (TitleBar.TitleBarButton) v.getTag();
                if(button == TitleBar.TitleBarButton.Left){
                    PhoneContactPeopleActivity.this.finish();
                }
            }
        });
        contactList = findViewById(R.id.listphoneContact);
        sideBar = findViewById(R.id.sidebar_phonecontact);
        currentGroupText = findViewById(R.id.txtCurrentGroup);
        searchList = findViewById(R.id.searchlist);
        noDataText = findViewById(R.id.tv_nodata);
        contactLayout = findViewById(R.id.rl_contact);
        searchEdit = findViewById(R.id.et_search_groupmember);

        searchLayout = findViewById(R.id.real_serch);
        // An intent whose flags equal 1 hides the search bar. Any other value keeps it and clears
        // the query.
        if(this.getIntent().getFlags() == 1){
            searchLayout.setVisibility(View.GONE);
        }else{
            searchEdit.setText("");
        }

        contactRepository = ContactRepository.getInstance();
        contactCache = new ContactCache();

        //设置搜索栏

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the query restores the full list of matched users. It shows the
                // no-contact hint instead when the server returned no users or has not answered
                // yet.
                if(TextUtils.isEmpty(s)){
                    if(imUsers != null && imUsers.size() > 0) {
                        contactAdapter = new ContactAdapter(context, imUsers, friends);
                        contactList.setAdapter(contactAdapter);
                        contactList.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.GONE);
                    }else{
                        contactList.setVisibility(View.GONE);
                        hintText.setVisibility(View.VISIBLE);
                        hintText.setText(R.string.no_contact_text);
                    }
                } else {
                    matchedUsers = new ArrayList<>();
                    matchedFriends = new ArrayList<>();
                    if(imUsers != null && imUsers.size() > 0) {
                        int size = imUsers.size();
                        for (int i = 0; i < size; i++) {
                            IMUserItem imUser = imUsers.get(i);
                            // String.contains is case-sensitive, so typing "an" matches an imName
                            // of "Dan" but not "ANNA". Users and friends are filtered separately
                            // by the same text.
                            if (imUser.imName.contains(s)) {
                                matchedUsers.add(imUser);
                            }
                        }
                    }

                    if(friends != null && friends.size() > 0) {
                        int size = friends.size();
                        for (int i = 0; i < size; i++) {
                            FriendModel friend = friends.get(i);
                            if (friend.getName().contains(s)) {
                                matchedFriends.add(friend);
                            }
                        }
                    }


                    // Only the user matches decide what shows. Friend matches are passed to the
                    // adapter but never make the list visible on their own.
                    if (matchedUsers.size() > 0) {
                        contactAdapter = new ContactAdapter(context, matchedUsers, matchedFriends);
                        contactList.setAdapter(contactAdapter);
                        hintText.setVisibility(View.GONE);
                        contactList.setVisibility(View.VISIBLE);
                    } else {
                        hintText.setVisibility(View.VISIBLE);
                        hintText.setText(R.string.not_find_text);
                        contactList.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadFriendStatus() {

        // The loading hint stays until the callback either binds the list or replaces the text
        // with an error.
        hintText.setVisibility(View.VISIBLE);
        hintText.setText("获取好友中....");

        // Only result 0 updates the list. Any other result replaces the loading hint with its
        // message.
        FriendListService.getInstance().queryUsersByPhone(phoneNumbers, new ResultCallback() {
            @Override
            public void onResult(int qid, int result, Object data) {
                if (result == 0) {
                    // On success, data is the list of registered users for the numbers sent.
                    imUsers = (ArrayList<IMUserItem>) data;
                    showContacts();
                } else {
                    hintText.setText((String) data);
                }
            }
        });
    }

    private void showContacts() {
        if (imUsers != null && imUsers.size() > 0) {
            // The friend list is read from FriendCache each time results are shown, so the adapter
            // gets the friends known at that moment.
            friends = (ArrayList<FriendModel>) FriendCache.getInstance().getFriends();
            contactAdapter = new ContactAdapter(context, imUsers, friends);
            contactList.setAdapter(contactAdapter);
            hintText.setVisibility(View.GONE);
        } else {
            // With no registered users the list is left without an adapter, a hint is shown and
            // the alphabet side bar is disabled.
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("当前无联系人,赶紧去手机通讯录添加小伙伴");
            sideBar.setEnabled(false);
        }
    }
}
