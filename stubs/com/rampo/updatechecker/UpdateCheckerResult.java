// Stand-in for the update checker library, which no registry here serves: what a check reports.
// The update and up-to-date answers give the store's version first, then the installed one.
package com.rampo.updatechecker;

public interface UpdateCheckerResult {
    void foundUpdateAndShowIt(String storeVersion, String installedVersion);

    void foundUpdateAndDontShowIt(String storeVersion, String installedVersion);

    void returnUpToDate(String storeVersion, String installedVersion);

    void returnMultipleApksPublished();

    void returnNetworkError();

    void returnAppUnpublished();

    void returnStoreError();
}
