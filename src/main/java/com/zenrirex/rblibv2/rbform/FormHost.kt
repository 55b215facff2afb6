/*
 * Declares how rows and sections enter a form container, with shortcuts built on addRowIn and
 * addSectionIn. The shortcuts pass a null parent: FormBuilder then adds the view to its own
 * layout, while a FormSection substitutes itself so the view lands in its content layout.
 */
package com.zenrirex.rblibv2.rbform

import android.content.Context
import android.view.ViewGroup

interface FormHost {

    fun addRow(row: FormRow): FormRow {
        return addRowIn(row, null)
    }

    fun addSection(section: FormSection): FormSection {
        return addSectionIn(section, null)
    }

    fun addRowIn(row: FormRow, parent: FormSection? = null): FormRow

    fun addSectionIn(section: FormSection, parent: FormSection? = null): FormSection

    val inflateIntoLayout: ViewGroup
    val defaultSectionType: String

    /**
     * The cast holds because the shown addRowIn implementations return the same row they were
     * given.
     */
    fun addSpacer(): SpacerRow {
        return addRow(SpacerRow(1)) as SpacerRow
    }

    fun addTextRow(): SpacerRow {
        return addRow(SpacerRow()) as SpacerRow
    }

    fun addButtonRow(): ButtonRow {
        return addRow(ButtonRow()) as ButtonRow
    }

    fun addImageRow(): ImageRow {
        return addRow(ImageRow()) as ImageRow
    }

    fun addLinkRow(): LinkRow {
        return addRow(LinkRow()) as LinkRow
    }

    fun addSwitchRow(): SwitchRow {
        return addRow(SwitchRow(true)) as SwitchRow
    }

    val context: Context
        get() = inflateIntoLayout.context

    /**
     * Unknown type names fall back to FormSectionSimple; setTitle runs after addSection has bound
     * the section, so its title views already exist.
     */
    fun addSectionWithTitle(title: CharSequence?): FormSection {
        return addSection(
            when (defaultSectionType) {
                "FormSectionBox" -> FormSectionBox()
                "FormSectionCard" -> FormSectionCard()
                "FormSectionSimple" -> FormSectionSimple()
                else -> FormSectionSimple()
            }
        ).setTitle(title)
    }
}
