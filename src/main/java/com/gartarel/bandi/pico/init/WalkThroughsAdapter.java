/*
 * Supplies the walkthrough's four pages, each an inflated layout holding one image. It picks a
 * Korean or an English image set once, from the default locale's language, when constructed. Each
 * page view is also the key object returned from instantiateItem, so isViewFromObject compares by
 * identity and destroyItem removes that same view from the container.
 */
package com.gartarel.bandi.pico.init;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.utils.MyLog;

import java.util.Locale;

public class WalkThroughsAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    Context mContext;

    int[] imgResArray;

    public WalkThroughsAdapter(Context context) {
        mContext = context;

        MyLog.log("WalkThroughsAdapter", "locale: "+ Locale.getDefault().getLanguage());
        // The locale is read only here, so a language change after construction keeps the old
        // images until a new adapter is created.
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
            imgResArray = new int[]{R.drawable.image_1_ko, R.drawable.image_2_ko,
                    R.drawable.image_3_ko, R.drawable.image_4_ko};
        } else {
            imgResArray = new int[]{R.drawable.image_1_en, R.drawable.image_2_en,
                    R.drawable.image_3_en, R.drawable.image_4_en};
        }
    }

    @Override
    public int getCount() {
        return imgResArray.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again on every call; the field only holds the latest one.
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the view is added to the container explicitly below.
        View v = inflater.inflate(R.layout.layout_walk_throughs_imgs, container, false);

        ImageView iv_walk_through = (ImageView) v.findViewById(R.id.iv_walk_through);

        iv_walk_through.setImageResource(imgResArray[position]);
        MyLog.log("WalkThroughsAdapter", "position : "+position+" imgResArray: "+imgResArray[position]);

        container.addView(v);
        return v;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        container.invalidate();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
