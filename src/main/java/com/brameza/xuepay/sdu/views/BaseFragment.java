/*
 * Support-library fragment base that holds the hosting Activity from onAttach until onDetach and
 * routes launches through it. startActivity and the launch helpers dereference that field, so they
 * work only while attached; after onDetach it is null. isInterceptingBack and refresh are hooks
 * whose defaults return false and do nothing.
 */
package com.brameza.xuepay.sdu.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {
    protected ResultCallback listener;
    protected Activity activity = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void startActivity(Intent intent) {
        this.activity.startActivity(intent);
    }

    public void launchActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this.activity, cls);
        this.activity.startActivity(intent);
    }

    /**
     * The launch goes through the activity, so the result is delivered to the activity's
     * onActivityResult, not this fragment's.
     */
    public void launchActivityForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this.activity, cls);
        this.activity.startActivityForResult(intent, requestCode);
    }

    public boolean isInterceptingBack() {
        return false;
    }

    public void refresh() {
    }

    /**
     * Has the same signature as the manager package's ResultCallback used by the activities, but
     * is a separate, unrelated type.
     */
    public static interface ResultCallback {
        public void onResult(int requestCode, int resultCode, Object object);
    }
}
