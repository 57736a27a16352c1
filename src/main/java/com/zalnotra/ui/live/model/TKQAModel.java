/*
 * Holds a count and a list of TKQADataModel entries, exposed only through getters.
 */
package com.zalnotra.ui.live.model;

import java.util.List;

public class TKQAModel {
    private int count;
    private List<TKQADataModel> data;

    public List<TKQADataModel> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }
}
