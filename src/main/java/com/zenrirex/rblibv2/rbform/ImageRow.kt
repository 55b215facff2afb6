/*
 * Builds the row in code: an ImageView as wide as the parent whose height wraps, with
 * adjustViewBounds letting that height follow the picture's aspect ratio.
 */
package com.zenrirex.rblibv2.rbform

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * A full-width image that keeps its aspect ratio.
 */
class ImageRow : FormRow() {

  override fun createView(
    inflater: LayoutInflater,
    parent: ViewGroup,
    formBuilder: FormBuilder
  ): View {
    val image = ImageView(inflater.context)
    image.adjustViewBounds = true
    image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    return image
  }
}
