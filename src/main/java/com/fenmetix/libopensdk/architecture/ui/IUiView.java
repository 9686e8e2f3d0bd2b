/*
 * What a page needs to show errors and a progress indicator.
 */
package com.fenmetix.libopensdk.architecture.ui;

import com.fenmetix.libopensdk.model.ApiError;

public interface IUiView {
    void showMsg(ApiError apiError);

    void showProgress();

    void hideProgress();
}
