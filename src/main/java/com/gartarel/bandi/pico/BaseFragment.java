/*
 * Base fragment that, in onCreate, builds a Pref from the host activity and loads the stored user
 * id and API key. Each value is null when nothing has been stored.
 */
package com.gartarel.bandi.pico;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.gartarel.bandi.pico.utils.Pref;

public class BaseFragment extends Fragment {
    public String mUserId;
    public String mApiKey;
    public Pref mPref;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPref = new Pref(getActivity() );
        mUserId = mPref.getValue(PrefConstants.PK_USER_ID, null);
        mApiKey = mPref.getValue(PrefConstants.PK_API_KEY, null);
    }
}
