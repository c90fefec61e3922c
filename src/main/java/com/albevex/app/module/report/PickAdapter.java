/*
 * Contract shared by the comment and message pick adapters: load rows, mark a tapped row, and
 * report its server id.
 */
package com.albevex.app.module.report;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

abstract public class PickAdapter extends BaseAdapter {

    abstract public void setData(List list);

    abstract public void setCheckedItem(int position, View view);

    abstract public int getPickedID();
}
