/*
 * Base fragment for SDK screens. It inflates the layout id the subclass supplies, calls initData
 * and then initView, and gives empty defaults for the back, close and progress callbacks.
 * Parameters arrive through withObjMap and withStrMap and are read with the getters. Fragment
 * arguments are read from the Bundle with getArgsFromBundle and getObjectFromBundle. Errors are
 * shown as toasts.
 */
package com.fenmetix.libopensdk.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenmetix.libopensdk.architecture.ui.IUiView;
import com.fenmetix.libopensdk.isdk.IFragmentResult;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.libopensdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements IFragmentResult, IUiView {

    private Map<String, Object> objMap;
    private Map<String, String> strMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields through configuration changes, so the maps passed
        // in via withObjMap and withStrMap survive, since they are never saved to a Bundle.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(setRootLayoutId(), container, false);
        // A clickable root takes in touches, so taps do not fall through to views behind this
        // fragment.
        view.setClickable(true);
        // initData runs before initView so that view setup can use the prepared data. Both run
        // again each time the view is recreated.
        initData();
        initView(view);
        return view;
    }

    @Override
    public boolean onBackImmediate() {
        return false;
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void showMsg(ApiError apiError) {
        // A null error shows nothing.
        if (apiError != null) {
            showToast(apiError.getErrorMsg());
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void withObjMap(Map<String, Object> objMap) {
        this.objMap = objMap;
    }

    @Override
    public void withStrMap(Map<String, String> strMap) {
        LogUtil.d("传入 strMap");
        this.strMap = strMap;
    }

    public Map<String, Object> getObjMap() {
        return objMap;
    }

    /**
     * Throws NullPointerException if withStrMap has not been called.
     */
    public String getStrFromParams(String key) {
        return strMap.get(key);
    }

    public Map<String, String> getStrMap() {
        return this.strMap;
    }

    public String getArgsFromBundle(String bundleKey) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(bundleKey)) {
                return bundle.getString(bundleKey);
            }
        }

        // Returns an empty string when there are no arguments or the key is missing.
        return "";
    }

    /**
     * Returns a list with at most one element, and an empty list when there are no arguments or
     * the key is missing.
     */
    public <T extends Parcelable> List<T> getObjectFromBundle(String bundleKey) {
        Bundle bundle = getArguments();
        List<T> result = new ArrayList<>();
        if (bundle != null) {
            if (bundle.containsKey(bundleKey)) {
                T obj = bundle.getParcelable(bundleKey);
                result.add(obj);
            }
        }
        return result;
    }

    public void showToast(String msg) {
        ToastUtil.showCustomToast(getActivity(), msg);
    }

    public <T> T getObjFromParams(String key) {
        // Throws NullPointerException if withObjMap has not been called, and returns null for a
        // missing key.
        if (objMap.containsKey(key)) {
            try {
                return (T) objMap.get(key);
            } catch (ClassCastException exception) {
                return null;
            }
        }
        return null;
    }

    /**
     * Layout resource that onCreateView inflates as the root.
     */
    public abstract int setRootLayoutId();

    public abstract void initView(View root);

    public abstract void initData();
}
