package com.fenmetix.libopensdk.isdk;

import java.util.Map;

/**
 * A page that receives its route's data and the host's back and close.
 */
public interface IFragmentResult {
    void withStrMap(Map<String, String> strMap);

    void withObjMap(Map<String, Object> objMap);

    boolean onBackImmediate();

    void onBack();

    void onClose();
}
