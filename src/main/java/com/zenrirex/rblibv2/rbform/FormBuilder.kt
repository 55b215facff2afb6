package com.zenrirex.rblibv2.rbform

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenrirex.widget.FormLayout

class FormBuilder(private val formLayout: FormLayout) : FormHost {
    private val sections = mutableListOf<FormSection>()
    private val rows = mutableListOf<FormRow>()

    private fun addViewTo(view: View, parent: ViewGroup, index: Int? = null): View {
        if (index == null) {
            parent.addView(view)
        } else {
            parent.addView(view, index)
        }
        return view
    }

    /**
     * Resets the ID of the given view and of every view below it to View.NO_ID.
     * When wait is true, the reset is posted to the view's message queue instead of running right away.
     */
    private fun clearViewIds(view: View, wait: Boolean = true) {
        // Posting defers the reset until after the current call returns, so IDs still resolve
        // during onBind; afterwards findView on this row or section finds nothing by id.
        if (wait) {
            view.post { clearViewIds(view, false) }
        } else {
            view.id = View.NO_ID
            if (view is ViewGroup) //a ViewGroup's children are cleared as well
            {
                for (i in 0 until view.childCount) {
                    clearViewIds(view.getChildAt(i), false)
                }
            }
        }
    }

    override fun addSectionIn(section: FormSection, parent: FormSection?): FormSection {
        val parentViewGroup = parent?.inflateIntoLayout ?: formLayout
        val parentInflater = LayoutInflater.from(parentViewGroup.context)

        // Inflating against the parent's group supplies layout params; the view is attached
        // separately, to the parent section's content layout or to formLayout.
        val sectionView = section.createView(parentInflater, parentViewGroup, this)
        addViewTo(sectionView, parentViewGroup)
        // attach must precede onBind, which reads the lateinit view through findView.
        section.attach(this, sectionView, parent)
        section.onBind(this, sectionView, parent)
        clearViewIds(sectionView)
        sections.add(section)
        return section
    }

    override fun addRowIn(row: FormRow, parent: FormSection?): FormRow {
        val parentViewGroup = parent?.inflateIntoLayout ?: formLayout
        val parentInflater = LayoutInflater.from(parentViewGroup.context)
        val rowView = row.createView(parentInflater, parentViewGroup, this)
        // Rows land in the parent section's content layout, or in formLayout when there is no
        // parent.
        addViewTo(rowView, parentViewGroup)
        row.attach(this, rowView, parent)
        row.onBind(this, rowView, parent)
        clearViewIds(rowView)
        rows.add(row)
        return row
    }

    override val defaultSectionType: String
        get() = formLayout.defaultSectionType
    override val inflateIntoLayout: ViewGroup
        get() = formLayout

}
