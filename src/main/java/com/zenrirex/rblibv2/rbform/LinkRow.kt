package com.zenrirex.rblibv2.rbform

import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * A text row (rbform form_row_text, id tvContent) whose web addresses and link spans open when
 * tapped.
 */
class LinkRow : FormRow() {

  override fun createView(
    inflater: LayoutInflater,
    parent: ViewGroup,
    formBuilder: FormBuilder
  ): View {
    val view = inflater.inflate(com.zenrirex.rblibv2.rbform.R.layout.form_row_text, parent, false) as TextView
    view.autoLinkMask = Linkify.WEB_URLS
    view.movementMethod = LinkMovementMethod.getInstance()
    return view
  }
}
