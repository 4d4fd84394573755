/*
 * Abstract LinearLayout base for composite controls. Each constructor stores the context and a
 * LayoutInflater, then calls the subclass's initViews to build its children. The call is skipped
 * in the layout editor's edit mode.
 */
package com.brameza.xuepay.sdu.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * 界面控件基类
 * 
 */
public abstract class BaseControl extends LinearLayout {

	protected Context context;
	protected LayoutInflater inflater;

	public BaseControl(Context context) {
		super(context);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initViews runs while the subclass's constructor is still inside super(), before the
		// subclass's own field initializers have run.
		if (!isInEditMode()) {
			initViews();
		}
	}

	public BaseControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (!isInEditMode()) {
			initViews();
		}
	}

	/**
	 * 初始化视图
	 */
	protected abstract void initViews();
}
