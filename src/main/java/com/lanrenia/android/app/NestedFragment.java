/*
 * Parent page that hosts a stack of ListenableFragment children in R.id.acehand_fragment_container
 * of its child FragmentManager. replaceFragment registers this fragment as the child's listener,
 * swaps the child in and raises backStackCount. popChildBackStack and clearChildBackStack pop the
 * child stack and adjust the count. All three end by hiding the keyboard. The host must implement
 * OnNestedFragmentListener, which is told in onCreate and onStart that this fragment is ready.
 */
package com.lanrenia.android.app;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.util.Logger;

/**
 * @description: 父fragment调用子fragment,里面操作的是子fragment堆栈
 */
public abstract class NestedFragment extends BaseFragment implements ListenableFragment.FragmentListener {

    protected OnNestedFragmentListener nestedListener;

     /**
      * Not assigned here; subclasses must set it for showMessage to reach a child.
      */
     protected ListenableFragment childFragment;

    protected Bundle savedArgs;

    protected String fragmentTag;
    /**
     * This count is kept by hand, not read from the child FragmentManager. replaceFragment with
     * back stack adds one, popChildBackStack removes one, and clearChildBackStack sets it to zero,
     * so child transactions made elsewhere are not counted. It is saved with the instance state.
     */
    private int backStackCount = 0;


    public interface OnNestedFragmentListener {
        void onNestedFragmentReady(NestedFragment nestedFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener fails fast, as in BaseFragment.
        if (context instanceof OnNestedFragmentListener) {
            nestedListener = (OnNestedFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnNestedFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the hand-kept count after recreation; without this it would restart at 0
            // while the child manager restores its own stack.
            backStackCount = savedInstanceState.getInt("KEY_BACK_STACK_COUNT");
        }
        // onAttach has already set nestedListener, so it is non-null here.
        nestedListener.onNestedFragmentReady(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("KEY_BACK_STACK_COUNT", backStackCount);
    }

    @Override
    public void onStart() {
        super.onStart();
        nestedListener.onNestedFragmentReady(this);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onStop() {
        super.onStop();
        Logger.log(this);

    }

    @Override
    public void showMessage(CharSequence text, int duration) {
        // Messages are dropped while childFragment is null.
        if (childFragment != null) {
            childFragment.showMessage(text, duration);
        }
    }

    /**
     * 子Fragment栈是否空
     *
     * @return true  为第一个页面了
     */
    protected boolean isBackStackEmpty() {
        // Reads the kept count, not the manager's getBackStackEntryCount, even though the log text
        // names the latter.
        int count = getBackStackCount();
        Logger.log("ChildFragmentManager.getBackStackEntryCount:" + count);
        return count == 0;
    }
    protected int getBackStackCount() {
        return backStackCount;
    }

    /**
     * 子Fragment栈出栈（返回）
     */
    protected void popChildBackStack() {
        FragmentManager childFM = getChildFragmentManager();
        // Decremented before popping, with no lower bound: a pop at count 0 leaves it at -1.
        backStackCount--;
        childFM.popBackStack(null, 0);
        // Runs the pop immediately, so the new top child is in place when this returns.
        childFM.executePendingTransactions();
        hideKeyboard();
    }

    protected void clearChildBackStack() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        backStackCount = 0;
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the child that was
        // added without back stack.
        childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        childFragmentManager.executePendingTransactions();
        hideKeyboard();
    }

    /**
     * 前进
     *
     * @param fragmentTag 以字符串的形式来标志fragment，此字符串提供了在布局内寻找已存在fragment
     */
    protected void replaceFragment(ListenableFragment fragment, String fragmentTag) {
        replaceFragment(fragment, fragmentTag, true);
    }

    protected void replaceFragment(ListenableFragment fragment, String fragmentTag, boolean addToBackStack) {
        // The child reports readiness back to this fragment.
        fragment.setListener(this);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // replace removes whatever sits in the container, so one child is attached there at a
        // time.
        ft.replace(R.id.acehand_fragment_container, fragment, fragmentTag);
        if (addToBackStack) {
            // Counted before commit, alongside the addToBackStack call.
            backStackCount += 1;
            ft.addToBackStack(null);
        }
        commitTransaction(fragmentManager, ft, addToBackStack);
    }


    private void commitTransaction(FragmentManager fragmentManager, FragmentTransaction ft, boolean addToBackStack) {
        // On API 24 and up, back-stack transactions use commitAllowingStateLoss because commitNow
        // refuses transactions added to the back stack, and other transactions run synchronously
        // with commitNow. Older versions use plain commit, which throws if the state has already
        // been saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (addToBackStack) {
                ft.commitAllowingStateLoss();
            } else {
                ft.commitNow();
            }
        } else {
            ft.commit();
        }
        hideKeyboard();
    }

}
