/*
 * Lists incoming friend requests. initViews sets a language-dependent title and a back button and
 * installs an empty FriendRequestAdapter. It then asks FriendListService for the requests and
 * fills the adapter when the callback reports success.
 */
package com.brameza.xuepay.sdu.views.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.FriendListService;
import com.brameza.xuepay.sdu.manager.ResultCallback;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.BaseActivity;
import com.brameza.xuepay.sdu.views.adapter.FriendRequestAdapter;

import java.util.List;

/**
 * 新朋友
 */

public class NewFriendActivity extends BaseActivity {
    private TitleBar titleBar;
    private ListView requestList;
    private FriendRequestAdapter requestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendrequest);
    	initViews();
    }

    private void initViews(){
        titleBar = findViewById(R.id.titleBar);
        if(LanguageHelper.getInstance().isChinese()){
            titleBar.setTitle("新朋友");
        }else{
            titleBar.setTitle("New Friends");
        }
    	titleBar.setLeftBtnVisible(true);
        titleBar.setLeftBtnImg(R.drawable.back_icon);
        titleBar.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleBar.TitleBarButton button = (TitleBar.TitleBarButton) v.getTag();
                // The clicked button is identified by the view's tag, and only the left one closes
                // the screen.
                if(button == TitleBar.TitleBarButton.Left){
                    NewFriendActivity.this.finish();
                }
            }
        });
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_blue));

        requestList = (ListView) $(R.id.lvRequestList);
        // Starts with null data, so the list stays empty until the asynchronous request answers.
        requestAdapter = new FriendRequestAdapter(this, null);
        requestList.setAdapter(requestAdapter);

        FriendListService.getInstance().getFriendRequests(new ResultCallback() {
            @Override
            public void onResult(int type, int result, Object data) {
                // Result 0 means data is the request list. Any other result carries an error
                // message string, shown as a toast.
                if (result == 0) {
                    requestAdapter.setData((List) data);
                } else {
                    ToastUtils2.show(NewFriendActivity.this, (String) data);
                }
            }
        });
    }
}
