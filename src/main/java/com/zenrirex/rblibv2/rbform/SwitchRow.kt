/*
 * Inflates the form_row_switch layout without attaching it. onBind then sets the checked state
 * from the constructor value, so each bind resets the switch to it.
 */
package com.zenrirex.rblibv2.rbform

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

/**
 * A switch (rbform form_row_switch, id switch1) that starts in the given state.
 */
class SwitchRow(private val checked: Boolean) : FormRow() {

  override fun createView(
    inflater: LayoutInflater,
    parent: ViewGroup,
    formBuilder: FormBuilder
  ): View {
    return inflater.inflate(com.zenrirex.rblibv2.rbform.R.layout.form_row_switch, parent, false)
  }

  /**
   * The layout's root view must be a CompoundButton, or this cast throws.
   */
  override fun onBind(formBuilder: FormBuilder, v: View, section: FormSection?) {
    (v as CompoundButton).isChecked = checked
  }
}
