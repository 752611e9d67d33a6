/*
 * Reads device identifiers through MdidSdkHelper on releases above Android 6.0. attachBaseContext
 * loads JLibrary early, at application start. getId later stores a callback and starts the SDK
 * with this object as its listener. The SDK answers through OnSupport, which wraps the AAID, OAID
 * and VAID in an IdsBean for the callback.
 */
package com.draletec;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class IdsHelper implements IIdentifierListener {

    private static String TAG = "oaid";
    private CallBack mCallBack;

    public interface CallBack {
        void OnOAIDAvalid(IdsBean mIdsBean);
    }

    /**
     * The InitSdk result is only logged, and an unmatched code is not logged at all; the callback
     * fires only if OnSupport later gets a supported supplier.
     */
    public void getId(Context context, CallBack mCallBack) {
        // M is Android 6.0, so 6.0 itself is excluded along with older releases.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Log.d(TAG, "android版本6以下，不执行oaid获取");
            return;
        }

        // The callback is stored before InitSdk, so it is already set when the SDK calls
        // OnSupport.
        this.mCallBack = mCallBack;
        int result = MdidSdkHelper.InitSdk(context, true, this);
        if (result == 1008612) {
            Log.d(getClass().getSimpleName(), "return: ErrorCode.INIT_ERROR_DEVICE_NOSUPPORT");
        } else if (result == 1008613) {
            Log.d(getClass().getSimpleName(), "return: ErrorCode.INIT_ERROR_LOAD_CONFIGFILE");
        } else if (result == 1008611) {
            Log.d(getClass().getSimpleName(), "return: ErrorCode.INIT_ERROR_MANUFACTURER_NOSUPPORT");
        } else if (result == 1008614) {
            Log.d(getClass().getSimpleName(), "return: ErrorCode.INIT_ERROR_RESULT_DELAY");
        } else if (result == 1008615) {
            Log.d(getClass().getSimpleName(), "return: ErrorCode.INIT_HELPER_CALL_ERROR");
        }
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // When the device is not supported or the supplier is null, the callback is never called.
        if (idSupplier != null && idSupplier.isSupported()) {
            IdsBean mIdsBean = new IdsBean(idSupplier.getAAID(), idSupplier.getOAID(), idSupplier.getVAID());
            if (mCallBack != null) {
                mCallBack.OnOAIDAvalid(mIdsBean);
            }
        }
    }

    public static void attachBaseContext(Context context) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Log.d(TAG, "android版本6以下，不执行oaid获取");
            return;
        }
        try {
            // Exceptions are printed and the app keeps starting; getId still runs later without
            // the library loaded.
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
