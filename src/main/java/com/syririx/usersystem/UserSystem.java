/*
 * Gives the QSQQUserSystem base fixed values for its app id, app key, op id and SDK id, each
 * returned as a constant string.
 */
package com.syririx.usersystem;

import com.syririx.qsqq.QSQQUserSystem;

public class UserSystem extends QSQQUserSystem {

    @Override
    public String getAppId() {
        return "10086";
    }

    @Override
    public String getAppKey() {
        return "9f1c2e7a5b3d4c6e8a0b1c2d3e4f5a6b";
    }

    @Override
    public String getOpId() {
        return "36";
    }

    @Override
    public String getSdkId() {
        return "1102";
    }
}
