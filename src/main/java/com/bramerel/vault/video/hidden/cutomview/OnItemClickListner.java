/*
 * Callback interface that receives the position of a clicked item.
 */
package com.bramerel.vault.video.hidden.cutomview;

public interface OnItemClickListner {

    public void onItemClick(int position);

}
