/*
 * Sends the reset-password SMS through NetApi and reports the outcome through two LiveData: the
 * response goes to succData and the error message to toast.
 */
package com.norrazo.plugin.core.lib.account;

import com.norrazo.plugin.core.BaseViewModel;
import com.norrazo.plugin.core.net.JsonCallback;
import com.norrazo.plugin.core.net.NetApi;
import com.norrazo.plugin.libs.framework.livedata.MutableLiveData;

/**
 * 找回密码：发送重置密码验证码
 */
public class JYResetPwdModel extends BaseViewModel {
    private final MutableLiveData<String> toast = new MutableLiveData<>();
    private final MutableLiveData<String> succData = new MutableLiveData<>();

    public MutableLiveData<String> getToast() {
        return toast;
    }

    public MutableLiveData<String> getSuccData() {
        return succData;
    }

    public void sendSMS(String username, String phone) {
        NetApi.sendResetPwdSMS(username, phone, new JsonCallback<String>() {
            @Override
            public void onError(Exception e) {
                // getMessage can be null for an exception without a message, so toast may receive
                // null.
                toast.postValue(e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                succData.postValue(response);
            }
        });
    }
}
