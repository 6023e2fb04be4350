package com.quamera.share;

/**
 * Stand-in for the sharing library's upload outcome.
 */
public enum UploadResult {
    Success,
    UploadFailed,
    LoginFailed,
    CannotConnectServer,
    UserCanceled,
    LoginSuccessButWrongSite;
}
