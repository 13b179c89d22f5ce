package com.cydevan.androidsoftware.update.updater.checker;

/**
 * The outcome of one UpdateChecker.checkForUpdate call, reported on the UI thread. The first
 * argument of the version outcomes is the store's version, the second the package name.
 */
public interface UpdateCallback {
    void onUpdateFound(String storeVersion, String packageName);

    void onUpdateAvailable(String storeVersion, String packageName);

    void onUpToDate(String storeVersion, String packageName);

    void onStoreError();

    void onCheckError();

    void onNetworkError();

    void onAppUnpublished();
}
