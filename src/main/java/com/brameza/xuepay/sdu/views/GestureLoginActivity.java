/*
 * Gesture-pattern unlock screen. It loads the stored pattern bytes and the avatar from
 * preferences, then checks each drawn pattern through PatternUtils. On a match it routes by the
 * gesture_type extra: back to the caller with a result, on to MainActivity, or to
 * CreateGestureActivity to set a new pattern. Wrong patterns count down remainingAttempts until a
 * forget-pattern alert appears. The forget and change-account buttons open WebMessageActivity
 * pages when online, and a GestureResetEvent on the EventBus completes login, turns the gesture
 * flag off and opens MainActivity.
 */
package com.brameza.xuepay.sdu.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AccountManager;
import com.brameza.xuepay.sdu.manager.ApiUrls;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.model.ViewConfig;
import com.brameza.xuepay.sdu.utils.PatternUtils;
import com.brameza.xuepay.sdu.utils.NetworkUtils;
import com.brameza.xuepay.sdu.utils.PrefUtils;
import com.brameza.xuepay.sdu.utils.StringUtils;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.utils.codec.Base64Decoder;
import com.brameza.xuepay.sdu.views.widget.LockPatternView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GestureLoginActivity extends BaseActivity
{

	@BindView(R.id.gesture_login_title)
	TextView loginGestureTitle;

	@BindView(R.id.login_gesture_avator_image)
	ImageView avatarImage;

	@BindView(R.id.gesture_correct)
	TextView messageTv;

	@BindView(R.id.login_gesture_button)
	LinearLayout gestureBottomButton;

	@BindView(R.id.gesture_view)
	LockPatternView lockPatternView;

	@BindView(R.id.login_gesture_forget_button)
	Button forgetGestureBtn;

	@BindView(R.id.login_gesture_change_button)
	Button changeAccount;

	@BindView(R.id.login_gesture_title)
	RelativeLayout inGestureTitle;

	/**
	 * Error counter shown to the user; each wrong pattern lowers it by one until it reaches 1, so
	 * the sixth and every later failure shows the limit message and the forget alert.
	 */
	private int remainingAttempts = 6;

	/**
	 * Stored pattern loaded in initView; the listener compares each drawn pattern against it.
	 */
	private byte[] gesturePassword;

	/**
	 * Flow selector from the gesture_type extra (0 when absent): 0 returns RESULT_OK to the
	 * caller, 1 opens MainActivity, 2 confirms the old pattern before a new one is created.
	 */
	private int gestureType;

	private Context context;

	/**
	 * Posted on the EventBus to end this screen after the gesture has been reset; handled by
	 * onReceivedEvent.
	 */
	public static class GestureResetEvent
	{
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_login);
		context = this;
		ButterKnife.bind(this);
		initView();

		// Paired with the unregister in onDestroy so events stop reaching a destroyed activity.
		EventBus.getDefault().register(this);

	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// 注销EventBus
		EventBus.getDefault().unregister(this);
	}


	private void initView()
	{
		// set title
		ViewConfig viewConfig = AppConfigManager.getInstance().config.getViewconfig();
		// An empty colour string keeps the layout's background; a non-empty one must be in a
		// format Color.parseColor accepts.
		if (viewConfig.getTitle_backgroundcolor().length() != 0)
		{
			inGestureTitle.setBackgroundColor(Color.parseColor(viewConfig.getTitle_backgroundcolor()));
		}

		gestureType = getIntent().getIntExtra("gesture_type", 0);
		// 修改手势密码
		if (gestureType == 2)
		{
			inGestureTitle.setVisibility(View.VISIBLE);
			loginGestureTitle.setText(R.string.setting_modify_gesture_confirm);
			gestureBottomButton.setVisibility(View.GONE);
			messageTv.setText(R.string.setting_modify_gesture_message);
		}

		// The avatar is stored as Base64 text and is decoded to bytes and then to a Bitmap; a
		// missing value falls back to the bundled user image.
		String avatarString = PrefUtils.getString("AvaUrl");
		if (!StringUtils.isEmpty(avatarString))
		{
			avatarImage.setImageBitmap(decodeBitmap(Base64Decoder.decode(avatarString)));
		}
		else
		{
			avatarImage.setImageDrawable(getResources().getDrawable(R.drawable.user_img));
		}
		// The listener is attached only after the stored pattern is loaded, so the first drawn
		// pattern is already checked against it.
		gesturePassword = PrefUtils.getBytes("gesture_password");
		lockPatternView.setOnPatternListener(patternListener);
		updateStatus(Status.DEFAULT);
	}


	@OnClick(R.id.login_gesture_close_button)
	void closePage()
	{
		setResult(RESULT_CANCELED);
		finish();
	}


	private void updateStatus(Status status)
	{
		// For ERROR the message is built from the counter instead of strId; e.g. with 6 left, the
		// first failure decrements to 5 and shows the error text, then 5, then the suffix.
		if (status.equals(Status.ERROR))
		{
			if (remainingAttempts == 1)
			{
				messageTv.setText(R.string.gesture_error_max);
				showAlert(" ",
						getResources().getString(R.string.gesture_forget_alert));
			}
			else
			{
				remainingAttempts--;
				messageTv.setText(getResources().getString(R.string.gesture_error)
						+ String.valueOf(remainingAttempts)
						+ getResources().getString(R.string.gesture_error_1));
			}
		}
		else
		{
			messageTv.setText(status.strId);
		}
		// The colour comes from the status in every case, so ERROR text is red on the limit
		// message too.
		messageTv.setTextColor(ContextCompat.getColor(this, status.colorId));
		switch (status)
		{
		case DEFAULT:
			lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
			break;
		case ERROR:
			lockPatternView.setPattern(LockPatternView.DisplayMode.ERROR);
			// The red pattern stays visible for 600 ms before it is cleared for the next try.
			lockPatternView.clearPatternDelayed(600L);
			break;
		case CORRECT:
			// A match puts the drawing back in normal mode before leaving the screen.
			lockPatternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
			navigateOnSuccess();
			break;
		default:
			break;
		}
	}


	private void navigateOnSuccess()
	{
		// Values other than 0, 1 and 2 leave the activity open after a match.
		if (gestureType == 0)
		{
			setResult(RESULT_OK);
			finish();
		}
		else if (gestureType == 1)
		{
			startActivity(MainActivity.class);
			finish();
		}
		else if (gestureType == 2)
		{
			Intent createIntent = new Intent(this, CreateGestureActivity.class);
			createIntent.putExtra("gesture_type", 1);
			startActivity(createIntent);
			finish();
		}
	}


	@OnClick(R.id.login_gesture_forget_button)
	void forgetGesturePassWord()
	{
		showAlert(" ",
				getResources().getString(R.string.gesture_forget_alert));
	}


	@OnClick(R.id.login_gesture_change_button)
	void changeAccount()
	{
		if (NetworkUtils.isNetworkAvailable(this))
		{
			Intent changeIntent = new Intent(this, WebMessageActivity.class);
			changeIntent.putExtra("url", ApiUrls.getChangeAccountUrl());
			// Request code 10030 ties the change-account page to the branch in onActivityResult.
			startActivityForResult(changeIntent, 10030);
		}
		else
		{
			ToastUtils2.show(this, R.string.err_network_unaviliable);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result for this request, including a cancel, finishes this screen; only RESULT_OK
		// completes login and opens MainActivity.
		if (requestCode == 10030)
		{
			switch (resultCode)
			{
			case RESULT_OK:
				AccountManager.getInstance().completeLogin();
				startActivity(MainActivity.class);
				break;
			default:
				break;
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener()
	{
		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern)
		{
			// A null pattern is ignored, so it neither counts as a failure nor unlocks.
			if (pattern != null)
			{
				if (PatternUtils.matches(pattern, gesturePassword))
				{
					updateStatus(Status.CORRECT);
				}
				else
				{
					updateStatus(Status.ERROR);
				}
			}
		}


		@Override
		public void onPatternCleared()
		{
			lockPatternView.clearPattern();
		}
	};


	/**
	 * Pairs each status with the message string and text colour that updateStatus applies.
	 */
	private enum Status
	{
		//@formatter:off
		DEFAULT(R.string.gesture_default, R.color.grey_a5a5a5),
		ERROR(R.string.gesture_error, R.color.red_f4333c),
		CORRECT(R.string.gesture_correct, R.color.grey_a5a5a5);
		//@formatter:on

		private Status(int strId, int colorId)
		{
			this.strId = strId;
			this.colorId = colorId;
		}


		private int strId;

		private int colorId;
	}


	private Bitmap decodeBitmap(byte[] bytes)
	{
		// decodeByteArray returns null when the bytes are not a decodable image, which leaves the
		// avatar view without an image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}


	private void showAlert(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The button opens the forget-pattern page and begins account verification only
				// when online; offline it shows a toast instead.
				if (NetworkUtils.isNetworkAvailable(context))
				{
					Intent forgetIntent = new Intent(context, WebMessageActivity.class);
					forgetIntent.putExtra("url", ApiUrls.getForgetGestureUrl());
					startActivity(forgetIntent);
					AccountManager.getInstance().beginVerification();
					dialog.dismiss();
				}
				else
				{
					ToastUtils2.show(context, R.string.err_network_unaviliable);
				}
			}
		});
		builder.show();
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceivedEvent(final GestureResetEvent event)
	{
		// Runs on the main thread because it starts an activity and finishes this one; it also
		// stores gesture_status as false.
		AccountManager.getInstance().completeLogin();
		PrefUtils.putBoolean("gesture_status", false);
		startActivity(MainActivity.class);
		finish();
	}
}
