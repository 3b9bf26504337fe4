// Compile-only stand-in for RxCache (io.rx_cache2, not served by a registry): the types the
// unused ApiCacheService names.
package io.rx_cache2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LifeCache {
    long duration();

    TimeUnit timeUnit();
}
