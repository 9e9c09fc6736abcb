/*
 * Declares the contract between the initialization screen and its presenter: the view runs either
 * the full start-up or the upgrade check, shows upgrade and latest-version prompts, and is told
 * with a status and message when either flow finishes.
 */
package com.lanrenia.sdk.init;

import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.base.BaseView;

/**
 * 初始化契约
 */

public class InitContract {

    public interface InitView extends BaseView<InitPresenterImpl>{
        boolean isActive();
        /**
         * 显示或关闭加载进度条
         * @param active true 显示，false 关闭
         */
        void showLoading(boolean active);
        /**
         * 显示错误提示
         */
        void showError(String error);

        void startInitialize();
        void startCheckUpgrade();
        void showUpgradeDialog();

		void showLatestVersion();

        /**
         * 初始化完成
         */
        void onInitFinished(int status, String message);
        /**
         * 检查更新场景完成
         */
		void onCheckUpgradeFinished(int status, String message);

    }

    interface InitPresenter extends BasePresenter {

    }
}
