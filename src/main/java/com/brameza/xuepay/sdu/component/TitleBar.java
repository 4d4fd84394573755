/*
 * Title bar control that inflates its layout into itself and holds the title text plus left and
 * right text and image buttons. Each clickable view is tagged Left or Right, so one shared click
 * listener can tell the sides apart with getTag. The public setters go through setButtonText and
 * setButtonImg, which pick the target view with getButton. In initViews the bar takes the
 * configured title colour when one is available and starts with '#'. Because initViews runs from
 * the BaseControl constructor, all view fields are assigned before any setter can be called,
 * except in edit mode.
 */
package com.brameza.xuepay.sdu.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.AppConfigManager;
import com.brameza.xuepay.sdu.model.ViewConfig;

/**
 * 标题栏
 * 
 * 
 */
public class TitleBar extends BaseControl {
	private TextView titleText;

	private Button leftButton;
	private Button rightButton;

	private ImageButton leftImageButton;
	private ImageButton rightImageButton;
	private RelativeLayout leftBackLayout;
	private RelativeLayout backgroundLayout;

	/**
	 * Stored as view tags; a click handler reads getTag to learn which side was pressed.
	 */
	public enum TitleBarButton {
		Left, Right,
	}

	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		inflater.inflate(R.layout.control_titlebar, this);

		titleText = findViewById(R.id.txtTitle);
		// 文字按钮
		leftButton = findViewById(R.id.btnLeft);
		rightButton = findViewById(R.id.btnRight);
		// 图标按钮
		leftImageButton = findViewById(R.id.btnLeftImage);
		rightImageButton = findViewById(R.id.btnRightImage);

		leftButton.setTag(TitleBarButton.Left);
		rightButton.setTag(TitleBarButton.Right);

		leftImageButton.setTag(TitleBarButton.Left);
		rightImageButton.setTag(TitleBarButton.Right);

		leftBackLayout = findViewById(R.id.btnLeftImageBack);
		leftBackLayout.setTag(TitleBarButton.Left);
		// 背景layout
		backgroundLayout = findViewById(R.id.title_background_RelativeLayout);
		bottomLine = findViewById(R.id.title_bottom_line);

		ViewConfig viewconfig = null;
		// config can still be null here. In that case the layout's own background is kept.
		if (AppConfigManager.getInstance().config != null) {
			viewconfig = AppConfigManager.getInstance().config.viewconfig;
		}

