/*
 * Passes the user list collected by the pairing session to its user callback, then starts a new
 * list so later packets are not mixed with the delivered ones.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.common.log.type.ConnectLogType;

import java.util.ArrayList;
import java.util.List;

class UserListCallbackTask implements Runnable {
    final PairingSession owner;

    UserListCallbackTask(PairingSession owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A null or empty list is only logged, and the session's list is left unchanged.
        if (owner.userList == null || owner.userList.size() == 0) {
            String logJson = "failed to callback device user list,is null." + owner.userList;
            owner.printLogMessage(owner.getGeneralLogInfo(owner.device, logJson, ConnectLogType.Warning_Message, null,
                    true));
            return;
        }

        // The callback gets a copy, so resetting the session's list below does not change what the
        // callback holds.
        List<WeightUserInfo> finalList = new ArrayList<WeightUserInfo>(owner.userList);
        String logJson = "callback device user list:" + owner.userList.toString();
        owner.printLogMessage(
                owner.getGeneralLogInfo(owner.device, logJson, ConnectLogType.Warning_Message, null, true));

        owner.getUserCallback().onUserListLoaded(owner.device, finalList);

        owner.userList = new ArrayList<WeightUserInfo>();
    }
}
