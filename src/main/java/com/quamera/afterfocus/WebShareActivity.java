/*
 * Lets the user type a caption and upload one image to the site chosen by the launching intent,
 * then shows the result and closes. onCreate reads the intent extras, and the OK button sends
 * control to one of four upload paths keyed by siteId. Each path ends on a worker thread or
 * callback that calls onUploadResult, which hands the outcome to resultHandler so the UI is
 * touched on the main thread. When the "delete_file" extra is set, onDestroy removes the image
 * file.
 */
package com.quamera.afterfocus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.quamera.share.FlickrClient;
import com.quamera.share.PicasaClient;
import com.quamera.share.SharingClient;
import com.quamera.share.TwitterClient;
import com.quamera.share.UploadResult;
import com.quamera.afterfocus.data.AccountStore;
import com.quamera.afterfocus_pro.R;
import com.quamera.util.LoginTaskRunner;

import java.io.File;

public class WebShareActivity extends Activity implements View.OnClickListener {
	/**
	 * Built with this activity so that upload threads can report back through it instead of
	 * touching views directly.
	 */
	private Handler resultHandler = new ResultHandler(this);
	String imagePath;
	ProgressDialog progressDialog;
	TwitterClient twitterClient;
	FlickrClient flickrClient;
	PicasaClient picasaClient;
	AccountStore accountStore;
	String caption; 
	private boolean deleteFile;
	private int siteId;
	SharingClient sharingClient;
	
	private void startSharingUpload() {
		sharingClient = new SharingClient(this);
		
		// start upload with callback
		sharingClient.start(new ServiceCallback(this));
	}

	/**
	 * The worker thread starts before the dialog is shown. If the dialog cannot be shown,
	 * progressDialog is left null, so code that dismisses it later must allow for null.
	 */
	final void startTwitterUpload(String token, String secret) {
		TwitterUploadTask task = new TwitterUploadTask(this, token, secret);
		new Thread(task).start();
		try {
			progressDialog = ProgressDialog.show(
					this,
					getResources().getString(R.string.uploading),
					getResources().getString(
							R.string.uploading_twitter), true, false);
		} catch (Exception e) {
			progressDialog = null;
		}
	}

	// Try logging in and upload
	private void loginAndUploadTwitter() {
		// Token slot 0 in AccountStore holds Twitter; slots are not the same numbers as siteId
		// (Twitter is siteId 2).
		int siteVal = 0;
		twitterClient = new TwitterClient();
		// try with saved token
		String savedToken = accountStore.getToken(siteVal);
		LoginTaskRunner runner;
		runner = new LoginTaskRunner(this,
				 R.string.logging_in, new TwitterLoginCallback(this, savedToken));
		// Login runs with a progress message under R.string.logging_in; TwitterLoginCallback
		// receives the saved token so it can be tried before asking for new credentials.
		runner.run(null);
	}
	
	 private int getResultMessageId(UploadResult result) {
        // Any result not matched below, including null, falls back to the generic failure text.
        int messageId = R.string.uploading_failed;
        if (result == UploadResult.Success) {
        	messageId = R.string.uploading_success;
        } else if (result == UploadResult.UploadFailed) {
        	messageId = R.string.uploading_failed;
        } else if (result == UploadResult.LoginFailed) {
        	messageId = R.string.login_failed;
        } else if (result == UploadResult.CannotConnectServer) {
        	messageId = R.string.cannot_connect;
        } else if (result == UploadResult.UserCanceled) {
        	messageId = R.string.user_canceled;
        } else if (result == UploadResult.LoginSuccessButWrongSite) {
        	messageId = R.string.login_cyworld;
        }
        
        return messageId;
    }
	
	/**
	 * Safe to call from any thread because it only queues a Message. arg1 is 1 only for Success,
	 * and obj carries a string resource id from getResultMessageId.
	 */
	final void onUploadResult(UploadResult result) {
		// Show the result in main thread
		Message message = new Message();
		message.arg1 = (result == UploadResult.Success) ? 1 : 0;
		message.obj = getResultMessageId(result);
		resultHandler.sendMessage(message);
	}

	final void startPicasaUpload(String token, String tokenSecret) {
		PicasaUploadTask task = new PicasaUploadTask(this, token, tokenSecret);
		new Thread(task).start();
		// Unlike the Twitter path, nothing guards this call, so an exception from show propagates
		// to the caller.
		progressDialog = ProgressDialog.show(
				this,
				getResources().getString(R.string.uploading),
				getResources().getString(
						R.string.uploading_picasa), true, false);
	}

	private void startFlickrUpload() {
		flickrClient = new FlickrClient();
		// Flickr uses token slot 1 while its siteId is 3.
		int siteVal = 1;
		
		String savedToken = accountStore.getToken(siteVal);
		flickrClient.authorize(this, savedToken, new FlickrCallback(this));
	}

	private void loginAndUploadPicasa() {
		// Picasa uses token slot 2 while its siteId is 4.
		int siteVal = 2;
		picasaClient = new PicasaClient();
		
		// try with saved token
		String savedToken = accountStore.getToken(siteVal);
		LoginTaskRunner runner;
		runner = new LoginTaskRunner(this,
				R.string.logging_in, new PicasaLoginCallback(this, savedToken));
		runner.run(null);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// sharingClient exists only after siteId 1 has started an upload, so results arriving
		// before that are dropped.
		if(sharingClient != null) {
			sharingClient.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			EditText editTitle = (EditText) findViewById(R.id.caption);
			caption = editTitle.getText().toString();
			// Site ids 1 to 4 select the upload path; any other id makes OK do nothing.
			if (siteId == 1) {
				startSharingUpload();
			} else if (siteId == 2) {
				loginAndUploadTwitter();
			} else if (siteId == 3) {
				startFlickrUpload();
			} else if (siteId == 4) {
				loginAndUploadPicasa();
			}
		} else {
			// Every clicked view other than OK, which here means the cancel button, ends the
			// activity without a result.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing "site" extra defaults to 1, the SharingClient path.
		siteId = intent.getIntExtra("site", 1);
		imagePath = intent.getStringExtra("image_path");
		deleteFile = intent.getBooleanExtra("delete_file", false);
		String title = intent.getStringExtra("site_name");
		setTitle(title);
		setContentView(R.layout.share);
		accountStore = AccountStore.getInstance(getApplicationContext());
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (deleteFile) {
			// Failures are swallowed, including a null imagePath, whose File constructor throws
			// before exists is reached.
			try {
				File f = new File(imagePath);
				if (f.exists()) {
					f.delete();
				}
			} catch (Exception e) {}
		}
	}
}
