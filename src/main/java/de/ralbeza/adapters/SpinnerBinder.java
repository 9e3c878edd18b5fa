/*
 * Two empty annotations with SOURCE retention, which the compiler drops, so reflection at runtime
 * never sees them.
 */
package de.ralbeza.adapters;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SpinnerBinder {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Order {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Sort {
    }
}
