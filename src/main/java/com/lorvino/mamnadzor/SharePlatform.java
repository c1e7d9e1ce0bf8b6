/*
 * Base for share targets, each logged in with a ShareAccount.
 */
package com.lorvino.mamnadzor;

public abstract class SharePlatform {
  public abstract void login(ShareAccount account);
}
