package com.selrifen.androidar.data.management;

/**
 * A source of users, scene lists and scenes by id, handed to the recursivePopulate methods of the security
 * records. Those methods do not read it yet, so it declares nothing.
 */
public interface DataLoader {
}
