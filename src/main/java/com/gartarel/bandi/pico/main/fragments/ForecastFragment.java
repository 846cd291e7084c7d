package com.gartarel.bandi.pico.main.fragments;

import android.support.v4.app.Fragment;

/**
 * 예측화면.
 */
public class ForecastFragment extends Fragment {
}
