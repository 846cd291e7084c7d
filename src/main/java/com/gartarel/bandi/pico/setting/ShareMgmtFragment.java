/*
 * Shows the sharing-management menu with two tappable rows: one opens the list of shared devices
 * and pending share requests (ShareMgmtInfoActivity), the other opens the device search screen
 * (SearchPicoActivity).
 */
package com.gartarel.bandi.pico.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartarel.bandi.pico.R;

public class ShareMgmtFragment extends Fragment implements View.OnClickListener {
    RelativeLayout rl_gotoinfo, rl_add_picofriend;
    TextView tv_share_mgmt_info_title, tv_share_mgmt_info_title2, tv_share_mgmt_picofriend_title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_share_mgmt, container, false);

        rl_gotoinfo = v.findViewById(R.id.rl_gotoinfo);
        rl_add_picofriend = v.findViewById(R.id.rl_add_picofriend);

        // Both rows use this fragment as their listener, and onClick tells them apart by view id.
        rl_gotoinfo.setOnClickListener(this);
        rl_add_picofriend.setOnClickListener(this);

        tv_share_mgmt_info_title = v.findViewById(R.id.tv_share_mgmt_info_title);
        tv_share_mgmt_info_title2 = v.findViewById(R.id.tv_share_mgmt_info_title2);
        tv_share_mgmt_picofriend_title = v.findViewById(R.id.tv_share_mgmt_picofriend_title);

        return v;
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two rows fall through and do nothing.
        switch ( view.getId() ) {
            case R.id.rl_gotoinfo:
                startActivity(new Intent(getContext(), ShareMgmtInfoActivity.class));
                break;

            case R.id.rl_add_picofriend:
                startActivity(new Intent(getContext(), SearchPicoActivity.class));
                break;

        }
    }
}
