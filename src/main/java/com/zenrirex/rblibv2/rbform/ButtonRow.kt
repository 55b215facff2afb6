/*
 * Builds the button row by inflating the form_button layout against parent without attaching it,
 * so the caller adds it.
 */
package com.zenrirex.rblibv2.rbform

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A full-width button (rbform form_button, id btn1).
 */
class ButtonRow : FormRow() {

  override fun createView(
    inflater: LayoutInflater,
    parent: ViewGroup,
    formBuilder: FormBuilder
  ): View {
    return inflater.inflate(com.zenrirex.rblibv2.rbform.R.layout.form_button, parent, false)
  }
}
