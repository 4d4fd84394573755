/*
 * Vertical letter index view. It splits its height evenly among the letter strings, draws each one
 * centred, and maps touch positions back to a letter. While a finger is down, each move onto a new
 * letter notifies the listener and shows that letter in the optional hint TextView. Lifting the
 * finger clears the selection and hides the hint. setData replaces the list, and an entry equal to
 * the one before it is not drawn again.
 */
package com.brameza.xuepay.sdu.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brameza.xuepay.sdu.R;

/**
 * 字母表索引
 * 
 */
public class AlphabetBar extends View {
	private TextView hintView;
	private OnTouchingLetterChangedListener listener;
	private String[] letters = {
			"A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z", "#" }; // 默认的字母索引数组
	/**
	 * -1 means no letter is selected; an in-range index marks the letter drawn in bold.
	 */
	private int selectedIndex = -1;
	private Paint paint = new Paint();

	public AlphabetBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlphabetBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphabetBar(Context context) {
		super(context);
	}

	public void setTextView(TextView hintView) {
		this.hintView = hintView;
	}

	/**
	 * 根据实际项目设置不同的索引
	 * 
	 * @param letters
	 */
	public void setData(String[] letters) {
		this.letters = letters;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 修改背景为白色
		this.setBackgroundResource(R.color.white);
		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度

		// Integer division: a height of 540 with the 27 default entries gives 20 px per row, and
		// the leftover pixels stay blank at the bottom. An empty array divides by zero.
		int singleHeight = height / letters.length;// 获取每一个字母的高度

		for (int i = 0; i < letters.length; i++) {
			int color = getContext().getResources().getColor(R.color.font_color1);
			paint.setColor(color);
			paint.setAntiAlias(true);
			float textSize = 36.0f;
			paint.setTextSize(textSize);

			// 选中的状态
			if (i == selectedIndex) {
				paint.setColor(color);
				paint.setFakeBoldText(true);
				// The selected letter is drawn bold at 30 instead of 36, so it is slightly
				// smaller, in the same colour.
				textSize = 30.0f;
				paint.setTextSize(textSize);
			}
			// x坐标等于中间-字符串宽度的一半.
			// 获得字符长度
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// 设置y坐标
			float yPos = singleHeight * i + singleHeight;

			// 忽略重复的字母或‘#’
			if (i != 0) {
				if (!letters[i - 1].equals(letters[i])) {
					canvas.drawText(letters[i], xPos, yPos, paint);
				}
			} else {
				canvas.drawText(letters[i], xPos, yPos, paint);
			}

			// reset clears bold and size so the next letter starts from plain settings.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldIndex = selectedIndex;
		final OnTouchingLetterChangedListener listener = this.listener;
		// Fraction of the height times the entry count. For example, y = 100 on a 540 px view with
		// 27 entries gives (int) 5.0 = 5, which is "F". Touches below the view give indices of
		// letters.length or more, which the range check ignores.
		final int index = (int) (y / getHeight() * letters.length);// 点击y坐标所占总高度的比例*letters数组的长度就等于点击的字母下标.

		switch (action) {
		case MotionEvent.ACTION_UP:
			// 抬起重置背景
			this.setBackground(new ColorDrawable(Color.TRANSPARENT));
			selectedIndex = -1;
			invalidate();
			if (hintView != null) {
				hintView.setVisibility(INVISIBLE);
			}
			break;

		default:
			// 非抬起状态
			if (oldIndex != index && index >= 0 && index < letters.length) {
				if (listener != null) {
					listener.onLetterChanged(letters[index]);
				}
				// 显示当前字母
				if (hintView != null) {
					hintView.setText(letters[index]);
					hintView.setVisibility(VISIBLE);
				}

				selectedIndex = index;
				invalidate();
			}
			break;
		}
		// Always consumes the event, so the view keeps receiving moves until the finger lifts.
		return true;
	}

	// 向外公开的方法
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	// 接口
	public interface OnTouchingLetterChangedListener {
		public void onLetterChanged(String letter);
	}

}
