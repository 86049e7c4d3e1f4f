/*
 * Result of adding one scanned item: the item's data in itemVo and a repeatScan flag, each a plain
 * field with a getter and setter.
 */
package com.velvatra.mcommerce.vo;

import com.velvatra.mcommerce.dataitems.ItemVo;
import com.velvatra.mobile.vo.BaseResponse;

public class AddItemResponse extends BaseResponse {

    private ItemVo itemVo;
    /**
     * Reads false until it is set.
     */
    private boolean repeatScan;

    public ItemVo getItemVo() {
        return itemVo;
    }

    public void setItemVo(ItemVo itemVo) {
        this.itemVo = itemVo;
    }

    public boolean isRepeatScan() {
        return repeatScan;
    }

    public void setRepeatScan(boolean repeatScan) {
        this.repeatScan = repeatScan;
    }
}
