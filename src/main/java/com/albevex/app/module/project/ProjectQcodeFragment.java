/*
 * Renders a QR code for one project. onCreateView finds the image view. onActivityCreated encodes
 * a portal address built from the project's server id with Utils.Create2DCode and sets the
 * resulting bitmap. The back-only action bar is applied in onCreateView and applied again in
 * onResume and whenever the fragment is unhidden.
 */
package com.albevex.app.module.project;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.albevex.app.R;
import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.bean.ProjectBean;
import com.albevex.app.module.BaseFragment;
import com.albevex.app.util.Utils;
import com.albevex.app.widget.ActionBarCustomView;
import com.google.gson.Gson;
import com.google.zxing.WriterException;

/**
 * Shows a project's QR code. setData must be called before the activity is created, because
 * onActivityCreated reads project; the project is kept in the saved state for a recreated fragment.
 */
public class ProjectQcodeFragment extends BaseFragment {
    private ImageView ivQRCodeImage;
    private ProjectBean project;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_qr_qcode, container, false);
        ivQRCodeImage = (ImageView) view.findViewById(R.id.iv_profile_qr_code);

        initActionBar();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The action bar is set again only when the fragment is shown while attached to an
        // activity.
        if (getActivity() != null && !isHidden()) {
            initActionBar();
        }
    }
    private void initActionBar(){
        getActionBarCustomView().setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setTitle("项目二维码")
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host activity is finished only when preProceed returns false.
                        if(!((CommonFragmentActivity)getActivity()).preProceed()){
                            getActivity().finish();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Recreated by the system, the fragment takes the project from its saved state.
        if (project == null && savedInstanceState != null) {
            project = new Gson().fromJson(savedInstanceState.getString("project"), ProjectBean.class);
        }
        try {
            // For server id 42 the encoded text is the fixed portal base followed by
            // micro/portal/ideas/42. A WriterException is only logged, which leaves the image view
            // empty.
            ivQRCodeImage.setImageBitmap(Utils.Create2DCode(String.format("%smicro/portal/ideas/%d", "http://portal.example/", project.getServer_id())));
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Gson writes the whole bean as JSON under the project key, the same key that
        // onActivityCreated reads back.
        outState.putString("project", new Gson().toJson(project));
    }

    public void setData(ProjectBean mProjectBean) {
        project = mProjectBean;
    }
}
