/*
 * Loads the current user and one gift bag's detail for the detail page, and claims the bag on
 * request. The fragment writes giftbagId and typeId before it calls start. start issues the user
 * load and then the detail load, with a forced refresh and the loading indicator. Both the detail
 * load and receiveGiftbag read the user id from userInfo. Each sends the returned bag to
 * showGiftbag, or the failure message to showError.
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

public class GiftbagPresenter implements GiftbagContract.Presenter {

    private final UserRepository repository;
    private final GiftbagRepository giftbagRepository;
    private final GiftbagContract.View view;
    /**
     * Set by a successful user load; the detail and claim requests read its user id.
     */
    private UserInfo userInfo;

    /**
     * Set by GiftbagFragment from its arguments before start runs.
     */
    public String giftbagId;
    public String typeId;

    public GiftbagPresenter(@NonNull UserRepository repository,
                            @NonNull GiftbagRepository giftbagRepository,
                            @NonNull GiftbagContract.View view) {
        this.repository = repository;
        this.giftbagRepository = giftbagRepository;
        this.view = view;

        this.view.setPresenter(this);
    }

    public void start() {
        loadUserInfo(false, false);
        // Uses the ids that the fragment copied in, forces a repository refresh and shows the
        // loading indicator.
        loadGiftbagDetail(true, true, giftbagId, typeId);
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
     * The parameters shadow the giftbagId and typeId fields, so the ids passed in are the ones
     * sent. The user id comes from userInfo and the server id from the SDK singleton.
     */
    public void loadGiftbagDetail(boolean forceUpdate, final boolean showLoadingUI, final String giftbagId, String typeId) {
        if (showLoadingUI) {
            view.showLoading(true);
        }
        if (forceUpdate) {
            giftbagRepository.refreshGiftbags();
        }

        giftbagRepository.getGiftbagDetail(userInfo.getUserID(),
                AcehandSDK.getInstance().getServerID(), giftbagId, typeId, new GiftbagCallback.GiftbagDetailCallback() {
                    @Override
                    public void onDataLoaded(String message, GiftbagInfo data) {
                        if (!view.isViewAdded()) {
                            return;
                        }
                        if (showLoadingUI) {
                            view.showLoading(false);
                        }
                        // The returned bag replaces the text in the page's three text views.
                        view.showGiftbag(data);
                    }

                    @Override
                    public void onDataNotAvailable(int code, String message) {
                        if (!view.isViewAdded()) {
                            return;
                        }
                        if (showLoadingUI) {
                            view.showLoading(false);
                        }
                        view.showError(message);
                    }
                });
    }

    /**
     * On success the returned bag, with its card code, is shown as the detail load shows it. On
     * failure the message is shown as a tip.
     */
    public void receiveGiftbag(boolean forceUpdate, final boolean showLoadingUI,
                               String giftbagId, String typeId) {
        if (showLoadingUI) {
            view.showLoading(true);
        }
        // A forced claim first refreshes the gift bag repository, as the detail load does.
        if (forceUpdate) {
            giftbagRepository.refreshGiftbags();
        }

        // Unlike the detail request, the claim sends no server id, only the user id and the two
        // bag ids.
        giftbagRepository.receiveGiftbag(userInfo.getUserID(), giftbagId, typeId, new GiftbagCallback.GiftbagDetailCallback() {
            @Override
            public void onDataLoaded(String message, GiftbagInfo data) {
                // A result that arrives after the page is detached is dropped, and the loading
                // indicator is left as it is.
                if (!view.isViewAdded()) {
                    return;
                }
                if (showLoadingUI) {
                    view.showLoading(false);
                }
                view.showGiftbag(data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isViewAdded()) {
                    return;
                }
                if (showLoadingUI) {
                    view.showLoading(false);
                }
                view.showError(message);
            }
        });
    }
}
