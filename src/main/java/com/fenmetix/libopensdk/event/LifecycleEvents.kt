package com.fenmetix.libopensdk.event

import android.content.Context

/**
 * The host's lifecycle, posted by OpenSDKWrapper.
 */
class CreateEvent(val context: Context)

class ResumeEvent

class DestroyEvent

/**
 * Posted when the login activity is gone.
 */
class LoginActivityDestroyEvent
