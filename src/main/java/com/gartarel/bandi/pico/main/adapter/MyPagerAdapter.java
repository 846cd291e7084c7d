/*
 * Gives a view pager fragments taken from a caller-owned SparseArray keyed by position. getCount
 * is fixed at 2, so keys 0 and 1 must be filled.
 */
package com.gartarel.bandi.pico.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

public class MyPagerAdapter extends FragmentStatePagerAdapter {

  private SparseArray<Fragment> mFragments;

  public MyPagerAdapter(FragmentManager fm, SparseArray<Fragment> fragments) {
    super(fm);
    this.mFragments = fragments;
  }

  @Override
  public int getCount() {
    return 2;
  }

  @Override
  public Fragment getItem(int position) {
    // SparseArray.get returns null for a key that was never put.
    return this.mFragments.get(position);
  }

  public SparseArray<Fragment> getFragments() {
    return mFragments;
  }

}
