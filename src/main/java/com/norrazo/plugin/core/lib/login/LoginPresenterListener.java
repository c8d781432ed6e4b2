/*
 * A one-method listener; implementers get loginSuccess with no arguments.
 */
package com.norrazo.plugin.core.lib.login;

public interface LoginPresenterListener {
    void loginSuccess();
}
