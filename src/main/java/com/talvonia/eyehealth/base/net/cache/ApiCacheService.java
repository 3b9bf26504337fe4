/*
 * Declares RxCache providers: each wraps a network Observable and emits its result in a Reply,
 * cached for two minutes per DynamicKey page; an EvictDynamicKey built with true drops that page's
 * cached entry before loading.
 */
package com.talvonia.eyehealth.base.net.cache;

import com.talvonia.eyehealth.common.entity.AddressBook;
import com.talvonia.eyehealth.common.entity.Wanandroid;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictDynamicKey;
import io.rx_cache2.LifeCache;
import io.rx_cache2.Reply;

import java.util.concurrent.TimeUnit;

public interface ApiCacheService {

    @LifeCache(duration = 2, timeUnit = TimeUnit.MINUTES)
    Observable<Reply<AddressBook>> getAddressBook(Observable<AddressBook> oAddressBook, DynamicKey page, EvictDynamicKey evictDynamicKey);

    @LifeCache(duration = 2, timeUnit = TimeUnit.MINUTES)
    Observable<Reply<Wanandroid>> testApi(Observable<Wanandroid> oWanandroid, DynamicKey page, EvictDynamicKey evictDynamicKey);

}
