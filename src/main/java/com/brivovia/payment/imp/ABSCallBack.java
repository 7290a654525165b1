/*
 * Abstract base that leaves ICallBack's single call method for subclasses to implement.
 */
package com.brivovia.payment.imp;

import com.brivovia.payment.lib.callback.ICallBack;

public abstract class ABSCallBack implements ICallBack {
    @Override
    public abstract void call(Object... obj);
}
