/*
 * A three-item list dialog (album, camera, cancel) that starts image-picking activities from a
 * Fragment. Choosing the album sends an ACTION_PICK for images with request code PICK_ALBUM.
 * Choosing the camera creates a file path in the external cache and asks the camera app to write
 * there with request code IMAGE_CAPTURE. Results arrive in the fragment's onActivityResult, where
 * getCaptureFile returns the camera's target file.
 */
package com.albevex.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import java.io.File;

public class PicChoiceDialog implements DialogInterface.OnClickListener{
	public final static int PICK_ALBUM = 1;
	public final static int IMAGE_CAPTURE = 2;
	/**
	 * Item order sets the index in onClick: 0 album, 1 camera, and 2 (cancel) matches no branch.
	 */
	String[] pickOption = {"选取相册","拍照","取消"};

	private Fragment fragment;
	private Activity activity;
	private AlertDialog picDialog;
	/**
	 * Set only by genCaptureFile, so getCaptureFile is meaningful only after the camera option has
	 * been chosen.
	 */
	private String path;

	public PicChoiceDialog(Fragment fragment){
		this.fragment = fragment;
		picDialog = new AlertDialog.Builder(fragment.getActivity()).setItems(pickOption, this).create();
	}

	private void startActivityForResult(Intent intent, int code){
		if (fragment != null){
			fragment.startActivityForResult(intent, code);
		}
	}

	private File genCaptureFile(){
		Activity activity = fragment.getActivity();
		// The file name is built from the current thread's CPU time in milliseconds, not from
		// wall-clock time.
		String localPath = activity.getExternalCacheDir()+File.separator+"avatar_"+String.valueOf(SystemClock.currentThreadTimeMillis())+".jpg";
		path = localPath;
		return new File(localPath);
	}

	public File getCaptureFile(){
        return new File(path);
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(which==0){
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PicChoiceDialog.PICK_ALBUM);
		}else if(which == 1){
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(genCaptureFile()));
			startActivityForResult(intent, PicChoiceDialog.IMAGE_CAPTURE);
		}
	}

	public void show(){
		// Skips the call when the dialog is already on screen, so repeated taps don't stack
		// dialogs.
		if (picDialog != null && !picDialog.isShowing()){
			picDialog.show();
		}
	}
}
