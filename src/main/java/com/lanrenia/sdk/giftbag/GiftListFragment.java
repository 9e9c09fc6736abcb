/*
 * Shows the current user's gift bags in a ListView, filtered by the scene tag passed to
 * newInstance. onCreate hands the tag to the presenter. onViewCreated starts the presenter, which
 * loads the user, then the bags, and calls showGiftbags or showError back. A row tap, or the row's
 * operate button on a bag not yet opened, reports the bag's ids through the base listener's
 * onInteraction; the operate button on an opened bag copies its card code instead. The presenter
 * must be bound before onCreate, because onCreate writes into it.
 */
package com.lanrenia.sdk.giftbag;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrenia.android.app.ListenableFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.util.ClipboardUtils;
import com.lanrenia.sdk.utils.ToastUtils;

import java.util.List;

/**
 * gift bag list;
 *
 */

public class GiftListFragment extends ListenableFragment implements GiftListContract.View {

    /**
     * Bundle key for the scene tag, which onCreate reads back.
     */
    private static final String ARG_SCENETAG = "ARG_SCENETAG";

    private ListView list;
    private GiftbagAdapter adapter;

    private GiftListPresenter presenter;

    public GiftListFragment() {
    }

    public static GiftListFragment newInstance(int sceneTag) {
        GiftListFragment fragment = new GiftListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SCENETAG, sceneTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(GiftListPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The tag becomes the presenter's filter; without arguments filterType keeps its
            // default of 0, which the presenter handles like any unlisted value and shows every
            // bag.
            presenter.filterType = getArguments().getInt(ARG_SCENETAG);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_giftbag;
    }

    @Override
    protected void initViews() {
        list = (ListView) findView(R.id.acehand_lv_container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.acehand_title_giftbag);
        list.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row tap, opened or not, goes to onGiftbagClicked; only the operate button
                // treats opened bags differently.
                onGiftbagClicked(adapter.getGiftbag(position));
            }
        });
        presenter.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View getContentView() {
        // Inflates a close button for the base page; tapping it sets RESULT_CANCELED as the result
        // code.
        View menuView = LayoutInflater.from(context).inflate(R.layout.acehand_menu_close, null);
        menuView.findViewById(R.id.acehand_ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultCode(Activity.RESULT_CANCELED);
            }
        });
        return menuView;
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the list through cancelResult and returns true to mark the event as handled.
        cancelResult();
        return true;
    }

    @Override
    public boolean isViewAdded() {
        return isAdded();
    }

    @Override
    public void showLoading(boolean active) {
        if (active) {
            showLoading(getString(R.string.acehand_please_waiting));
        } else {
            dismissLoading();
        }
    }

    @Override
    public void showError(String error) {
        if (StringUtils.isNotEmpty(error)) {
            showTip(error);
        }
    }

    @Override
    public void showGiftbags(List<GiftbagInfo> giftbags) {
        // The first load builds the adapter and attaches the operate-button listener; later loads
        // only swap the data, so the same adapter and listener stay in place.
        if (adapter == null) {
            adapter = new GiftbagAdapter(context, giftbags, list);
            adapter.setOnOperateClickListener(clickListener);
            list.setAdapter(adapter);
        } else {
            adapter.setData(giftbags);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast expects the adapter to have tagged each operate button with its row's
            // GiftbagInfo.
            if (v.getId() == R.id.acehand_btn_operate) {
                GiftbagInfo info = (GiftbagInfo) v.getTag();
                // An opened bag already has a card code, so the button copies that code and
                // confirms with a toast instead of reporting the bag.
                if (info.isOpened()) {
                    ClipboardUtils.copy(context, info.getCardCode());
                    ToastUtils.show(context, R.string.acehand_copy_to_clipboard);
                } else {
                    onGiftbagClicked(info);
                }
            }
        }
    };

    public void onGiftbagClicked(GiftbagInfo info) {
        // Passes the bag's id and type id, together with fixed tags, to the base listener's
        // onInteraction.
        listener.onInteraction("GiftFragment", "1", info.getId(), info.getTypeId());
    }

    public void bindPresenter(GiftListPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showMessage(CharSequence message, int duration) {
    }
}
