/*
 * Contract for reporting a click on a list item, with its view and position.
 */
package com.zendevik.tattoodesign.listener;

import android.view.View;

public interface CustomItemClickListener {
    void onItemClick(View v, int position);

}
