package com.melvilia.gamesdk.pay.coupon;

import java.util.List;

/**
 * 优惠券选择结果
 */
public interface CouponCallback {

    /**
     * @param ids      选中的优惠券id
     * @param discount 选中优惠券的总额(元)
     */
    void onCouponsSelected(List<String> ids, double discount);
}
