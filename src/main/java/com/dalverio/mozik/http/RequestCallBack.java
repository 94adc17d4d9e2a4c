package com.dalverio.mozik.http;

import java.io.IOException;

/**
 * Every callback is an empty no-op. Subclasses override only those they need.
 */
public abstract class RequestCallBack<T> {

    /**
     * 请求成功后的回调函数
     *
     * @param json json对象
     */
    public void onSuccess(T json) {
    }

    /**
     * 网络请求失败后的回调函数
     *
     * @param e 网络异常信息
     */
    public void onFailure(IOException e) {
    }
    
    public void onCancel(){}
    
    public void onErro(){}
}
