package com.jalvero.blesdk.interfaces;

/**
 * Progress and outcome of a firmware upgrade.
 */
public interface IOTAUpgradeListener extends IRspListener {
    void onUpgradeProgress(int progress);
}
