/*
 * Shows one gift bag's name, content and card code; the bag is picked by the bag id and type id
 * given to newInstance. onCreate copies both ids into the bound presenter. onViewCreated starts
 * the presenter, which loads the user and the bag detail and calls showGiftbag or showError back.
 * The operate button claims the bag, and the returned bag is shown the same way. The presenter
 * must be bound before onCreate, because onCreate writes the ids into it.
 */
package com.lanrenia.sdk.giftbag;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrenia.android.app.ListenableFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.data.model.GiftbagInfo;

/**
 * to view a gift information;
 *
 */

public class GiftbagFragment extends ListenableFragment implements GiftbagContract.View {

    /**
     * Bundle keys for the two ids, which onCreate reads back.
     */
    private static final String ARG_GIFTBAGID = "ARG_GIFTBAGID";
    private static final String ARG_GIFTBAG_TYPEID = "ARG_GIFTBAG_TYPEID";

    private GiftbagPresenter presenter;

    private ImageView icon;
    private TextView name, content, cardCode;
    private Button operateButton;

    public GiftbagFragment() {
    }

    public static GiftbagFragment newInstance(String giftbagId, String typeId) {
        GiftbagFragment fragment = new GiftbagFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GIFTBAGID, giftbagId);
        args.putString(ARG_GIFTBAG_TYPEID, typeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(GiftbagPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments the presenter's ids stay null and are sent to the repository as
            // they are.
            presenter.giftbagId = getArguments().getString(ARG_GIFTBAGID);
            presenter.typeId = getArguments().getString(ARG_GIFTBAG_TYPEID);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_gift;
    }

    @Override
    protected void initViews() {
        icon = (ImageView) findView(R.id.acehand_img_icon);
        name = (TextView) findView(R.id.acehand_tv_name);
        content = (TextView) findView(R.id.acehand_tv_content);
        cardCode = (TextView) findView(R.id.acehand_tv_cardid);
        operateButton = (Button) findView(R.id.acehand_btn_operate);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.acehand_title_giftbag_detail);
        // The icon stays hidden; showGiftbag fills only the three text views.
        icon.setVisibility(View.GONE);
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claims the bag using the ids from the arguments. A successful claim shows the
                // returned bag with its card code.
                presenter.receiveGiftbag(true, true, presenter.giftbagId, presenter.typeId);
            }
        });
        // Starts the detail load; the ids must already have been copied into the presenter by
        // onCreate.
        presenter.start();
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
        // Messages that StringUtils counts as empty produce no tip.
        if (StringUtils.isNotEmpty(error)) {
            showTip(error);
        }
    }

    @Override
    public void showGiftbag(GiftbagInfo giftbag) {
        // Called after both the detail load and a successful claim, so after a claim the card code
        // field shows the returned bag's code.
        name.setText(giftbag.getAppname());
        content.setText(giftbag.getContent());
        cardCode.setText(giftbag.getCardCode());
    }

    public void bindPresenter(GiftbagPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public void showMessage(CharSequence message, int duration) {
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, as the exit page does, whereas the list page consumes Back itself.
        return false;
    }
}
