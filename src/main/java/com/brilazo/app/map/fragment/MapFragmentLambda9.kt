/*
 * Routes a view click by classId: 0 goes to a MapFragment handler, and any other value switches
 * whether the text field of a PasswordToggleEndIconDelegate masks its text. The switch keeps the
 * cursor where it was and then updates the end icon to match.
 */
package com.brilazo.app.map.fragment

import android.text.method.PasswordTransformationMethod
import android.view.View

import com.google.android.material.textfield.PasswordToggleEndIconDelegate

class MapFragmentLambda9(
    val target: Any,
    val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            0 -> MapFragment.lambdadOa6omEoRCBtmXJdxN6q5mlmuC8(target as MapFragment, view)
            else -> {
                val passwordToggleEndIconDelegate = (target as PasswordToggleEndIconDelegate)
                val editText = passwordToggleEndIconDelegate.editText
                // With no EditText attached, the click does nothing.
                if (editText != null) {
                    // The cursor end is saved before the switch because replacing the
                    // transformation method can move the cursor; -1 means no selection and is not
                    // restored.
                    val selectionEnd = editText.selectionEnd
                    // A PasswordTransformationMethod means the text is masked now, so it is
                    // removed to show the text; otherwise masking is applied.
                    if (editText.transformationMethod is PasswordTransformationMethod) {
                        editText.transformationMethod = null
                    } else {
                        editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) editText.setSelection(selectionEnd)
                    passwordToggleEndIconDelegate.refreshIconState()
                }
            }
        }
    }
}
