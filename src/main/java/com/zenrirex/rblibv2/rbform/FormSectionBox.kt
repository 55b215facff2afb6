/*
 * Section with a boxed layout and no title; its children go into the layContent layout.
 */
package com.zenrirex.rblibv2.rbform

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class FormSectionBox() : FormSection() {

  companion object FormSectionBoxCompanion

  /**
   * Ignores the title but returns this so addSectionWithTitle can chain the call.
   */
  override fun setTitle(title: CharSequence?): FormSectionBox {

    return this
  }

  override lateinit var inflateIntoLayout: LinearLayout

  override fun createView(
    inflater: LayoutInflater,
    container: ViewGroup,
    formBuilder: FormBuilder
  ): View {
    return inflater.inflate(com.zenrirex.rblibv2.rbform.R.layout.form_section_box, container, false)
  }

  override fun onBind(formBuilder: FormBuilder, v: View, parent: FormSection?) {
    super.onBind(formBuilder, v, parent)
    // Runs after attach, so findView searches the inflated view; the non-null cast requires
    // layContent to exist.
    inflateIntoLayout = findView(com.zenrirex.rblibv2.rbform.R.id.layContent) as LinearLayout
  }
}
