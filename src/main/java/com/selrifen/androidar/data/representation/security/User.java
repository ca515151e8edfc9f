package com.selrifen.androidar.data.representation.security;

/**
 * A user account, the member of an Organisation and the owner of a SceneList. Those records only hold it
 * by type so far, so it carries nothing yet.
 */
public class User {
}
