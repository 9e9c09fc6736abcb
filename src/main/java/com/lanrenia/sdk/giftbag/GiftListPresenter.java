/*
 * Loads the current user and then that user's gift bags for the list page, and filters the bags by
 * filterType before passing them to the view. start runs the user load, and only a successful user
 * load triggers loadGiftbags, so the bag request runs after userInfo has been set. A failed user
 * load ends the chain without showing any message. The fragment sets filterType in onCreate,
 * before it calls start in onViewCreated.
 */
package com.lanrenia.sdk.giftbag;

import android.support.annotation.NonNull;

import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.data.model.GiftbagInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.GiftbagCallback;
import com.lanrenia.sdk.repository.GiftbagRepository;
import com.lanrenia.sdk.repository.UserRepository;

import java.util.ArrayList;
import java.util.List;

public class GiftListPresenter implements GiftListContract.Presenter {

    private final UserRepository repository;
    private final GiftbagRepository giftbagRepository;
    private final GiftListContract.View view;
    /**
     * Set by a successful user load; loadGiftbags reads the user id from it.
     */
    private UserInfo userInfo;

    /**
     * Set by GiftListFragment from its scene tag.
     */
    public int filterType;

    public GiftListPresenter(@NonNull UserRepository repository,
                             @NonNull GiftbagRepository giftbagRepository,
                             @NonNull GiftListContract.View view) {
        this.repository = repository;
        this.giftbagRepository = giftbagRepository;
        this.view = view;

        this.view.setPresenter(this);
    }

    public void start() {
        loadUserInfo(false, false);
    }

    public void loadUserInfo(boolean forceUpdate, final boolean showLoadingUI) {
        if (showLoadingUI) {
            view.showLoading(true);
        }
        if (forceUpdate) {
            repository.refresh();
        }

        repository.loadUserInfo(new DataCallback.UserInfoCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                if (!view.isViewAdded()) {
                    return;
                }
                if (showLoadingUI) {
                    view.showLoading(false);
                }
                userInfo = data;

                // Chains the bag load with a forced refresh and no loading indicator.
                loadGiftbags(true, false);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isViewAdded()) {
                    return;
                }
                if (showLoadingUI) {
                    view.showLoading(false);
                }
            }
        });
    }

    /**
     * userInfo must already be set by a successful loadUserInfo, because its user id is read as
     * soon as this method runs. The server id comes from the SDK singleton.
     */
    public void loadGiftbags(boolean forceUpdate, final boolean showLoadingUI) {
        if (showLoadingUI) {
            view.showLoading(true);
        }
        if (forceUpdate) {
            giftbagRepository.refreshGiftbags();
        }

        giftbagRepository.getGiftbags(userInfo.getUserID(),
                                AcehandSDK.getInstance().getServerID(), new GiftbagCallback.GiftbagListCallback() {
            @Override
            public void onDataLoaded(String message, List<GiftbagInfo> giftbags) {
                if (!view.isViewAdded()) {
                    return;
                }
                if (showLoadingUI) {
                    view.showLoading(false);
                }

                // Builds a new list instead of filtering in place. Example: bags A (opened) and B
                // (not opened) give [A] with filterType 2, and [A, B] with 1 or any other value
                // such as the default 0.
                List<GiftbagInfo> giftList = new ArrayList<>();
                for (GiftbagInfo giftbag : giftbags) {
                    // 1 = all, 2 = open only
                    switch (filterType) {
                        case 1:
                            giftList.add(giftbag);
                            break;
                        case 2:
                            if (giftbag.isOpened()) {
                                giftList.add(giftbag);
                            }
                            break;
                        default:
                            giftList.add(giftbag);
                            break;
                    }
                }

                // An empty filtered list is passed on as well.
                view.showGiftbags(giftList);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isViewAdded()) {
                    return;
                }
                if (showLoadingUI) {
                    view.showLoading(false);
                }
                // The repository's failure message goes to the view, which shows it only when it
                // is not empty.
                view.showError(message);
            }
        });
    }
}
