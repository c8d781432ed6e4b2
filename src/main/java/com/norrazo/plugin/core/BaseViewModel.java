package com.norrazo.plugin.core;

/**
 * Base of the view models that ViewModelProvider creates.
 */
public class BaseViewModel {
}
