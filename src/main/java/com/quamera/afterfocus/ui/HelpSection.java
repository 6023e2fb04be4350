/*
 * Holds one help topic's pages, preference key and video id; HelpDialog.show copies them into the
 * dialog.
 */
package com.quamera.afterfocus.ui;

class HelpSection {
    public HelpSection(int prefKey, HelpPage[] pages, int videoId) {
        this.prefKey = prefKey;
        this.pages = pages;
        this.videoId = videoId;
    }

    public int prefKey;
    public HelpPage[] pages;
    public int videoId;
}
