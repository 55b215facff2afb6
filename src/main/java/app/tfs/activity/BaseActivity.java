/*
 * Adds nothing to MediaActivityBase; subclasses extend it as an abstract alias.
 */
package app.tfs.activity;

public abstract class BaseActivity extends MediaActivityBase {}
