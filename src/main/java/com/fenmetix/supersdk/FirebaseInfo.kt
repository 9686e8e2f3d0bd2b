/*
 * Wraps a Firebase token as a result: null means status fail, otherwise ok with firebase_token
 * set.
 */
package com.fenmetix.supersdk

import com.fenmetix.libsupersdk.model.AResData

class FirebaseInfo(token: String?) : AResData() {
    init {
        if (token == null) {
            status = "fail"
        } else {
            status = "ok"
            setData("firebase_token", token)
        }
    }
}
