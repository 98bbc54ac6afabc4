/*
 * Receives the parsed firmware image for an UpgradeConnection. No chunks means the upgrade is set
 * to UPGRADE_FAILURE and the connection is cancelled. Otherwise the chunks, version and size are
 * stored on the owner, and the image-size step resumes if the machine is waiting at it.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.bean.constant.DeviceUpgradeStatus;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.core.log.DeviceManager;
import com.calrovia.ble.core.log.model.ConnectLogType;
import com.calrovia.ble.core.parse.FileParseCallback;
import com.calrovia.ble.protocol.step.ProtocolStep;

import java.util.List;

class UpgradeFileParseListener implements FileParseCallback {

    final UpgradeConnection owner;

    UpgradeFileParseListener(UpgradeConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onParsed(int version, List<byte[]> files, int fileSize, byte[] checksume, String bv) {

        // A null list and an empty list are treated alike; the bv string goes into the exception
        // log.
        if (files == null || files.size() == 0) {
            String message = "failed to parse upgrade file,has exception >> " + bv;
            DeviceManager.getInstance().record(owner.logKey, ConnectLogType.Program_Exception, true, message, null);

            owner.setUpgradeStatus(DeviceUpgradeStatus.UPGRADE_FAILURE, 2);
            owner.disconnect(DisconnectStatus.CANCEL);

        } else {
            String message = "success to parse upgrade file : " + version;
            DeviceManager.getInstance().record(owner.logKey, ConnectLogType.Upgrade_Message, true, message, null);
            owner.fileDataList = files;
            owner.fileVersion = version;
            owner.fileSize = fileSize;
            // At any step other than the image-size command, the parsed data is only stored and
            // nothing is processed now.
            if (owner.currentStep == ProtocolStep.WRITE_IMAGE_SIZE_COMMAND) {

                owner.processStep(owner.currentStep);

            }
        }

    }

}
