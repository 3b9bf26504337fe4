package com.talvonia.eyehealth.common.entity;

/**
 * A cached page of ApiCacheService.
 */
public class AddressBook {
}
