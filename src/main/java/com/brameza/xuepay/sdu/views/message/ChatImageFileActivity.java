/*
 * Lists photo folders through ImageFileAdapter as one step of the chat photo picker. It adds
 * itself to ActivityStack and exposes a static instance.
 */
package com.brameza.xuepay.sdu.views.message;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.brameza.photo.util.ActivityStack;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.component.TitleBar;
import com.brameza.xuepay.sdu.views.BaseActivity;
import com.brameza.xuepay.sdu.views.adapter.ImageFileAdapter;

/**相册列表页面**/
public class ChatImageFileActivity extends BaseActivity {

	public static ChatImageFileActivity instance=null;
	/*** 当前的context对象*/
	private Context context;	
	private TitleBar titleBar;	
	private ImageFileAdapter adapter;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chat_imagefile);
		ActivityStack.activities.add(this);
		this.context=this;
		instance = this;
		ListView listView=findViewById(R.id.filelistview);
		adapter=new ImageFileAdapter(this);
		listView.setAdapter(adapter);
		initTitleBar();

	}

	/**
	 * 初始化头部
	 */
	protected void initTitleBar() {
		titleBar = findViewById(R.id.titleBar);//标题栏
		titleBar.setTitle(R.string.xiangce);

	}
	/**
	 * 标题栏按钮点击事件
	 */
	@Override
	protected void onTitleBarButtonClicked(TitleBar.TitleBarButton button) {
		super.onTitleBarButtonClicked(button);
		// The right button cancels the whole pick. It empties SelectedPhotos and closes both
		// ChatSelectPhotosActivity and this list.
		if (button == TitleBar.TitleBarButton.Right) {
			SelectedPhotos.photos.clear();
			ChatSelectPhotosActivity.instance.finish();
			finish();
		}
	}




	/**
	 * 按键事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this screen and still passes the key on to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}
	
}
