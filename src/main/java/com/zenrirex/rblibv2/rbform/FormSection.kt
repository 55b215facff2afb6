/*
 * Base for a form section that is itself a FormHost, so rows and sections nest inside it. Adds are
 * forwarded to the stored FormBuilder with this section as parent, placing children in its
 * inflateIntoLayout.
 */
package com.zenrirex.rblibv2.rbform

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class FormSection : FormHost {
    private lateinit var view: View
    private var parent: FormSection? = null
    private lateinit var formBuilder: FormBuilder
    /* Section types:
     * FormSectionSimple
     * FormSectionCard
     * FormSectionBox
     */
    private var sectionType = "FormSectionSimple"



    /**
     * Creates the inner layout for a FormBuilder section
     */
    abstract fun createView(inflater: LayoutInflater, parent: ViewGroup, formBuilder: FormBuilder): View

    fun findView(id: Int): View? = view.findViewById<View>(id)


    abstract fun setTitle(title: CharSequence?): FormSection

    /**
     * Calling this before the section was added through a FormBuilder fails, because formBuilder
     * is lateinit and only attach sets it.
     */
    override fun addRowIn(row: FormRow, parent: FormSection?): FormRow {
        return formBuilder.addRowIn(row, parent ?: this)
    }

    override fun addSectionIn(section: FormSection, parent: FormSection?): FormSection {
        return formBuilder.addSectionIn(section, parent ?: this)
    }

    open fun onBind(formBuilder: FormBuilder, v: View, parent: FormSection?) {}
    /**
     * Nothing shown changes sectionType, so addSectionWithTitle on a section always creates a
     * FormSectionSimple.
     */
    override val defaultSectionType: String
        get() = sectionType

    fun attach(formBuilder: FormBuilder, v: View, parent: FormSection?) {
        this.formBuilder = formBuilder
        this.view = v
        this.parent = parent
    }

}
