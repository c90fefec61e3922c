/*
 * Collects a feedback message with a topic, an optional picture and device details, then hands it
 * to an email client through a chooser. Tapping the topic row opens a list dialog, built once,
 * that writes the chosen topic into topicTextView. Tapping the attachment row opens
 * PicChoiceDialog; its gallery or camera result arrives in onActivityResult, and a non-empty
 * picture file becomes attachmentPath and a thumbnail decoded on a background thread. sendFeedback
 * reads the topic, content, device rows and attachmentPath at the moment of sending, to build the
 * subject, body and extras.
 */
package com.albevex.app.module.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.ui.PicChoiceDialog;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;

import java.io.File;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sole recipient, placed in the EXTRA_EMAIL array of the send intent.
     */
    public static final String mailTo = "feedback@mail.example";
    private RelativeLayout topicItemView;
    private RelativeLayout attchmentView;
    private EditText contentView;
    private TextView topicTextView;
    private TextView deviceNameView;
    private TextView osVerView;
    private TextView appVerView;
    private Button sendBtn;
    private AlertDialog topicDialog;
    private PicChoiceDialog picChoice;
    private ImageView attchmentImg;
    /**
     * Path of the picture accepted in onActivityResult; while it is null or empty, no attachment
     * is sent.
     */
    private String attachmentPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        topicItemView = (RelativeLayout) view.findViewById(R.id.feedback_topic);
        contentView = (EditText) view.findViewById(R.id.feedback_content);
        topicTextView = (TextView) view.findViewById(R.id.feedback_topic_text);
        attchmentView = (RelativeLayout) view.findViewById(R.id.feedback_attchment);
        attchmentImg = (ImageView) view.findViewById(R.id.feedback_attchment_img);
        deviceNameView = (TextView) view.findViewById(R.id.feedback_device_name);
        osVerView = (TextView) view.findViewById(R.id.feedback_device_os);
        appVerView = (TextView) view.findViewById(R.id.feedback_app_version);
        sendBtn = (Button) view.findViewById(R.id.feedback_send);

        // Device, OS release and app version are shown in the form, and sendFeedback later copies
        // them from these views into the mail body.
        deviceNameView.setText(Build.BRAND + " " + Build.MODEL);
        osVerView.setText(Build.VERSION.RELEASE);
        appVerView.setText(Utils.getAppVersion(getActivity()));
        topicItemView.setOnClickListener(this);
        attchmentView.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        initActionBar();
        return view;
    }

    /**
     * The action bar belongs to the host activity, so it is set up again whenever this fragment
     * becomes visible or resumes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() != null && !isHidden()) {
            initActionBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    private void initActionBar() {
        getActionBarCustomView().setTitle("问题反馈").
                setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK).setBackBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be a CommonFragmentActivity for this cast; the activity finishes
                // only when its preProceed returns false.
                if (!(((CommonFragmentActivity) getActivity()).preProceed()))
                    getActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback_topic:
                // The dialog is built once and reused. Its item handler reads the
                // R.array.feedback_topics entry at the tapped index and appends " >", which
                // sendFeedback strips off again.
                if (topicDialog == null) {
                    topicDialog = new AlertDialog.
                            Builder(getActivity()).setTitle("请选择主题").
                            setItems(R.array.feedback_topics, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String topic = getResources().getStringArray(R.array.feedback_topics)[i] + " >";
                                    topicTextView.setText(topic);
                                    dialogInterface.dismiss();
                                }
                            }).create();
                }
                topicDialog.show();
                break;
            case R.id.feedback_attchment:
                if (picChoice == null) {
                    // Created once and reused, so the same instance still holds the capture file
                    // that onActivityResult reads after a camera shot.
                    picChoice = new PicChoiceDialog(FeedbackFragment.this);
                }
                picChoice.show();
                break;
            case R.id.feedback_send:
                sendFeedback();
                break;
        }
    }

    private void sendFeedback() {
        String email = mailTo;
        // The subject is a fixed prefix plus the topic text with every '>' removed; for example,
        // "Bug >" becomes "Bug ", with the trailing space kept.
        String subject = "爱合伙: " + topicTextView.getText().toString().replace(">", "");
        String content = contentView.getText().toString();
        // The user's text is followed by four CRLFs and then a device block, with one
        // CRLF-terminated line each for device, OS, app name and version.
        content = (TextUtils.isEmpty(content) ? "" : content) + "\r\n\r\n\r\n\r\n" +
                "Device:     " + deviceNameView.getText().toString() + "\r\n" +
                "OS:           Android" + osVerView.getText().toString() + "\r\n" +
                "App:          爱合伙" + "\r\n" +
                "Version:    " + appVerView.getText().toString() + "\r\n";

        String[] tos = {email};
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!TextUtils.isEmpty(attachmentPath)) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attachmentPath));
            intent.setType("image/*");
        }
        intent.setType("message/rfc822");
        // The chooser lets the user pick the mail client on each send.
        startActivity(Intent.createChooser(intent, "请选择邮件客户端"));
    }

    /**
     * Decodes a thumbnail sized to attchmentImg on a new thread and posts it back to the UI
     * thread. The view's width and height are read before the thread starts, while still on the UI
     * thread.
     */
    private void setAttachmentThum(String path) {
        final int viewWidth = attchmentImg.getWidth();
        final int viewHeight = attchmentImg.getHeight();
        Thread thread = new Thread() {
            public void run() {
                //create bitmap thumbnail according to imageview size
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass fills only outWidth and outHeight, without allocating pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(attachmentPath, opts);

                //compute scale size
                int heightRatio = (int) Math.ceil((float) opts.outHeight / (float) viewHeight);
                int widthRatio = (int) Math.ceil((float) opts.outWidth / (float) viewWidth);
                //both ratios above 1: pick the larger one
                if (heightRatio > 1 && widthRatio > 1) {
                    if (heightRatio > widthRatio) {
                        opts.inSampleSize = heightRatio;
                    } else {
                        opts.inSampleSize = widthRatio;
                    }
                }
                //read bitmap
                opts.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeFile(attachmentPath, opts);

                //set bitmap
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        attchmentImg.setImageBitmap(bitmap);
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // picPath stays null for any other request code, and for a gallery result without data, so
        // the attachment is left as it was.
        String picPath = null;
        //Get pic thru gallery
        if (requestCode == PicChoiceDialog.PICK_ALBUM && data != null) {
            // The content URI from the gallery is turned into a file path through the MediaStore
            // DATA column.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // A provider may give no cursor or no file path: then nothing is attached.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex >= 0) {
                    picPath = cursor.getString(columnIndex);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // Get pic thru camera
        if (requestCode == PicChoiceDialog.IMAGE_CAPTURE) {
            //使用capture后返回的data为null,所以直接使用全局变量
            picPath = picChoice.getCaptureFile().getAbsolutePath();
        }

        if (picPath != null) {
            // File.length() returns 0 for a missing file as well as for an empty one, so neither
            // replaces the attachment.
            File f = new File(picPath);
            // Only a file that holds a picture replaces the attachment (for this target the platform
            // makes the camera's file, empty, before the camera opens). Otherwise any earlier
            // attachment is kept.
            if (f.length() > 0) {
                // The accepted path becomes both the file that is sent and the file the thumbnail
                // is decoded from.
                attachmentPath = picPath;
                setAttachmentThum(attachmentPath);
            }

        }
    }

}