		if (viewconfig != null) {
			// Only a non-empty value starting with '#' is parsed, e.g. "#FF3366". A name such as
			// "red" is skipped even though parseColor accepts it. A malformed value such as "#12"
			// makes parseColor throw.
			if (!viewconfig.getTitle_backgroundcolor().equals("") && viewconfig.getTitle_backgroundcolor().startsWith("#")) {
				setBackgroundColor(Color.parseColor(viewconfig.getTitle_backgroundcolor()));
			}
		}
	}

	/**
	 * 设置标题文字颜色
	 */
	public void setTitleTxtColor(int color) {
		// Only the title's colour is compared: if it already equals color, the buttons are left
		// unchanged even when their colours differ.
		if (titleText.getCurrentTextColor() != color) {
			leftButton.setTextColor(color);
			titleText.setTextColor(color);
			rightButton.setTextColor(color);
		}
	}

	/**
	 * 设置titlebar的背景颜色
	 */
	@Override
	public void setBackgroundColor(int color) {
		// The colour goes to the inner background layout rather than this LinearLayout, so the
		// call from initViews also lands there.
		backgroundLayout.setBackgroundColor(color);
	}

	public void setTitle(int resId) {
		// titleText is null only in edit mode, where initViews never ran.
		if (titleText != null) {
			titleText.setText(resId);
		}
	}

	public void setTitle(String text) {
		if (titleText != null) {
			titleText.setText(text);
		}
	}

	/**
	 * 设置左边返回按钮默认的图标
	 */
	public void setDefaultLeftBtnImg() {
		setLeftBtnImg(R.drawable.titlebar_back);
	}

	/**
	 * Clicks on the left image come through leftBackLayout, which carries the Left tag.
	 * The left image button itself gets no listener.
	 */
	public void setButtonClickListener(View.OnClickListener onClickListener) {
		leftButton.setOnClickListener(onClickListener);
		rightButton.setOnClickListener(onClickListener);
		leftBackLayout.setOnClickListener(onClickListener);
		rightImageButton.setOnClickListener(onClickListener);
	}

	// ----------------------------------------------------------------------------

	public void setRightBtnVisible(boolean visible) {
		// The text and image buttons on one side are shown or hidden together, and GONE also frees
		// their space.
		if (visible) {
			rightButton.setVisibility(View.VISIBLE);
			rightImageButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
			rightImageButton.setVisibility(View.GONE);
		}
	}

	public void setRightBtnText(int resId) {
		setButtonText(TitleBarButton.Right, resId);
	}

	public void setRightBtnText(String text) {
		setButtonText(TitleBarButton.Right, text);
	}

	public void setRightBtnImg(int resId) {
		setButtonImg(TitleBarButton.Right, resId);
	}

	// ----------------------------------------------------------------------------

	public void setLeftBtnVisible(boolean visible) {
		if (visible) {
			leftButton.setVisibility(View.VISIBLE);
			leftImageButton.setVisibility(View.VISIBLE);
		} else {
			leftButton.setVisibility(View.GONE);
			leftImageButton.setVisibility(View.GONE);
		}
	}

	public void setLeftBtnText(int resId) {
		setButtonText(TitleBarButton.Left, resId);
	}

	public void setLeftBtnText(String text) {
		setButtonText(TitleBarButton.Left, text);
	}

	public void setLeftBtnImg(int resId) {
		setButtonImg(TitleBarButton.Left, resId);
	}

	// ------------------------------------------------------

	/**
	 * {@code @Description:设置左右按钮文字}
	 * 
	 * @param button 键值
	 * @param valueRes 文字资源id
	 */
	private void setButtonText(TitleBarButton button, int valueRes) {
		Button buttonView = getButton(button, false);
		if (buttonView != null) {
			// Unlike the String overload, this one also makes the button visible. A resource id of
			// 0 clears the text instead of being passed to setText, which cannot resolve resource
			// 0.
			buttonView.setVisibility(View.VISIBLE);
			if (valueRes == 0) {
				buttonView.setText("");
			} else {
				buttonView.setText(valueRes);
			}
		}
	}

	/**
	 * {@code @Description:设置左右按钮文字}
	 * 
	 * @param button 键值
	 * @param valueStr 按钮文字
	 */
	private void setButtonText(TitleBarButton button, String valueStr) {
		Button buttonView = getButton(button, false);
		if (buttonView != null) {
			// Visibility is left as it is, so a hidden button stays hidden.
			buttonView.setText(valueStr);
		}
	}

	/**
	 * {@code @Description:设置使用图标按钮左右两边按钮}
	 * 
	 * @param button 键值
	 * @param resId 图片资源id
	 */
	private void setButtonImg(TitleBarButton button, int resId) {
		ImageButton imageButton = getButton(button, true);
		if (imageButton != null) {
			// Image setters do not change visibility either.
			imageButton.setImageResource(resId);
		}
	}

	/**
	 * {@code @Description:根据键值获取对应的标题栏视图}
	 * 
	 * @param button 键值
	 * @param imageButton 是否为图标按钮
	 * @return 标题栏控件
	 */
	@SuppressWarnings("unchecked")
	private <T> T getButton(TitleBarButton button, boolean imageButton) {
		View v = null;
		switch (button) {
		case Left:
			v = imageButton ? leftImageButton : leftButton;
			break;

		case Right:
			v = imageButton ? rightImageButton : rightButton;
			break;

		default:
			break;
		}
		// The cast is unchecked. Image lookups return an ImageButton and text lookups a Button,
		// and a mismatched target type fails with ClassCastException at the call site.
		return (T) v;
	}

	// ------------------------------------------------------
	private View bottomLine;

}
