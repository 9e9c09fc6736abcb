/*
 * Child page that reports itself to a FragmentListener set by its owner, calling onFragmentReady
 * from onCreate, onStart and onResume. One showing can therefore notify the listener three times.
 * The listener must be set before onCreate to get the first call, and a null listener simply skips
 * the calls.
 */
package com.lanrenia.android.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * @description: 可监听事件fragment
 */
public abstract class ListenableFragment extends BaseFragment {
    protected FragmentListener fragmentListener;

    public abstract View getContentView();

    public void setListener(FragmentListener listener) {
        this.fragmentListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fragmentListener != null) {
            fragmentListener.onFragmentReady(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fragmentListener != null) {
            fragmentListener.onFragmentReady(this);
        }
    }

    /**
     * 手机权限请求完毕或从系统设置页返回时，onResume方法会再次执行，并通知监听者
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fragmentListener != null) {
            fragmentListener.onFragmentReady(this);
        }
    }

    public interface FragmentListener {

        /**
         * fragment在onCreate、onStart、onResume时调用
         */
        void onFragmentReady(ListenableFragment baseFragment);
        void onArgumentsChanged(String... args);
    }
}
