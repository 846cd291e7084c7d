/*
 * Shows one row per MainDataRowInfo in the shared list, filled from the last reading stored in
 * preferences. Each bind rereads that PicoDataInfo, under the Pico or open API key depending on
 * mType, and formats the value and unit for the row's data type. Rows 0 and 1 get larger text, and
 * row 0 also takes the fragment's main color. A long press hands the holder to
 * OnStartDragListener, onItemMove reorders the caller's list in place, and ViewHolder.onItemClear
 * saves the resulting type order when the drag ends. mContext and mPref are set in
 * onCreateViewHolder, which RecyclerView always runs before binding.
 */
package com.gartarel.bandi.pico.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartarel.bandi.pico.BaseApplication;
import com.gartarel.bandi.pico.Constants;
import com.gartarel.bandi.pico.PrefConstants;
import com.gartarel.bandi.pico.R;
import com.gartarel.bandi.pico.helper.ItemTouchHelperAdapter;
import com.gartarel.bandi.pico.helper.ItemTouchHelperViewHolder;
import com.gartarel.bandi.pico.helper.OnStartDragListener;
import com.gartarel.bandi.pico.main.MainActivity;
import com.gartarel.bandi.pico.main.fragments.PicoFragment;
import com.gartarel.bandi.pico.model.MainDataRowInfo;
import com.gartarel.bandi.pico.model.PicoDataInfo;
import com.gartarel.bandi.pico.utils.MyLog;
import com.gartarel.bandi.pico.utils.Pref;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> implements ItemTouchHelperAdapter {

  private static final String TAG = "RecyclerAdapter";
  private OnStartDragListener mDragStartListener;
  /**
   * True from onItemSelected until onItemClear, i.e. while a row is being dragged.
   */
  public boolean isItemMoving = false;

  ArrayList<MainDataRowInfo> mMainDataArrayList;
  PicoDataInfo lastPicoDataInfo;
  PicoFragment mPicoFragment;
  Pref mPref;
  Context mContext;
  private int mMainColor, mType;

  /**
   * PAGE_TYPE_PICO uses the Pico data and order keys; any other type uses the open API keys. Only a
   * PicoFragment supplies the main color and receives setMainData.
   */
  public RecyclerAdapter(int type, Fragment fragment, ArrayList<MainDataRowInfo> ary, OnStartDragListener dragListener) {
    mType = type;
    if(fragment instanceof PicoFragment) {
      mPicoFragment = (PicoFragment)fragment;
    }
    mMainDataArrayList = ary;
    mDragStartListener = dragListener;
  }

  @Override
  public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Binding and styling rely on this context and on the Pref built from it.
    mContext = parent.getContext();
    mPref = new Pref(mContext);
    View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_main_data, parent, false);

    RecyclerAdapter.ViewHolder holder = new RecyclerAdapter.ViewHolder(itemView);
    return holder;
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {

    if (mType == MainActivity.PAGE_TYPE_PICO) {
      // Reread on every bind so each row shows the latest stored reading; when nothing is stored,
      // info is null, every getter below throws, and the catch leaves the value empty.
      lastPicoDataInfo = mPref.getPicoData("pref_last_pico_data", null);
    } else {
      lastPicoDataInfo = mPref.getPicoData("pref_last_open_api_data", null);
    }
    int type = mMainDataArrayList.get(position).getDataType();
    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        // Returning true consumes the long press so it starts a drag and triggers no other click
        // handling.
        mDragStartListener.onStartDrag(holder);
        return true;
      }
    });

    // Data types are 1-based: type 1 reads index 0 of DATA_LABEL_RES_INT_ARRAY.
    holder.tvType.setText(mContext.getString(Constants.DATA_LABEL_RES_INT_ARRAY
        [mMainDataArrayList.get(position).getDataType() - 1]));
    MyLog.log(TAG, "type name:" + mContext.getString(Constants.DATA_LABEL_RES_INT_ARRAY
        [mMainDataArrayList.get(position).getDataType() - 1]) + " position: " + position + " ,type:" + mMainDataArrayList.get(position).getDataType());
    setTextValues(holder, type, lastPicoDataInfo);
    setTextStyle(holder, position);
  }

  private void setTextValues(ViewHolder holder, int type, PicoDataInfo info) {
    // Stays empty for a null reading or an unmatched type, while the unit is still set below.
    String value = "";
    switch (type) {
      case Constants.DATA_TYPE_PM10:
        try {
          // Unlike the other readings, PM10 and PM2.5 are not cast to int, so they appear in the
          // getter's own string form.
          value = info.getPm10() + "";
        } catch (Exception e) {
        }
        break;
      case Constants.DATA_TYPE_PM25:
        try {
          value = info.getPm25() + "";
        } catch (Exception e) {
        }
        break;
      case Constants.DATA_TYPE_TEMP:
        try {
          double temp = info.getTemp();
          // Conversion happens before truncation; the int cast drops the fraction, so 23.9 shows
          // as 23.
          if (mPref.getValue("pref_cur_temp_type", PrefConstants.TEMP_TYPE_DEFAULT) == PrefConstants.TEMP_TYPE_F) {
            temp = BaseApplication.convertTempF(temp);
          }
          value = (int) temp + "";
        } catch (Exception e) {
        }
        break;
      case Constants.DATA_TYPE_HUMIDITY:
        try {
          value = (int) info.getHumidity() + "";
        } catch (Exception e) {
        }
        break;
      case Constants.DATA_TYPE_TVOC:
        try {
          value = (int) info.getTvoc() + "";
        } catch (Exception e) {
        }
        break;
      case Constants.DATA_TYPE_CO2:
        try {
          value = (int) info.getCo2() + "";
        } catch (Exception e) {
        }
        break;
      case Constants.DATA_TYPE_UV:
        try {
          value = (int) info.getUv() + "";
        } catch (Exception e) {
        }
        break;
      case Constants.DATA_TYPE_OZONE:
        try {
          value = (int) info.getOzone() + "";
        } catch (Exception e) {
        }
        break;
      default:
        break;
    }
    String unit = Constants.getUnit(mContext, type);
    holder.tvValue.setText(value);
    holder.tvUnit.setText(unit);
  }

  private void setTextStyle(ViewHolder holder, int position) {
    // Colors are reset first because holders are recycled: a holder that last showed row 0 would
    // otherwise keep the main color at another position.
    holder.tvUnit.setTextColor(ContextCompat.getColor(mContext, R.color.colorMainText));
    holder.tvValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorMainText));
    holder.tvType.setTextColor(ContextCompat.getColor(mContext, R.color.colorMainText));

    // Sizes are given in dp and converted to pixels because setTextSize is called with
    // COMPLEX_UNIT_PX; rows 0 and 1 use 16/19/12 dp for unit, value and type, and later rows use
    // 11/13/11.
    if (position <= 1) {
      holder.tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getPxFromDp(mContext, 16));
      holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getPxFromDp(mContext,
          19));
      holder.tvType.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getPxFromDp(mContext,
          12));
      if (position == 0) {
        if (mPicoFragment != null) {
          // Without a PicoFragment there is no main color, and row 0 keeps the main text color.
          mMainColor = mPicoFragment.getMainColor();
        } else {
          mMainColor = ContextCompat.getColor(mContext, R.color.colorMainText);
        }
        holder.tvUnit.setTextColor(mMainColor);
        holder.tvValue.setTextColor(mMainColor);
        holder.tvType.setTextColor(mMainColor);
      }
    } else {
      holder.tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getPxFromDp(mContext, 11));
      holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getPxFromDp(mContext,
          13));
      holder.tvType.setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseApplication.getPxFromDp(mContext,
          11));
    }
  }

  @Override
  public int getItemCount() {
    return mMainDataArrayList.size();
  }

  @Override
  public boolean onItemMove(int fromPosition, int toPosition) {

    // Moves one element and shifts the ones in between. For [A,B,C,D] moving 1 to 3: B is saved, C
    // and D shift down, giving [A,C,D,B]. Moving 3 to 1 gives [A,D,B,C].
    final MainDataRowInfo prev = mMainDataArrayList.get(fromPosition);
    if (fromPosition < toPosition) {
      for (int i = fromPosition; i < toPosition; i++) {
        mMainDataArrayList.set(i, mMainDataArrayList.get(i + 1));
      }
      mMainDataArrayList.set(toPosition, prev);
    } else {
      for (int i = fromPosition - 1; i >= toPosition; i--) {
        mMainDataArrayList.set(i + 1, mMainDataArrayList.get(i));
      }
      mMainDataArrayList.set(toPosition, prev);
    }
    // Only the adapter is notified here; the new order is persisted later in onItemClear.
    notifyItemMoved(fromPosition, toPosition);
    return true;
  }

  @Override
  public void onItemDismiss(int position) {
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    TextView tvType, tvValue, tvUnit;

    public ViewHolder(View itemView) {
      super(itemView);
      tvType = (TextView) itemView.findViewById(R.id.tv_type);
      tvValue = (TextView) itemView.findViewById(R.id.tv_value);
      tvUnit = (TextView) itemView.findViewById(R.id.tv_unit);
    }

    @Override
    public void onItemSelected() {
      // A semi-transparent black background marks the row being dragged.
      itemView.setBackgroundColor(Color.parseColor("#33000000"));
      isItemMoving = true;
    }

    @Override
    public void onItemClear() {
      // When the drag ends, the whole type order is saved under the key for mType, and a
      // PicoFragment, when the adapter has one, refreshes its main data.
      isItemMoving = false;
      // Zero is fully transparent and clears the drag highlight.
      itemView.setBackgroundColor(0);
      // Collects data types in the current row order, e.g. [2, 1, 3], so the whole order is stored
      // rather than just the moved pair.
      ArrayList<Integer> orderList = new ArrayList<>();
      for (int i = 0; i < mMainDataArrayList.size(); i++) {
        orderList.add(mMainDataArrayList.get(i).getDataType());
        MyLog.log(TAG, "orderList position : " + i + " type:" + orderList.get(i));
      }

      if (mType == MainActivity.PAGE_TYPE_PICO) {
        mPref.put("pref_pico_data_order_list", orderList);
      } else {
        mPref.put("pref_open_api_data_order_list", orderList);
      }
      if (mPicoFragment != null) {
        mPicoFragment.setMainData();
      }
    }
  }

}
