package com.mm.android.mobilecommon.entity.message;

/** Kinds of alarm and notice messages; the cloud sends their names as the message type. */
public enum UniAlarmMessageType {
    accessUpgradeSuccess, alarmPIR, beOpenedDoor, checkAlarm, cloudStorageStrategyExpire, deviceAuthorize, 
    deviceShare, faultAlarm, human, lowPower, magnetomerAlarm, message, moveAlarm, noMoveAlarm, noZigbeeAir, 
    objectMoved, offlineNotify, onlineNotify, openDoorAbnormal, pressTheDoor, sensorAbnormal, 
    shareStrategyAlreadyExpire, shareStrategyDueExpire, shareStrategyExpireAlreadyClear, 
    shareStrategyNumLessDueClear, smokeAlarm, storageRecoverFail, storageRecoverOk, systemMessage, 
    transferDeviceNotifyFriend, unbindDevice, unknownAlarm, upgradeSuccess, urgencyAlarm, videoMotion, 
    waterAlarm, wireLessDevLowPower
}
