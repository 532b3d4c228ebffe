package com.milavia.joga.service;

/**
 * The long-running service the application, the boot receiver and the periodic job keep started
 * (MiscUtils.isNotificationServiceRunning looks for it by name); it keeps the push reach check
 * going on the minute tick.
 */
public class TRNotificationService extends TRTimeTickService {
}
