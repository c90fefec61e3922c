/*
 * Turns a user's server id into a QR code image of their page link and shows it under a back-only
 * action bar. The details arrive through setData or, after recreation, from the saved state, and
 * are read once in onActivityCreated to build the bitmap.
 */
package com.albevex.app.module.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.bean.UserDetail;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.zxing.WriterException;

/**
 * Shows a QR code of the user's page link. setData must be called before onActivityCreated; the
 * details are kept in the saved state for a recreated fragment.
 */
public class ProfileQRCodeFragment extends BaseFragment {
    private ImageView ivQRCode; // my qr code
    private UserDetail mUserDetails;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_qr_qcode, container, false);
        ivQRCode = (ImageView)view.findViewById(R.id.iv_profile_qr_code);
        initActionBar();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Recreated by the system, the fragment takes the details from its saved state.
        if (mUserDetails == null && savedInstanceState != null) {
            mUserDetails = (UserDetail) savedInstanceState.getSerializable("user_details");
        }
        try {
            // The server id is formatted into a users page path after the site base; an encoding
            // failure is only logged and leaves the image empty.
            ivQRCode.setImageBitmap(Utils.Create2DCode(String.format("%smicro/users/%s", "http://site.example/" , mUserDetails.getServer_id())));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() !=null && !isHidden()) {
            initActionBar();
        }
    }

    private void initActionBar() {
        getActionBarCustomView().setTitle("我的二维码")
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the host's preProceed returns true, nothing more happens here;
                        // otherwise the activity is closed. The cast needs a
                        // CommonFragmentActivity host.
                        if (((CommonFragmentActivity) getActivity()).preProceed()) {
                        } else {
                            getActivity().finish();
                        }
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("user_details", mUserDetails);
    }

    /**
     * Only stores the details; the image is drawn in onActivityCreated, so a later call does not
     * redraw it.
     */
    public void setData(UserDetail details) {
        mUserDetails = details;
    }
}
