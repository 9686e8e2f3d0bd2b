package com.fenmetix.libopensdk.bus

/**
 * Marks a bus handler: a method with one parameter, called for each posted event of that type.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Subscribe
