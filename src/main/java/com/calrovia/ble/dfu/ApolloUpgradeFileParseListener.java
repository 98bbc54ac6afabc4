/*
 * Receives the parsed firmware image for an UpgradeTask. An empty result marks the upgrade as
 * UPGRADE_FAILURE and cancels the connection. A good result stores the chunks, version and size on
 * the owner and resumes the image-size step if the machine is waiting there.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.core.log.DeviceManager;
import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.core.parse.FileParseCallback;
import com.calrovia.ble.protocol.step.ProtocolStep;

import java.util.List;

class ApolloUpgradeFileParseListener implements FileParseCallback {

    final UpgradeTask owner;

    ApolloUpgradeFileParseListener(UpgradeTask owner) {
        this.owner = owner;
    }

    @Override
    public void onParsed(int version, List<byte[]> files, int fileSize, byte[] checksume, String bv) {

        // A null list and an empty list are handled the same way; the bv string is logged as the
        // cause.
        if (files == null || files.size() == 0) {
            String message = "failed to parse upgrade file,has exception >> " + bv;
            DeviceManager.getInstance().record(owner.logTag, ConnectLogType.Program_Exception, true, message, null);

            owner.setUpgradeStatus(DeviceUpgradeStatus.UPGRADE_FAILURE, 2);
            owner.disconnect(DisconnectStatus.CANCEL);

        } else {
            String message = "success to parse upgrade file : " + version;
            DeviceManager.getInstance().record(owner.logTag, ConnectLogType.Upgrade_Message, true, message, null);
            owner.fileDataList = files;
            owner.fileVersion = version;
            owner.fileSize = fileSize;
            // The step resumes only when the machine is already at the image-size command; at any
            // other step the file data is just stored.
            if (owner.currentStep == ProtocolStep.WRITE_IMAGE_SIZE_COMMAND) {

                owner.processStep(owner.currentStep);

            }
        }

    }

}
