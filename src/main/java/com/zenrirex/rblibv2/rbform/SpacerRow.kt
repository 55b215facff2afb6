package com.zenrirex.rblibv2.rbform

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Empty space of the given height in dp across the form's width.
 */
class SpacerRow(private val heightDp: Int = 16) : FormRow() {

  override fun createView(
    inflater: LayoutInflater,
    parent: ViewGroup,
    formBuilder: FormBuilder
  ): View {
    val view = View(inflater.context)
    val px = (heightDp * inflater.context.resources.displayMetrics.density).toInt()
    view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px)
    return view
  }
}
