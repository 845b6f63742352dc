/*
 * One-argument function that forwards a restored product to ClearHandler.onCleared, which wipes
 * the purchaser's cancel storage.
 */
package com.dradario.inapplibrary;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

final class OnClearedAdapter extends FunctionReferenceImpl implements Function1 {
    OnClearedAdapter(ClearHandler clearHandler) {
        super(1, clearHandler, ClearHandler.class, "onCleared", "onCleared(Lcom/dradario/inapplibrary/IaProduct;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        // The argument is cast to Product, a null fails the p1 check, and Unit is returned.
        invoke((Product) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(Product p1) {
        Intrinsics.checkNotNullParameter(p1, "p1");
        ((ClearHandler) this.receiver).onCleared(p1);
    }
}
