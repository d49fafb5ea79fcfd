/*
 * A Runnable that picks its action by $r8$classId: 0 calls showErrorDialog on the
 * RetrievalActivity held in f$0 with the String in f$1, and any other value calls onFontRetrieved
 * on the FontCallback in f$0 with the Typeface in f$1. The objects are cast when run, so they must
 * match the chosen id.
 */
package com.brilazo.app.mvvm.ui.retrieval;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

public final /* synthetic */ class RetrievalActivity$$ExternalSyntheticLambda2 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;

    public /* synthetic */ RetrievalActivity$$ExternalSyntheticLambda2(int i, Object obj, Object obj2) {
        this.$r8$classId = i;
        this.f$0 = obj;
        this.f$1 = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                ((RetrievalActivity) this.f$0).showErrorDialog((String) this.f$1);
                return;
            default:
                ((ResourcesCompat.FontCallback) this.f$0).onFontRetrieved((Typeface) this.f$1);
                return;
        }
    }
}
