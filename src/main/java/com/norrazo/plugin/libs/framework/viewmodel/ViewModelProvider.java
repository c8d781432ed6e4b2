package com.norrazo.plugin.libs.framework.viewmodel;

import com.norrazo.plugin.core.BaseViewModel;

/**
 * Gives a page or a dialog its own instance of a view model.
 */
public class ViewModelProvider {

    public ViewModelProvider(Object owner) {
    }

    public <T extends BaseViewModel> T get(Class<T> modelClass) {
        try {
            return modelClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("无法创建 " + modelClass.getName(), e);
        }
    }
}
