/*
 * Customises the chat screen. It registers itself as the fragment listener, wires the album,
 * camera and folder buttons, and sends the pictures or files that pickers return. Every outgoing
 * message gets sender attributes from CurrentUser. Text messages flagged as voice or video calls
 * get their own row types. Album picks arrive through SelectedPhotos after
 * ChatSelectPhotosActivity returns, and file picks arrive as a Uri under request code 12.
 */
package com.brameza.xuepay.sdu.views.message;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EasyUtils;
import com.brameza.hyphenate.easeui.ui.EaseChatFragment;
import com.brameza.hyphenate.easeui.widget.EaseChatPrimaryMenu;
import com.brameza.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.brameza.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.brameza.photo.util.PhotoItem;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.domian.CurrentUser;
import com.brameza.xuepay.sdu.utils.StringUtils;
import com.brameza.xuepay.sdu.views.MainActivity;
import com.brameza.xuepay.sdu.views.adapter.PhotoPickerHolder;

import java.util.ArrayList;

/**
 * 聊天页面fragment
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener{
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        return super.onCreateView(inflater,container,savedInstanceState);
	    }

	@Override
	protected void setUpView() {
		// Set before super.setUpView, so the listener is already in place during the base setup.
		setChatFragmentListener(this);
		if(chatType == 1){
		}
		super.setUpView();
		// Back in the title bar first opens MainActivity when this chat is the task's only
		// activity, and it finishes the host activity in either case.
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(EasyUtils.isSingleActivity(getActivity())){
					Intent intent = new Intent(getActivity(), MainActivity.class);
					startActivity(intent);
				}
				getActivity().finish();
			}
		});
		bindMenuButtons();
	}

	private void bindMenuButtons(){
		// The menu buttons are static fields of EaseChatPrimaryMenu, so their listeners are the
		// ones bound by the chat fragment set up most recently.
		EaseChatPrimaryMenu.buttonPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentSelectPhoto=new Intent(getActivity(), ChatSelectPhotosActivity.class);
				intentSelectPhoto.putExtra("PhotoTAG", "AllPhotos");
				intentSelectPhoto.putExtra("folderName", "所有图片");
				// Request code 20 is handled in onActivityResult, which sends the photos in
				// SelectedPhotos.
				startActivityForResult(intentSelectPhoto, 20);//打开相册选择图片

			}
		});

		EaseChatPrimaryMenu.buttonTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPicFromCamera();   //点击照相图标

			}
		});

		EaseChatPrimaryMenu.buttonFolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	protected void registerExtendMenuItem() {
		super.registerExtendMenuItem();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 14 with result code 20 also sends the selected photos, whether or not the
		// result is RESULT_OK.
		if(requestCode == 14)
		{
			switch(resultCode)
			{
			case 20:
				//多选图片后处理
				sendSelectedPhotos();
				break;
			default:
				break;
			}
		}

		if(resultCode == Activity.RESULT_OK)
		{
			String flag = getActivity().getIntent().getStringExtra("photo");
			// This block requires the host activity's "photo" extra to be absent. It then sends
			// the selected photos whatever the request code is.
			if((StringUtils.isEmpty(flag) || !flag.equals("photo"))&&flag==null)//判断非拍照情况
			{
				sendSelectedPhotos();
			}

			switch(requestCode)
			{
				// Request 12 comes from the extend-menu file picker, and the returned Uri is sent
				// as a file.
				case 12:
					if (data != null) {
						Uri selectedImage = data.getData();
						if (selectedImage != null) {
							sendFileByUri(selectedImage);
						}
					}
					break;
				case 20:
					//多选图片后处理
					sendSelectedPhotos();
					break;

				default:
					break;
			}
		}
	}

	private void sendSelectedPhotos()
	{
		// Each selected path is parsed as a Uri and sent as an image. With an empty list, nothing
		// is sent or cleared.
		ArrayList<PhotoItem> photos = SelectedPhotos.photos;
		if(photos.size() > 0)
		{
			for (PhotoItem photo : photos)
			{
				sendPicByUri(Uri.parse(photo.path));
			}
			PhotoPickerHolder.selected.clear();
		}
	}

	@Override
	public void onSetMessageAttributes(EMMessage message) {
		setMessageAttributes(message);
	}

	/**
	 * Values are turned into text with ""+, so a null becomes "null", while ChatUserPic is passed
	 * unconverted. An exception skips the remaining attributes but does not stop the send, because
	 * it is caught here.
	 */
	private static void setMessageAttributes(EMMessage message) {
		try {
			message.setAttribute("UserID", ""+ CurrentUser.getUserId());
			message.setAttribute("ChatUserId", ""+ CurrentUser.getChatUserId());
			message.setAttribute("ChatUserNick", ""+ CurrentUser.getChatUserNick());
			message.setAttribute("ChatName", ""+ CurrentUser.getChatName());
			message.setAttribute("ChatUserPic", CurrentUser.getChatUserPic());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		return new CustomChatRowProvider();
	}

	@Override
	public void onEnterToChatDetails() {
		// Only group chats (type 2) are checked, and a missing group shows a toast. Nothing else
		// happens in either case.
		if(chatType == 2){
			EMGroup group = EMClient.getInstance().groupManager().getGroup(toChatUsername);
			if(group == null){
				Toast.makeText(getActivity(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	@Override
	public void onAvatarClick(String username) {
	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		//消息框点击事件，这里不做覆盖，如需覆盖，return true
		return false;
	}
	
	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		// 消息框长按
		
	}
	
	
	/**
	 * handle the click event for extend menu
	 */
	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		
		// Item 12 opens the file picker, and 13 and 14 go to hooks with empty bodies. False is
		// returned for every item.
		switch (itemId) {
			case 12: //file
				pickFileFromGallery();
				break;
			case 13:
				handleMenuItem13();
				break;
			case 14:
				handleMenuItem14();
				break;
		}
		return false;
	}

	protected void pickFileFromGallery() {

		Intent intent;
		// Below API 19, any openable file type can be picked through GET_CONTENT. From API 19 on,
		// the picker is limited to images in external storage. Both return under request code 12.
		if (Build.VERSION.SDK_INT < 19) {
			 intent = new Intent(Intent.ACTION_GET_CONTENT);
		     intent.setType("*/*");//选择文件
		     intent.addCategory(Intent.CATEGORY_OPENABLE);
		} else{
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		
		startActivityForResult(intent, 12);
	}

	protected void handleMenuItem13()
	{
		
	}

	protected void handleMenuItem14()
	{
		
	}


	/**
	 * chat row provider
	 * 
	 */
	private final class CustomChatRowProvider implements EaseCustomChatRowProvider{
		@Override
		public int getCustomChatRowTypeCount() {
			//here the number is the message type in EMMessage::Type
			//which is used to count the number of different chat row
			return 4;//目前4只是为了方便，如果以后还有新的自定义的消息类型，需要更改此处
		}

		@Override
		public int getCustomChatRowType(EMMessage message) {
		    // Call rows are recognised by boolean attributes on text messages. Voice calls map to
		    // 1 when sent and 2 when received, video calls to 3 and 4, and every other message to
		    // 0, the default row.
		    if(message.getType() == EMMessage.Type.TXT){
		        //语音通话
		        if (message.getBooleanAttribute("is_voice_call", false)){
		            return message.direct() == EMMessage.Direct.RECEIVE ? 2 : 1;
		        }else if (message.getBooleanAttribute("is_video_call", false)) {
		        	//视频通话
		            return message.direct() == EMMessage.Direct.RECEIVE ? 4 : 3;
		        }
		    }
			return 0;
		}

		@Override
		public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
		    if(message.getType() == EMMessage.Type.TXT){
		    	//  此处可以新增不同的chatRow
				return null;
		    }
		    return null;
		}
		
	}

}
