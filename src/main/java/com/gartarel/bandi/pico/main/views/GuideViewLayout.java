/*
 * Binds four guide text views inside a parent view, fills them from the lines a message object
 * returns for a kind, and checks whether the first view holds text.
 */
package com.gartarel.bandi.pico.main.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.model.DetailGuideMsg;
import com.gartarel.bandi.pico.utils.MyLog;

public class GuideViewLayout {
    Context mContext;
    View mParentView;
    private static final String TAG = "GuideViewLayout";

    TextView mTvGuide0, mTvGuide1, mTvGuide2, mTvGuide3;

    public GuideViewLayout(Context context, View parentView){
        this.mContext = context;
        this.mParentView = parentView;
        initFindViews();
    }

    public void initFindViews() {
        mTvGuide0 = (TextView) mParentView.findViewById(R.id.tv_guide_0);
        mTvGuide1 = (TextView) mParentView.findViewById(R.id.tv_guide_1);
        mTvGuide2 = (TextView) mParentView.findViewById(R.id.tv_guide_2);
        mTvGuide3 = (TextView) mParentView.findViewById(R.id.tv_guide_3);


    }

    /**
     * Blanking all four first keeps stale text out; if the array holds, say, two lines, views 0
     * and 1 are set, the index error is only logged, and views 2 and 3 stay empty.
     */
    public void setTextInGuideView(int kind, DetailGuideMsg guideMsg) {
        mTvGuide0.setText("");
        mTvGuide1.setText("");
        mTvGuide2.setText("");
        mTvGuide3.setText("");

        try {
            String[] lines = guideMsg.getMsg(kind);
            mTvGuide0.setText(lines[0]);
            mTvGuide1.setText(lines[1]);
            mTvGuide2.setText(lines[2]);
            mTvGuide3.setText(lines[3]);
        } catch (Exception e) {
            MyLog.log(TAG, " setTextInGuideView() getMsg error " + e.toString());
        }
    }

    public boolean isFilledTextInGuideView() {
        try {
            // Only the first view is checked, so a fill that failed before setting the first entry
            // reads as empty.
            int textLength = mTvGuide0.getText().length();
            return (textLength > 0);
        } catch (Exception e) {
            return false;
        }
    }
}
