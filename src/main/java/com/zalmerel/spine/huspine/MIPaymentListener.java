package com.zalmerel.spine.huspine;

import java.util.List;
import java.util.Map;

/**
 * Callbacks for product listing and checkout outcome; onFailure carries the order alongside the
 * error.
 */
interface MIPaymentListener {
    void onGetProducts(List products);
    void onSuccess(Map order);
    void onFailure(Map order, HUError e);
}
