/*
 * Plain labeled section and the fallback type of addSectionWithTitle; it binds like
 * FormSectionCard but inflates a different layout.
 */
package com.zenrirex.rblibv2.rbform

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

class FormSectionSimple : FormSection() {
  private var titleView: TextView? = null
  private var subtitleView: TextView? = null
  override lateinit var inflateIntoLayout: LinearLayout

  companion object FormSectionSimpleCompanion

  override fun createView(
    inflater: LayoutInflater,
    container: ViewGroup,
    formBuilder: FormBuilder
  ): View {
    // Inflated without attaching; FormBuilder adds the returned view to the parent after
    // createView returns.
    return inflater.inflate(com.zenrirex.rblibv2.rbform.R.layout.form_labeled_section_simple, container, false)
  }

  override fun onBind(formBuilder: FormBuilder, v: View, parent: FormSection?) {
    super.onBind(formBuilder, v, parent)
    inflateIntoLayout = findView(com.zenrirex.rblibv2.rbform.R.id.layContent) as LinearLayout
    titleView = findView(com.zenrirex.rblibv2.rbform.R.id.tvLabel) as TextView?
    subtitleView = findView(com.zenrirex.rblibv2.rbform.R.id.tvSubtitle) as TextView?
    titleView?.visibility = View.GONE
    subtitleView?.visibility = View.GONE


  }


  override fun setTitle(title: CharSequence?): FormSectionSimple {
    titleView?.text = title
    // A title of null or zero length hides the label; any other text shows it.
    titleView?.visibility =
      if ((title == null) || (title.length == 0)) View.GONE else View.VISIBLE
    return this
  }
}
