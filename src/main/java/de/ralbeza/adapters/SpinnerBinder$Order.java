package de.ralbeza.adapters;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention only, so the annotation is dropped at compile time and cannot be read at
 * runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SpinnerBinder$Order {
}
