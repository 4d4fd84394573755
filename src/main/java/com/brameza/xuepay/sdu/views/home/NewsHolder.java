/*
 * Renders one news item in a RecyclerView and opens it in WebOpenBeanAppActivity on tap. bind
 * stores the HomeContentInfo and fills the title by language, plus author, time and picture. news
 * reads the stored item, so bind must come first.
 */
package com.brameza.xuepay.sdu.views.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.model.HomeContentInfo;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.views.WebOpenBeanAppActivity;

final class NewsHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.icon) ImageView iconView;
  @BindView(R.id.title) TextView titleView;
  @BindView(R.id.date) TextView dateView;
  @BindView(R.id.content) TextView contentView;

  private final Context context;
  private HomeContentInfo newsInfo;

  NewsHolder(View itemView) {
    super(itemView);
    context = itemView.getContext();
    ButterKnife.bind(this, itemView);
  }

  void bind(HomeContentInfo newsInfo) {
    this.newsInfo = newsInfo;
    if (LanguageHelper.getInstance().isChinese()) {
      titleView.setText(newsInfo.getTitle());
      // Only the title switches with the language; the content view shows the author in both
      // cases.
      contentView.setText(newsInfo.getAuthor());
    } else {
      titleView.setText(newsInfo.getEtitle());
      contentView.setText(newsInfo.getAuthor());
    }
    dateView.setText(newsInfo.getTime());
    // The picture path is always appended to the base URL. With a null picurl nothing is loaded or
    // cleared, so the view keeps whatever image it already had.
    if(newsInfo.getPicurl()!=null) {
      Glide.with(context).load(ApiConfig.getBaseUrl()+ newsInfo.getPicurl())
          .diskCacheStrategy(DiskCacheStrategy.NONE)
              .into(iconView);
    }
  }

  @OnClick void news() {
    Intent intent = new Intent(context, WebOpenBeanAppActivity.class);
    // A non-empty outer URL is opened directly, with empty params and both titles. Otherwise the
    // link URL and param are sent with the base URL.
    if (newsInfo.getOuturl() != null && !newsInfo.getOuturl().isEmpty()) {
      intent.putExtra("param1", "");
      intent.putExtra("param", "");
      intent.putExtra("baseurl", newsInfo.getOuturl());
      intent.putExtra("title", newsInfo.getTitle());
      intent.putExtra("etitle", newsInfo.getEtitle());
    } else {
      intent.putExtra("param1", newsInfo.getLinkUrl());
      intent.putExtra("param", newsInfo.getParam());
      intent.putExtra("baseurl", ApiConfig.getBaseUrl());
    }
    context.startActivity(intent);
  }
}
