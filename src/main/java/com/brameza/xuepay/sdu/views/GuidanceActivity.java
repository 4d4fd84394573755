/*
 * Shows a first-run guide: five full-screen images in a ViewPager, with a row of dots marking the
 * current page. onPageSelected highlights the matching dot and shows the start button only on the
 * last page. Clicking that button returns RESULT_OK to the caller and closes the guide.
 */
package com.brameza.xuepay.sdu.views;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.views.adapter.GuidanceAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuidanceActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener
{
	/**
	 * Order here is page order; both the page count and the dot count follow this array's length.
	 */
	private static final int[] guidanceImages =
	{R.drawable.guidance1, R.drawable.guidance2, R.drawable.guidance3,
			R.drawable.guidance4, R.drawable.guidance5};

	private ViewPager viewPager;

	private List<View> pages;

	private ImageView[] pointImages;

	private ViewGroup pointContainer;

	private GuidanceAdapter adapter;

	private ImageButton startButton;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Lets content draw behind the status bar; on Lollipop and later the bar itself is made
		// transparent.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(Color.parseColor("#00FFFFFF"));
		}
		// On Marshmallow and later the flags are set again with the light-status-bar flag added,
		// giving dark status icons while keeping the fullscreen layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		setContentView(R.layout.activity_guidance);

		pages = new ArrayList<View>();

		// Initialize images
		startButton = findViewById(R.id.guide_ib_start);
		startButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_OK);
				finish();
			}
		});

		// One LayoutParams instance is shared by every page image, and each image fills the pager.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < guidanceImages.length; i++)
		{
			ImageView image = new ImageView(this);
			image.setLayoutParams(params);
			image.setBackgroundResource(guidanceImages[i]);
			pages.add(image);
		}

		viewPager = findViewById(R.id.viewpager);
		adapter = new GuidanceAdapter(pages);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		initPoints();
	}


	private void initPoints()
	{
		pointContainer = findViewById(R.id.guide_ll_point);

		pointImages = new ImageView[pages.size()];

		int pageSize = pages.size();
		// Each dot is 20 by 20 pixels with 15 pixels of space on its right; the first starts as
		// spot1 because the pager opens on page 0.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
		params.setMargins(0, 0, 15, 0);
		for (int i = 0; i < pageSize; i++)
		{
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			pointImages[i] = imageView;
			if (i == 0)
			{
				pointImages[i].setBackgroundResource(R.drawable.spot1);
			}
			else
			{
				pointImages[i].setBackgroundResource(R.drawable.spot2);
			}
			pointContainer.addView(pointImages[i]);
		}
	}


	@Override
	public void onClick(View view)
	{

	}


	@Override
	public void onPageScrollStateChanged(int state)
	{

	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}


	@Override
	public void onPageSelected(int position)
	{
		// After the loop only the selected dot shows spot1; e.g. position 2 of 5 gives spot2,
		// spot2, spot1, spot2, spot2.
		int pageSize = pages.size();
		for (int i = 0; i < pageSize; i++)
		{
			pointImages[position].setBackgroundResource(R.drawable.spot1);
			if (position != i)
			{
				pointImages[i].setBackgroundResource(R.drawable.spot2);
			}
		}
		// With five pages the start button appears only at position 4 and hides again when the
		// user swipes back.
		if (position == pages.size() - 1)
		{
			startButton.setVisibility(View.VISIBLE);
		}
		else
		{
			startButton.setVisibility(View.GONE);
		}

	}
}
