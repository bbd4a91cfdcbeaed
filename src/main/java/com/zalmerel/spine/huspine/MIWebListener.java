/*
 * Callback pair for a web call: a result map on success, otherwise an error object.
 */
package com.zalmerel.spine.huspine;

import java.util.Map;

interface MIWebListener {
    @SuppressWarnings("rawtypes")
    public void onSuccess(Map ret);

    public void onFailure(Object error);
}
