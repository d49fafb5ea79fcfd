/*
 * Runnable whose behaviour is picked by the id. Id 0 writes a prepared styled status string into a
 * radio's communication-center text view and selects the view; any other id fills a Firebase
 * OptionalProvider with its delegate, which may happen only once.
 */
package com.pelvivio.nyota;

import android.text.SpannableStringBuilder;

import com.google.firebase.FirebaseCommonRegistrar$$ExternalSyntheticLambda2;
import com.google.firebase.components.OptionalProvider;
import com.google.firebase.inject.Provider;

public final class TextOrProviderRunnable
implements Runnable {
    public final int classId;
    public final Object target;
    public final Object value;

    public TextOrProviderRunnable(int n, Object object, Object object2) {
        this.classId = n;
        this.target = object;
        this.value = object2;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            default: {
                OptionalProvider optionalProvider = (OptionalProvider)this.target;
                Provider provider = (Provider)this.value;
                if (optionalProvider.delegate == OptionalProvider.EMPTY_PROVIDER) {
                    FirebaseCommonRegistrar$$ExternalSyntheticLambda2 handler;
                    // The handler is taken and cleared and the delegate set under the provider's
                    // lock, so other threads see the changes together.
                    synchronized (optionalProvider) {
                        handler = optionalProvider.handler;
                        optionalProvider.handler = null;
                        optionalProvider.delegate = provider;
                    }
                    handler.getClass();
                    return;
                }
                // A delegate other than the empty placeholder means a provider has already been
                // set.
                throw new IllegalStateException("provide() can be called only once.");
            }
            case 0: 
        }
        NyotaRadio radio = (NyotaRadio)this.target;
        radio.communicationCenter.setText((SpannableStringBuilder)this.value);
        // Selection is what lets a TextView with marquee ellipsizing scroll long text.
        radio.communicationCenter.setSelected(true);
    }
}
