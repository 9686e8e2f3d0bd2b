// Stand-in for the SuperSDK host library (the maker's, served nowhere): marks a bus handler method.
package com.fenmetix.libsupersdk.bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A method with one parameter, called by {@link BusProvider#post} for each event its type accepts. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
