/*
 * Holds a list of MainDataRowInfo rows and looks one up by its data type.
 */
package com.gartarel.bandi.pico.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MainDataInfo implements Serializable{
    private ArrayList<MainDataRowInfo> dataList;


    public MainDataInfo(ArrayList<MainDataRowInfo> dataList) {
        this.dataList = dataList;
    }

    public MainDataInfo() {
    }

    public ArrayList<MainDataRowInfo> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<MainDataRowInfo> dataList) {
        this.dataList = dataList;
    }

    /**
     * Returns the first row whose getDataType equals dataType, or null when none does. The list
     * must be set first, because the no-argument constructor leaves it null.
     */
    public MainDataRowInfo getDataRowInfo(int dataType) {
        MainDataRowInfo  dataRowInfo = null;

        for (int i=0; i<dataList.size(); i++) {
            if(dataType == dataList.get(i).getDataType()) {
                dataRowInfo = dataList.get(i);
                break;
            }
        }

        return dataRowInfo;
    }
}
