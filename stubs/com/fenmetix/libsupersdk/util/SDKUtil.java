// Stand-in for the SuperSDK host library and its server (the maker's, served nowhere): user verify and orders, answered in memory.
package com.fenmetix.libsupersdk.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenmetix.libsupersdk.asdk.PaySDKCallback;
import com.fenmetix.libsupersdk.asdk.UserSDKCallback;
import com.fenmetix.libsupersdk.constants.ErrorAction;
import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.fenmetix.libsupersdk.model.PayInfo;
import com.fenmetix.libsupersdk.model.PaymentData;
import com.fenmetix.libsupersdk.model.UserInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Answers like the SuperSDK server would, but from the input: each answer is posted to the main
 * thread, as the reply of a network call would be.
 */
public final class SDKUtil {
    /** The server's "user not valid, log in again" error number. */
    public static final int ERROR_INVALID_USER = 2011;

    private static final AtomicLong ORDER_SEQ = new AtomicLong();
    /** Orders issued by createOrder and not yet checked, by order id. */
    private static final Map<String, PayInfo> OPEN_ORDERS = new ConcurrentHashMap<>();

    private static Integer nextVerifyErrorNo;
    private static String nextVerifyError;

    private SDKUtil() {
    }

    /** Makes the next doVerifyUser answer fail with this error (for tests: 2011 / 2012 retry). */
    public static synchronized void setNextVerifyError(int errorNo, String error) {
        nextVerifyErrorNo = errorNo;
        nextVerifyError = error;
    }

    /**
     * Verifies an OpenSDK user. Passes when uuid and token are non-empty (data superSDKUid, openId,
     * token). The callback returns whether it handled the answer; when it did not, the answer goes
     * to UserSDKCallback: loginSuccess or loginFail.
     */
    public static void doVerifyUser(String uuid, String token, String ext, HashMap<String, String> extra,
                                    Function1<AResData, Boolean> callback) {
        final AResData res = new AResData();
        Integer forcedNo;
        String forcedError;
        synchronized (SDKUtil.class) {
            forcedNo = nextVerifyErrorNo;
            forcedError = nextVerifyError;
            nextVerifyErrorNo = null;
            nextVerifyError = null;
        }
        if (forcedNo != null) {
            fail(res, forcedNo, forcedError);
        } else if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(token)) {
            fail(res, ERROR_INVALID_USER, "Invalid user: open id or token is empty");
        } else {
            res.setStatus("ok");
            res.setData("superSDKUid", "s" + uuid);
            res.setData("openId", uuid);
            res.setData("token", token);
            if (!TextUtils.isEmpty(ext)) res.setData("ext", ext);
        }
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) res.setExtra(entry.getKey(), entry.getValue());
        }
        onMain(() -> {
            Boolean handled = callback == null ? null : callback.invoke(res);
            if (Boolean.TRUE.equals(handled)) return;
            if ("ok".equals(res.getStatus())) {
                UserSDKCallback.getInstance().loginSuccess(new UserInfo(res));
            } else {
                UserSDKCallback.getInstance().loginFail(new ErrorInfo(ErrorAction.SDK_LOGIN_FAILED, res.getData("error")));
            }
        });
    }

    /**
     * Issues a new order for the payment: data orderId, orderAmount, productName, productId,
     * currencyType. Fails when the product id is missing or the amount is not a positive number.
     */
    public static void createOrder(PaymentData payment, Map<String, String> extra, Map<String, String> params,
                                   Function1<AResData, Unit> callback) {
        final AResData res = new AResData();
        String amount = payment == null ? null : payment.getAmount();
        if (payment == null || TextUtils.isEmpty(payment.getProductId()) || !isPositive(amount)) {
            res.setStatus("fail");
            res.setData("error", "Order needs a product id and a positive amount");
        } else {
            String orderId = "SS" + System.currentTimeMillis() + "-" + ORDER_SEQ.incrementAndGet();
            res.setStatus("ok");
            res.setData("orderId", orderId);
            res.setData("orderAmount", amount);
            res.setData("productId", payment.getProductId());
            res.setData("productName", payment.getProductName() == null ? "" : payment.getProductName());
            if (!TextUtils.isEmpty(payment.getCurrency())) res.setData("currencyType", payment.getCurrency());
            if (payment.getCpOrderId() != null) res.setData("cpOrderId", payment.getCpOrderId());
            OPEN_ORDERS.put(orderId, new PayInfo(res));
        }
        if (extra != null) {
            for (Map.Entry<String, String> entry : extra.entrySet()) res.setExtra(entry.getKey(), entry.getValue());
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) res.setExtra(entry.getKey(), entry.getValue());
        }
        onMain(() -> callback.invoke(res));
    }

    /**
     * Checks a paid order: it must be one createOrder issued and not yet checked, and extra must
     * carry the payment channel's "sdk_order_id". Reports paySuccess or payFail to PaySDKCallback.
     */
    public static void checkOrder(PayInfo payInfo, HashMap<String, String> extra) {
        final String sdkOrderId = extra == null ? null : extra.get("sdk_order_id");
        final PayInfo issued = payInfo == null ? null : OPEN_ORDERS.remove(payInfo.getOrderId());
        onMain(() -> {
            if (issued == null) {
                PaySDKCallback.getInstance().payFail(new ErrorInfo(ErrorAction.SDK_PAY_FAIL, "Unknown or already checked order"));
            } else if (TextUtils.isEmpty(sdkOrderId)) {
                PaySDKCallback.getInstance().payFail(new ErrorInfo(ErrorAction.SDK_PAY_FAIL, "Missing sdk_order_id"));
            } else {
                AResData res = new AResData();
                res.setStatus("ok");
                res.setData("orderId", issued.getOrderId());
                res.setData("orderAmount", issued.getOrderAmount());
                res.setData("productId", issued.getProductId());
                res.setData("productName", issued.getProductName());
                if (issued.getCurrencyType() != null) res.setData("currencyType", issued.getCurrencyType());
                res.setData("sdkOrderId", sdkOrderId);
                PaySDKCallback.getInstance().paySuccess(new PayInfo(res));
            }
        });
    }

    /** Runs the answer on the main thread, after the current work, like a network reply. */
    private static void onMain(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static void fail(AResData res, int errorNo, String error) {
        res.setStatus("fail");
        res.setData("errorNo", String.valueOf(errorNo));
        res.setData("error", error == null ? "" : error);
    }

    private static boolean isPositive(String amount) {
        if (TextUtils.isEmpty(amount)) return false;
        try {
            return new BigDecimal(amount.trim()).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
