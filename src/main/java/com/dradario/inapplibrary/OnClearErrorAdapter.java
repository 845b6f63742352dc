/*
 * Two-argument function that forwards a product and its restore error to
 * ClearHandler.onClearError, which reports the error to the purchaser's init listener.
 */
package com.dradario.inapplibrary;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

final class OnClearErrorAdapter extends FunctionReferenceImpl implements Function2 {
    OnClearErrorAdapter(ClearHandler clearHandler) {
        super(2, clearHandler, ClearHandler.class, "onClearError", "onClearError(Lcom/dradario/inapplibrary/IaProduct;Ljava/lang/Throwable;)V", 0);
    }

    @Override
    public Object invoke(Object product, Object th) {
        // The untyped arguments are cast, so a wrong type throws ClassCastException; the result is
        // always Unit.
        invoke((Product) product, (Throwable) th);
        return Unit.INSTANCE;
    }

    public final void invoke(Product p1, Throwable error) {
        Intrinsics.checkNotNullParameter(p1, "p1");
        Intrinsics.checkNotNullParameter(error, "p2");
        ((ClearHandler) this.receiver).onClearError(p1, error);
    }
}
