/*
 * A mutable carrier for routing to a page: the page class plus two maps, one holding strings and
 * one holding values of any type.
 */
package com.fenmetix.libopensdk.event;

import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * Asks the login activity to show a page with its data.
 */
public class FragmentEvent {
    /**
     * Every field stays null until it is set. The getters hand back the same map that was set, so
     * later changes to that map show through.
     */
    private Class<? extends Fragment> fragmentClass;
    private Map<String, String> data;
    private Map<String, Object> objData;

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public void setFragmentClass(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, Object> getObjData() {
        return objData;
    }

    public void setObjData(Map<String, Object> objData) {
        this.objData = objData;
    }
}
