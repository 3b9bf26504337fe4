// Compile-only stand-in for RxCache (io.rx_cache2, not served by a registry): the types the
// unused ApiCacheService names.
package io.rx_cache2;

public class Reply<T> {
}
