/*
 * Base for a single form row: a subclass inflates its view in createView, and FormBuilder adds
 * that view to its parent, then calls attach and onBind in that order.
 */
package com.zenrirex.rblibv2.rbform

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class FormRow {
  lateinit var formBuilder: FormBuilder
  lateinit var view: View
  var section: FormSection? = null
    private set

  fun attach(formBuilder: FormBuilder, v: View, section: FormSection?) {
    this.formBuilder = formBuilder
    this.view = v
    this.section = section
  }

  /**
   * Usable only after attach, since view is lateinit and attach is what sets it.
   */
  fun findView(id: Int): View? = view.findViewById(id)

  abstract fun createView(
    inflater: LayoutInflater,
    parent: ViewGroup,
    formBuilder: FormBuilder
  ): View

  open fun onBind(formBuilder: FormBuilder, v: android.view.View, section: FormSection?) {}

  companion object FormRowCompanion

  val values: MutableMap<Any, Any?> = mutableMapOf()
}
