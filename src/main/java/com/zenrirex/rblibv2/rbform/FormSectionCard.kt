/*
 * Labeled card section: onBind finds the content layout and hides the title and subtitle views,
 * and setTitle later reveals the title when it has text.
 */
package com.zenrirex.rblibv2.rbform

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

class FormSectionCard : FormSection() {
  private var titleView: TextView? = null
  private var subtitleView: TextView? = null
  override lateinit var inflateIntoLayout: LinearLayout

  companion object FormSectionCardCompanion

  override fun createView(
    inflater: LayoutInflater,
    container: ViewGroup,
    formBuilder: FormBuilder
  ): View {
    // attachToRoot is false because FormBuilder adds the returned view to its parent itself.
    return inflater.inflate(com.zenrirex.rblibv2.rbform.R.layout.form_labeled_section, container, false)
  }

  override fun onBind(formBuilder: FormBuilder, v: View, parent: FormSection?) {
    super.onBind(formBuilder, v, parent)
    inflateIntoLayout = findView(com.zenrirex.rblibv2.rbform.R.id.layContent) as LinearLayout
    // Nullable casts let a layout without these labels still bind; setTitle then changes nothing.
    titleView = findView(com.zenrirex.rblibv2.rbform.R.id.tvLabel) as TextView?
    subtitleView = findView(com.zenrirex.rblibv2.rbform.R.id.tvSubtitle) as TextView?
    titleView?.visibility = View.GONE
    subtitleView?.visibility = View.GONE
  }

  override fun setTitle(title: CharSequence?): FormSectionCard {
    titleView?.text = title
    // Hidden for null or empty text: "" gives GONE, "Details" gives VISIBLE.
    titleView?.visibility =
      if ((title == null) || (title.length == 0)) View.GONE else View.VISIBLE
    return this
  }

}
