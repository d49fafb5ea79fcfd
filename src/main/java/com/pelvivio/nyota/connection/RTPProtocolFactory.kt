/*
 * Supplies objects through a datatransport dagger Factory, choosing by classId. Value 1 builds a
 * CreationContextFactory from the Context stored in zaz's zaa field; any other value builds a
 * SchemaManager named com.google.android.datatransport.events at SchemaManager.SCHEMA_VERSION from
 * that same Context. The two constructors decide the mode and what socketFactory holds before get
 * is called.
 */
package com.pelvivio.nyota.connection

import android.content.Context

import androidx.cardview.widget.CardViewApi21Impl
import androidx.collection.ArraySetKt
import androidx.core.view.DifferentialMotionFlingControllerLambda0

import com.google.android.datatransport.runtime.backends.CreationContextFactory
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager
import com.google.android.gms.common.api.internal.zaz

class RTPProtocolFactory : Factory<Any?> {
    val classId: Int
    val socketFactory: Any

    constructor(contextHolder: zaz, classId: Int) {
        this.classId = classId
        socketFactory = contextHolder
    }

    /**
     * Sets classId 0, so get takes the SchemaManager branch.
     */
    constructor() {
        classId = 0
        socketFactory = DifferentialMotionFlingControllerLambda0()
    }

    override fun get(): Any? {
        when (classId) {
            1 -> {
                val context = (socketFactory as zaz).zaa as Context
                return CreationContextFactory(context, ArraySetKt(), CardViewApi21Impl())
            }
            else -> {
                val context = (socketFactory as zaz).zaa as Context
                return SchemaManager(SchemaManager.SCHEMA_VERSION, context, "com.google.android.datatransport.events")
            }
        }
    }
}
