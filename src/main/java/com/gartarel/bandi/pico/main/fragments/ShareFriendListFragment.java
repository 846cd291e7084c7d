package com.gartarel.bandi.pico.main.fragments;

import android.support.v4.app.Fragment;

/**
 * Pico 기기 공유자 리스트 Fragment.
 */
public class ShareFriendListFragment extends Fragment {
}
