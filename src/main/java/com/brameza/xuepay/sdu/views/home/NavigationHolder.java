/*
 * Renders one app entry in a RecyclerView and launches it on tap. bind stores the AppBean, shows
 * its Chinese or English name through LanguageHelper, and loads its icon with Glide. nav reads
 * that stored bean, so bind must run before any tap. When ApiUrls reports no authorization, a tap
 * only shows a toast. Otherwise the tap either calls back to the host, opens
 * WebOpenBeanAppActivity, or opens WebMessageActivity, depending on the bean.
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

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brameza.xuepay.sdu.R;
import com.brameza.xuepay.sdu.manager.ApiUrls;
import com.brameza.xuepay.sdu.api.ApiConfig;
import com.brameza.xuepay.sdu.model.AppBean;
import com.brameza.xuepay.sdu.utils.LanguageHelper;
import com.brameza.xuepay.sdu.utils.ToastUtils2;
import com.brameza.xuepay.sdu.views.BaseFragment;
import com.brameza.xuepay.sdu.views.WebMessageActivity;
import com.brameza.xuepay.sdu.views.WebOpenBeanAppActivity;

final class NavigationHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.icon) ImageView iconView;
    @BindView(R.id.text) TextView textView;

    /**
     * Taken from the item view. It is used for Glide, toasts and starting activities, and nav
     * casts it to BaseFragment.ResultCallback.
     */
    private final Context context;
    /**
     * Holders are reused across rows, so each bind replaces this with the bean that nav will act
     * on.
     */
    private AppBean appBean;

    NavigationHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        ButterKnife.bind(this, itemView);
    }

    void bind(AppBean appBean) {
        this.appBean = appBean;
        if (LanguageHelper.getInstance().isChinese()) {
            textView.setText(appBean.getAppname());
        } else {
            textView.setText(appBean.getEAppname());
        }

        String url = appBean.getImageUrl();
        // Any URL containing "http" anywhere is used as is. A relative path is joined to the base
        // URL, so "/img/a.png" becomes base URL + "/img/a.png".
        if (!url.contains("http")) {
            url = ApiConfig.getBaseUrl() + url;
        }
        // DiskCacheStrategy.NONE keeps icons out of Glide's disk cache.
        DrawableRequestBuilder<String> drawableRequestBuilder = Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // Only the all_icon entry gets its own drawable as a placeholder, shown while the URL
        // loads.
        if (appBean.getImageUrlId() == R.drawable.all_icon) {
            drawableRequestBuilder.placeholder(appBean.getImageUrlId());
        }
        drawableRequestBuilder.into(iconView);

    }

    @OnClick void nav() {
        if (!ApiUrls.isAuthorized()) {
            ToastUtils2.show(context, R.string.err_unauthed);
            return;
        }
        // The all_icon entry opens no page. It asks the hosting context, which must implement
        // BaseFragment.ResultCallback, to navigate.
        if (appBean.getImageUrlId() == R.drawable.all_icon) {
            ((BaseFragment.ResultCallback) context).onResult(0, 1, "");
            return;
        }
        Intent intent;
        // A systype of exactly "0" opens WebMessageActivity. Any other value opens
        // WebOpenBeanAppActivity with the bean's parameters, title settings, both names and the
        // base URL.
        if (!appBean.getSystype().equals("0")) {
            intent = new Intent(context, WebOpenBeanAppActivity.class);
            intent.putExtra("param1", appBean.getParam1());
            intent.putExtra("param", appBean.getBeanOpenParam());
            intent.putExtra("baseurl", ApiConfig.getBaseUrl());
            intent.putExtra("isTitle", appBean.getIsTitle());
            intent.putExtra("titleColor", appBean.getTitleColor());
            intent.putExtra("appName", appBean.getAppname());
            intent.putExtra("eAppName", appBean.getEAppname());
        } else {
            intent = new Intent(context, WebMessageActivity.class);
            //传入的url包含了连接(appBean.getUrl())，请求方式(method)，请求参数(verifyurl)
            intent.putExtra("url", appBean.getUrl() + "?&verifyurl=" + ApiConfig.getBaseUrl() + "&method=NoBase/GetInfoByToken");
            intent.putExtra("singleView", true);
        }
        context.startActivity(intent);
    }
}
