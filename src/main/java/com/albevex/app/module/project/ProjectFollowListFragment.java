/*
 * Reuses PeopleListFragment to list a project's followers. onCreate sets the follower-list request
 * type, and refreshPage supplies projectId and the token for each page. The action bar is applied
 * again in onCreateView, onResume and when the fragment is shown after being hidden, because a
 * shared host activity may have changed it meanwhile. setProjectId must be called before pages
 * load, since projectId is passed on as it is.
 */
package com.albevex.app.module.project;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albevex.app.activity.CommonFragmentActivity;
import com.albevex.app.module.people.PeopleListFragment;
import com.albevex.app.network.AsyncHttp;
import com.albevex.app.widget.ActionBarCustomView;

public class ProjectFollowListFragment extends PeopleListFragment {
    private Integer projectId;

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setReqType(AsyncHttp.RequestType.GET_GET_IDEA_FOLLOWER_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set before the parent builds the list view.
        initActionBar();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hide/show change can arrive while the fragment is detached, so the bar is touched only
        // when there is an activity and the fragment is visible.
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
        getActionBarCustomView()
                .setActionBarStatus(ActionBarCustomView.ActionBarStatus.L_BACK)
                .setTitle("关注列表")
                .setBackBtnOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity finishes only when preProceed returns false. The cast needs
                        // the host to be a CommonFragmentActivity.
                        if (!((CommonFragmentActivity) getActivity()).preProceed())
                            getActivity().finish();
                    }
                });
    }

    @Override
    public void refreshPage(int page) {
        refreshList(projectId, page, mAccount.getAccess_token());
    }

}
