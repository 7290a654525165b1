package com.brivovia.payment.imp;

import com.brivovia.payment.lib.a.a;

public abstract class ABSCallBack implements a {
    @Override
    public abstract void call(Object... obj);
}
