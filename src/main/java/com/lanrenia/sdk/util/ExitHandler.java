package com.lanrenia.sdk.util;

import com.lanrenia.sdk.RepositoryProvider;

public class ExitHandler {

    /**
     * Runs right before the process is killed: drops the repositories.
     */
    public static void beforeExit() {
        RepositoryProvider.clear();
    }
}
