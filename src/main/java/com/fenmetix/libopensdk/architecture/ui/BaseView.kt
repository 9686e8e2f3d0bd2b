package com.fenmetix.libopensdk.architecture.ui

/**
 * Whatever a page or a payment hands to a plug-in to hear back from it.
 */
interface BaseView
